package com.galtavia.mft.client.core.module.communicate.sdk.operation.request;

import lombok.Data;

@Data
public class UploadCsrRequest {
    /**
     * PEM text of the certificate signing request
     */
    private String csr;
}
