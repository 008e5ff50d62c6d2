/*
 * Uploads a certificate signing request. certificateUpload checks that the CSR text is non-null,
 * wraps it in an UploadCsrRequest and delegates to the inherited apiCertificateUpload, which posts
 * it as JSON with a security token and returns the server's boolean.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation;

import com.galtavia.mft.client.core.module.communicate.sdk.auth.ISecurityTokenManager;
import com.galtavia.mft.client.core.module.communicate.sdk.config.MFTConfiguration;
import com.galtavia.mft.client.core.module.communicate.sdk.http.request.HttpClient;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.UploadCsrRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.utils.AssertUtil;

/**
 * 证书管理操作
 */
public class CertificateOperation extends BaseOperation {

    public CertificateOperation(MFTConfiguration mftConfiguration, HttpClient client, ISecurityTokenManager securityTokenManager) {
        super(mftConfiguration, client, securityTokenManager);
    }

    /**
     * SDK向服务端上传证书请求文件(CSR)
     * @param csr csr请求文件内容
     * @return true/false
     * @throws Exception 可能的异常
     */
    public boolean certificateUpload(String csr) throws Exception {
        // Checked first, so a null CSR never reaches the token fetch or the HTTP request.
        AssertUtil.assertParameterNotNull(csr, "csr");

        UploadCsrRequest request = new UploadCsrRequest();
        request.setCsr(csr);
        return apiCertificateUpload(request);
    }
}
