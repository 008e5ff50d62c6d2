/*
 * Declares site management. Sites can be listed, added, updated from a field map and deleted by
 * id. Each site also has private key replacement, key pair regeneration, a password change checked
 * against the old password, and lookups by id or by name.
 */
package com.galtavia.mft.client.core.service;

import com.galtavia.mft.client.core.model.entity.Site;
import com.galtavia.mft.client.core.model.vo.response.GetSiteResponse;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;

import java.util.List;
import java.util.Map;

public interface ISiteService {
    OperateResponse<List<Site>> listSites();

    OperateResponse<Site> addSite(Site site);

    OperateResponse updateSite(Map<String, Object> params);

    OperateResponse deleteSite(int siteId);

    OperateResponse updatePrivateKey(int siteId, String privateKeyPath);

    OperateResponse changeKeyPair(int siteId);

    OperateResponse updatePassword(int siteId, String oldPassword, String newPassword);

    GetSiteResponse getSite(int siteId);

    int getSiteIdByName(String siteName);
    
    Site getSiteByName(String siteName);
}
