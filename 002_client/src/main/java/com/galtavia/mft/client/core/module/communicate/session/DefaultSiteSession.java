/*
 * Holds a site together with the SDK client that logged in for it. CurrentSiteModuleImpl creates
 * one per successful login and stores it by site id.
 */
package com.galtavia.mft.client.core.module.communicate.session;

import com.galtavia.mft.client.core.model.entity.Site;
import com.galtavia.mft.client.core.module.communicate.sdk.SDKClient;

public class DefaultSiteSession implements SiteSession{
    private Site site;
    private SDKClient sdkClient;

    /**
     * Stores both references as given without checking them. Nothing in this body throws.
     */
    public DefaultSiteSession(Site site,SDKClient sdkClient) throws Exception{
        this.site = site;

        this.sdkClient = sdkClient;
    }

    @Override
    public Site getSite(){
        return site;
    }

    @Override
    public SDKClient getSDKClient(){
        return sdkClient;
    }
}
