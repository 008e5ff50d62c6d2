/*
 * Keeps user public keys through UserPublicKeyMapper and turns files into packaged form and back
 * through FilePackager. Encryption builds a Config from the sender id and private key path in the
 * request and takes the receiver's public key from the request itself. Decryption first reads the
 * file's header info. For encrypted files it looks up the stored public key of the sender named in
 * that header, so that key must have been saved beforehand. Failures in save, update and the file
 * operations come back as false or unsuccessful responses, while delete and selectById let mapper
 * exceptions reach the caller.
 */
package com.galtavia.mft.client.core.service.impl;

import com.galtavia.mft.client.core.mapper.UserPublicKeyMapper;
import com.galtavia.mft.client.core.model.entity.UserPublicKey;
import com.galtavia.mft.client.core.model.vo.request.DecryptFileRequest;
import com.galtavia.mft.client.core.model.vo.request.EncryptFileRequest;
import com.galtavia.mft.client.core.model.vo.response.DecryptFileResponse;
import com.galtavia.mft.client.core.model.vo.response.EncryptFileResponse;
import com.galtavia.mft.client.core.model.vo.response.SelectUserPubKeyResponse;
import com.galtavia.mft.client.core.service.ISecurityFileService;
import com.galtavia.mft.filebox.FilePackager;
import com.galtavia.mft.filebox.config.Config;
import com.galtavia.mft.filebox.entity.EsfFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SecurityFileServiceImpl implements ISecurityFileService {
    private static final Logger log = LogManager.getLogger(SecurityFileServiceImpl.class);

    @Autowired
    private UserPublicKeyMapper publicKeyMapper;

    /**
     * Any exception from the insert yields false after its stack trace is printed; the caller gets
     * no id or reason.
     */
    @Override
    public boolean save(UserPublicKey userPublicKey) {
        try {
            publicKeyMapper.insert(userPublicKey);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True only when the mapper reports at least one changed row, so a map that matches no record
     * gives the same false as a failure.
     */
    @Override
    public boolean update(Map<String, Object> params) {
        try {
            return publicKeyMapper.update(params) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void delete(int id) {
        publicKeyMapper.delete(id);
    }

    @Override
    public UserPublicKey selectById(int id) {
        return publicKeyMapper.selectById(id);
    }

    @Override
    public SelectUserPubKeyResponse selectList() {
        // An empty map is passed as the filter, and a null result becomes an empty list, so the
        // response never carries a null list.
        List<UserPublicKey> list = publicKeyMapper.selectList(new HashMap<>());
        if (list == null) {
            list = new ArrayList<>();
        }
        return new SelectUserPubKeyResponse(true, "", list);
    }

    @Override
    public EncryptFileResponse encryptFile(EncryptFileRequest request) {
        try {
            // The fourth Config argument is true here and in the encrypted branch of decryptFile,
            // but false when unpackaging an unencrypted file.
            Config config = new Config( request.getSenderUserId(), false, request.getPrivateKeyPath(), true);
            FilePackager filePackager = new FilePackager(config);
            // The receiver's public key comes from the request rather than the stored keys, and
            // the encrypt and compress flags pass straight through.
            filePackager.PackageFile(request.getInputFile(), request.getRecvUserId(), request.getRecvPublicKey(), request.isBEncrypt(), request.isBCompress());
            return new EncryptFileResponse(true, "");
        } catch (Exception e) {
            e.printStackTrace();
            return new EncryptFileResponse(false, e.getMessage());
        }
    }

    @Override
    public DecryptFileResponse decryptFile(DecryptFileRequest request) {
        try {
            // The header info of the input file decides which branch runs, before any key lookup.
            EsfFileInfo esfFileInfo = FilePackager.getEsfFileInfo(request.getInputFile());
            if(!esfFileInfo.isEncryption()) {
                // An unencrypted file needs no sender key, so null is passed as the public key.
                FilePackager filePackager = new FilePackager(new Config(request.getRecvUserId(), false, request.getPrivateKeyPath(), false));
                filePackager.UnPackageFile(request.getInputFile(), null, request.getOutputDirPath());
                return new DecryptFileResponse(true, "");
            }

            // The sender id comes from the file header, not from the request.
            UserPublicKey userPublicKey = publicKeyMapper.selectByUserId(esfFileInfo.getSenderUserId());
            // A missing sender key gives a failure response naming that sender id, not an
            // exception.
            if (userPublicKey == null) {
                return new DecryptFileResponse(false, String.format("not found user %s public key", esfFileInfo.getSenderUserId()));
            }
            FilePackager filePackager = new FilePackager(new Config(request.getRecvUserId(), false, request.getPrivateKeyPath(), true));
            filePackager.UnPackageFile(request.getInputFile(), userPublicKey.getPublicKey(), request.getOutputDirPath());
            return new DecryptFileResponse(true, "");
        } catch (Exception e) {
            e.printStackTrace();
            return new DecryptFileResponse(false, e.getMessage());
        }
    }
}
