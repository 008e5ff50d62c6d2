/*
 * Manages stored site records through SiteMapper and checks environment types through EnvMapper.
 * For key and password changes it also calls the remote side through the SDK client of the session
 * held by ICurrentSiteModule. Passwords are stored encrypted with Crypto and are decrypted only to
 * compare them or to protect a newly generated key. Private keys live in a per-site directory
 * given by ISystemModule, and the record's privateKeyPath is pointed at the file there. Most
 * methods report outcome through a success flag and message instead of throwing, except
 * getSiteIdByName, which logs and returns 0, and getSiteByName, which has no catch.
 */
package com.galtavia.mft.client.core.service.impl;

import com.galtavia.mft.client.core.constant.Constant;
import com.galtavia.mft.client.core.mapper.EnvMapper;
import com.galtavia.mft.client.core.mapper.SiteMapper;
import com.galtavia.mft.client.core.model.entity.Env;
import com.galtavia.mft.client.core.model.entity.Site;
import com.galtavia.mft.client.core.model.vo.response.GetSiteResponse;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;
import com.galtavia.mft.client.core.module.currentsite.ICurrentSiteModule;
import com.galtavia.mft.client.core.module.system.ISystemModule;
import com.galtavia.mft.client.core.service.ISiteService;
import com.galtavia.mft.client.core.util.Crypto;
import com.galtavia.mft.client.core.util.FileUtil;
import com.galtavia.mft.key.KeyManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SiteServiceImpl implements ISiteService {
    private static final Logger log = LogManager.getLogger(SiteServiceImpl.class);

    /**
     * These configured defaults are used by addSite for any of the three values that arrives as
     * zero or negative.
     */
    @Value("${site.retryCount}")
    private int defaultRetryCount;
    @Value("${site.connectTimeout}")
    private int defaultConnectTimeout;
    @Value("${site.socketTimeout}")
    private int defaultSocketTimeout;

    @Autowired
    private SiteMapper siteMapper;
    @Autowired
    private EnvMapper envMapper;
    /**
     * Supplies the per-site session whose SDK client uploads certificate requests and changes the
     * remote password.
     */
    @Autowired
    private ICurrentSiteModule currentSiteModule;

    /**
     * Supplies the per-site directory that holds private key files.
     */
    @Autowired
    private ISystemModule systemModule;

    @Override
    public OperateResponse<List<Site>> listSites() {
        OperateResponse<List<Site>> response = new OperateResponse<>();
        try {
            List<Site> siteList = siteMapper.selectList();
            // A null result becomes an empty list, so successful responses always carry a list.
            if (siteList == null) {
                siteList = new ArrayList<>();
            }
            response.setSuccess(true);
            response.setData(siteList);
            return response;
        } catch (Exception e) {
            response.setSuccess(false);
            response.setMessage(e.getMessage());
            return response;
        }
    }

    @Override
    public OperateResponse<Site> addSite(Site site) {
        // The raw type lets the response be returned as OperateResponse<Site>.
        OperateResponse response = new OperateResponse<>();
        // Any empty required string or a port of 0 rejects the site before any database access,
        // and the message names every required field rather than the one that is missing.
        if (StringUtils.isEmpty(site.getSiteName()) || StringUtils.isEmpty(site.getUsername()) ||
                StringUtils.isEmpty(site.getPassword()) ||  StringUtils.isEmpty(site.getSiteName()) ||
                StringUtils.isEmpty(site.getProtocol()) || StringUtils.isEmpty(site.getEnvType()) ||
                StringUtils.isEmpty(site.getHost()) || site.getPort() == 0) {
            response.setSuccess(false);
            response.setMessage("siteName username password protocol envType host port is empty");
            return response;
        } else if (envMapper.getEnvByType(site.getEnvType()) == null) {
            response.setSuccess(false);
            response.setMessage("unknown env type " + site.getEnvType());
            return response;
        } else {
            // Only non-positive values are replaced, for example retryCount 0 with connectTimeout
            // 5000 keeps 5000 but takes the configured retry count.
            if (site.getRetryCount() <= 0) {
                site.setRetryCount(defaultRetryCount);
            }
            if (site.getConnectTimeout() <= 0) {
                site.setConnectTimeout(defaultConnectTimeout);
            }
            if (site.getSocketTimeout() <= 0) {
                site.setSocketTimeout(defaultSocketTimeout);
            }
            // The caller's Site object is changed in place, so it holds the encrypted password
            // from here on, including in the returned data.
            site.setPassword(Crypto.Encrypt(site.getPassword()));
            try {
                siteMapper.insert(site);
                response.setSuccess(true);
                response.setData(site);

                // 添加私钥
                if (!StringUtils.isEmpty(site.getPrivateKeyPath())) {
                    // The key is copied only after the insert, because the store path and the
                    // record update both use the id read back from the object after the insert. A
                    // failed copy leaves the new row in place but sets success to false.
                    OperateResponse updatePrivateKeyResponse = updatePrivateKey(site.getId(), site.getPrivateKeyPath());
                    if (!updatePrivateKeyResponse.isSuccess()) {
                        response.setSuccess(false);
                        response.setMessage("site success create, but save private key failed:" + updatePrivateKeyResponse.getMessage());
                    }
                }

                return response;
            } catch (Exception e) {
                response.setSuccess(false);
                response.setMessage(e.getMessage());
                return response;
            }
        }
    }

    @Override
    public OperateResponse updateSite(Map<String, Object> params) {
        OperateResponse response = new OperateResponse<>();
        // Only id is required, and every other entry is handed to the mapper as given.
        if (!params.containsKey("id")) {
            response.setSuccess(false);
            response.setMessage("id is required");
            return response;
        }

        if (params.containsKey("password")) {
            // The password is encrypted inside the caller's map, so the map no longer holds the
            // plain value after the call.
            params.put("password", Crypto.Encrypt(String.valueOf(params.get("password"))));
        }
        try {
            siteMapper.update(params);
            response.setSuccess(true);

            // 添加私钥
            if (params.get("privateKeyPath") != null) {
                // The id must be an Integer for this cast. Any other type throws after the row was
                // already updated, and the exception becomes a failure response.
                OperateResponse updatePrivateKeyResponse = updatePrivateKey((Integer) params.get("id"), String.valueOf(params.get("privateKeyPath")));
                if (!updatePrivateKeyResponse.isSuccess()) {
                    response.setSuccess(false);
                    response.setMessage("site success create, but save private key failed:" + updatePrivateKeyResponse.getMessage());
                }
            }

            return response;
        } catch (Exception e) {
            response.setSuccess(false);
            response.setMessage(e.getMessage());
            return response;
        }
    }

    @Override
    public OperateResponse deleteSite(int siteId) {
        OperateResponse response = new OperateResponse<>();
        try {
            int res = siteMapper.delete(siteId);
            // Zero deleted rows is reported as a missing site rather than a success.
            if (res == 0) {
                response.setSuccess(false);
                response.setMessage(String.format("site id %d not existed", siteId));
            } else {
                response.setSuccess(true);
            }
            return response;
        } catch (Exception e) {
            response.setSuccess(false);
            response.setMessage(e.getMessage());
            return response;
        }
    }

    @Override
    public OperateResponse updatePrivateKey(int siteId, String privateKeyPath) {
        OperateResponse response = new OperateResponse<>();
        try {
            String dstDir = systemModule.getPrivateKeyStorePath(siteId);
            // Only the file name of the source is kept, for example source "/home/u/id_rsa" with
            // store directory D gives D/id_rsa.
            String dstPrivateKeyPath = dstDir + File.separator + Paths.get(privateKeyPath).getFileName().toString();
            // create path
            File f = new File(dstDir);
            // The result of mkdirs is ignored, so an existing directory is fine, and a directory
            // that cannot be created shows up as a failure of the copy below.
            f.mkdirs();
            // A file already present under that name is replaced, unless it is the given file
            // itself.
            if (!Files.exists(Paths.get(dstPrivateKeyPath))
                    || !Files.isSameFile(Paths.get(privateKeyPath), Paths.get(dstPrivateKeyPath))) {
                Files.copy(Paths.get(privateKeyPath), Paths.get(dstPrivateKeyPath), StandardCopyOption.REPLACE_EXISTING);
            }
            // The record points at the copy only after the copy succeeds, so a failed copy throws
            // and leaves the old path stored.
            Map<String, Object> params = new HashMap<>();
            params.put("id", siteId);
            params.put("privateKeyPath", dstPrivateKeyPath);
            siteMapper.update(params);

            response.setSuccess(true);
            return response;
        } catch (Exception e) {
            response.setSuccess(false);
            response.setMessage(e.getMessage());
            return response;
        }
    }

    @Override
    public OperateResponse changeKeyPair(int siteId) {
        OperateResponse response = new OperateResponse<>();
        try {
            // A missing site is reported before any directory or key is created.
            Site site = siteMapper.selectById(siteId);
            if (site == null) {
                response.setSuccess(false);
                response.setMessage(String.format("site id %d not existed", siteId));
                return response;
            }
            // New key and CSR files are named after the site username, in a new directory of the
            // store directory, so they never overwrite the site's current key. The key is
            // protected by the site's own password.
            String dstDir = Files.createTempDirectory(
                    Files.createDirectories(Paths.get(systemModule.getPrivateKeyStorePath(siteId))), "key").toString();
            KeyManager.genKeyPairAndCSR(site.getUsername(), Crypto.Decrypt(site.getPassword()), dstDir);
            // The code expects genKeyPairAndCSR to have written its files under these names:
            // username plus the key and CSR suffixes from Constant.
            String privateKeyPath = dstDir + File.separator + site.getUsername() + Constant.USER_PRIVATE_KEY_SUFFIX;
            String csrPath = dstDir + File.separator + site.getUsername() + Constant.USER_PRIVATE_CSR_SUFFIX;

            // The CSR bytes are decoded with the platform default charset before being uploaded as
            // text.
            String csrString = new String(FileUtil.readFile(csrPath));
            // If the upload is refused, the record keeps its old key path while the new files stay
            // on disk.
            if (!currentSiteModule.getSession(siteId).getSDKClient().certificateUpload(csrString)) {
                response.setSuccess(false);
                response.setMessage("upload csr failed");
                return response;
            }

            log.info("upload csr success, current valid private key is {}", privateKeyPath);
            Map<String, Object> params = new HashMap<>();
            params.put("id", siteId);
            params.put("privateKeyPath", privateKeyPath);
            // Only after a successful upload does the record switch to the new key.
            siteMapper.update(params);

            response.setSuccess(true);
            return response;
        } catch (Exception e) {
            response.setSuccess(false);
            response.setMessage(e.getMessage());
            return response;
        }
    }

    @Override
    public OperateResponse updatePassword(int siteId, String oldPassword, String newPassword) {
        OperateResponse response = new OperateResponse<>();
        try {
            Site site = siteMapper.selectById(siteId);
            if (site == null) {
                response.setSuccess(false);
                response.setMessage(String.format("site id %d not existed", siteId));
                return response;
            }

            // The old password is compared with the decrypted stored value, and StringUtils.equals
            // treats two nulls as equal.
            if (!StringUtils.equals(Crypto.Decrypt(site.getPassword()), oldPassword)) {
                response.setSuccess(false);
                response.setMessage("old password is invalid");
                return response;
            }

            // The remote change comes first, and the stored password changes only after the remote
            // side accepts. If the local update then throws, the remote password has already
            // changed while the response reports failure.
            if (!currentSiteModule.getSession(siteId).getSDKClient().changeUserPassword(newPassword)) {
                response.setSuccess(false);
                response.setMessage("update password failed");
                return response;
            }

            log.info("update password request success");
            Map<String, Object> params = new HashMap<>();
            params.put("id", siteId);
            params.put("password", Crypto.Encrypt(newPassword));
            siteMapper.update(params);

            response.setSuccess(true);
            return response;
        } catch (Exception e) {
            response.setSuccess(false);
            response.setMessage(e.getMessage());
            return response;
        }
    }

    @Override
    public GetSiteResponse getSite(int siteId) {
        GetSiteResponse response = new GetSiteResponse();
        try {
            Site site = siteMapper.selectById(siteId);
            if (site == null) {
                response.setSuccess(false);
                response.setMessage(String.format("site id %d not existed", siteId));
                return response;
            }
            // A site whose env type no longer exists in the env table fails, even though the site
            // row itself was found.
            Env env = envMapper.getEnvByType(site.getEnvType());
            if (env == null) {
                response.setSuccess(false);
                response.setMessage(String.format("env type %s not existed", site.getEnvType()));
                return response;
            }
            response.setSuccess(true);
            response.setSite(site);
            response.setEnv(env);
            return response;
        } catch (Exception e) {
            response.setSuccess(false);
            response.setMessage(e.getMessage());
            return response;
        }
    }

    @Override
    public int getSiteIdByName(String siteName) {
        // The result is 0 both when no site has that name and when the query throws, so callers
        // cannot tell the two apart.
        int siteId = 0;
        try {
            Site site = siteMapper.selectBySiteName(siteName);
            if (null != site)
                siteId = site.getId();
        } catch (Exception e) {
            log.error("query site {} failed {}", siteName, ExceptionUtils.getStackTrace(e));
        }
        return siteId;
    }

    @Override
    public Site getSiteByName(String siteName) {
        // Exceptions propagate here, and the result is whatever the mapper returns for an unknown
        // name.
        return siteMapper.selectBySiteName(siteName);
    }
}
