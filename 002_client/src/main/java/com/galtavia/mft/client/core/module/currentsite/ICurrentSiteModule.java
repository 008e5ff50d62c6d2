/*
 * Contract for logging sites in and out, looking up their sessions and listing a remote directory
 * through a site's session. Sessions are identified by site id, and logging in by name returns
 * that id.
 */
package com.galtavia.mft.client.core.module.currentsite;

import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.ListDirectoryResponse;
import com.galtavia.mft.client.core.module.communicate.session.SiteSession;

import java.util.List;

public interface ICurrentSiteModule {
    void login(int siteId) throws Exception;
    /**
     * @return site id
     */
    int login(String siteName) throws Exception;
    SiteSession getSession(int siteId) throws Exception;
    void logout(int siteId)throws Exception;

    List<SiteSession> listSession()throws Exception;

    List<ListDirectoryResponse.File> listFile(int siteId, String remotePath) throws Exception;
}
