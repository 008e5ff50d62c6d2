/*
 * Response body holding the token string returned by the server.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.response;

import lombok.Data;

@Data
public class CreateTokenResponse {
    private String token;
}
