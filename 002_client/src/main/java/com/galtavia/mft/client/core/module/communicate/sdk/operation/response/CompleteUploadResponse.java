/*
 * Carries one sCheckSum string; Lombok @Data generates its getter, setter and equality methods.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.response;

import lombok.Data;

@Data
public class CompleteUploadResponse {
    private String sCheckSum;
}
