/*
 * Gives access to a logged-in site and the SDK client bound to it.
 */
package com.galtavia.mft.client.core.module.communicate.session;

import com.galtavia.mft.client.core.model.entity.Site;
import com.galtavia.mft.client.core.module.communicate.sdk.SDKClient;

public interface SiteSession {
    Site getSite();
    SDKClient getSDKClient();
}
