/*
 * Declares how user public keys are kept (saved, updated from a field map, deleted, fetched by
 * numeric id, listed) and how files are encrypted or decrypted from request objects, with results
 * wrapped in response types.
 */
package com.galtavia.mft.client.core.service;

import com.galtavia.mft.client.core.model.entity.UserPublicKey;
import com.galtavia.mft.client.core.model.vo.request.DecryptFileRequest;
import com.galtavia.mft.client.core.model.vo.request.EncryptFileRequest;
import com.galtavia.mft.client.core.model.vo.response.DecryptFileResponse;
import com.galtavia.mft.client.core.model.vo.response.EncryptFileResponse;
import com.galtavia.mft.client.core.model.vo.response.SelectUserPubKeyResponse;

import java.util.Map;

public interface ISecurityFileService {
    boolean save(UserPublicKey userPublicKey);

    boolean update(Map<String, Object> params);

    void delete(int id);

    UserPublicKey selectById(int id);

    SelectUserPubKeyResponse selectList();

    EncryptFileResponse encryptFile(EncryptFileRequest request);

    DecryptFileResponse decryptFile(DecryptFileRequest request);
}
