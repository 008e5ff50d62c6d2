/*
 * Carries one sPartCheckSum string, exposed through Lombok @Data getters and setters.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.response;

import lombok.Data;

@Data
public class PartUploadResponse {
    private String sPartCheckSum;
}
