/*
 * Wraps a new password in a ChangePasswordRequest and hands it to the inherited
 * apiChangeUserPassword, returning that call's boolean unchanged. The configuration, HTTP client
 * and token manager given to the constructor go straight to BaseOperation, which that request call
 * relies on.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation;

import com.galtavia.mft.client.core.module.communicate.sdk.auth.ISecurityTokenManager;
import com.galtavia.mft.client.core.module.communicate.sdk.config.MFTConfiguration;
import com.galtavia.mft.client.core.module.communicate.sdk.http.request.HttpClient;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.ChangePasswordRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.utils.AssertUtil;

/**
 * 用户密码操作相关类
 *  
 */
public class ChangePasswordOperation extends BaseOperation {

    public ChangePasswordOperation(MFTConfiguration mftConfiguration, HttpClient httpClient,
                       ISecurityTokenManager securityTokenManager) {
        super(mftConfiguration, httpClient, securityTokenManager);
    }

    //修改用户密码接口

    /**
     * 修改用户密码
     *
     * @param newPassword   客户端用户新密码
     * @return 操作结果
     */
    public boolean changeUserPassword(String newPassword) throws Exception {
        // A null or empty password is checked here, before any request object is built or sent.
        AssertUtil.assertStringNotNulOrEmpty(newPassword, "newPassword");
        ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest(newPassword);
        return apiChangeUserPassword(changePasswordRequest);
    }
}
