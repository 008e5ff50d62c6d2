/*
 * Keeps one logged-in session per site id. Login looks up the site, builds an MFTConfiguration
 * from the site row and its environment, and gets a token through a new SDK client. It then stores
 * the session and loads the site's scheduled jobs and timing tasks on a background thread.
 * getSession, listSession and listFile read the stored sessions, while logout unloads jobs and
 * tasks, closes the client and drops the entry. At startup, jobs older than jobClearDays are
 * purged.
 */
package com.galtavia.mft.client.core.module.currentsite;

import com.galtavia.mft.client.core.mapper.EnvMapper;
import com.galtavia.mft.client.core.mapper.SiteMapper;
import com.galtavia.mft.client.core.model.entity.Env;
import com.galtavia.mft.client.core.model.entity.Site;
import com.galtavia.mft.client.core.module.communicate.sdk.SDKClient;
import com.galtavia.mft.client.core.module.communicate.sdk.SDKClientBuilder;
import com.galtavia.mft.client.core.module.communicate.sdk.config.MFTConfiguration;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.ListDirectoryResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.params.ListDirectoryParams;
import com.galtavia.mft.client.core.module.communicate.session.DefaultSiteSession;
import com.galtavia.mft.client.core.module.communicate.session.SiteSession;
import com.galtavia.mft.client.core.module.quartz.IQuartzModule;
import com.galtavia.mft.client.core.module.schedule.IJobManager;
import com.galtavia.mft.client.core.module.system.ISystemModule;
import com.galtavia.mft.client.core.module.update.IUpdateModule;
import com.galtavia.mft.client.core.service.ISiteService;
import com.galtavia.mft.client.core.util.Crypto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class CurrentSiteModuleImpl implements ICurrentSiteModule {
    private static final Logger log = LogManager.getLogger(CurrentSiteModuleImpl.class);
    @Autowired
    private ISiteService siteService;
    @Autowired
    private IJobManager jobManager;
    @Autowired
    private IQuartzModule quartzModule;
    @Autowired
    private EnvMapper envMapper;
    /**
     * A plain HashMap keyed by site id. Every read or write happens inside a synchronized method:
     * doLogin, getSession, logout or listSession.
     */
    private Map<Integer, SiteSession> siteSessionMap = new HashMap<>();
    @Autowired
    private SiteMapper siteMapper;
    @Autowired
    private ISystemModule systemModule;
    @Autowired
    private IUpdateModule updateModule;
    @Value("${jobManager.jobClearDays}")
    private int jobClearDays;

    @Override
    public void login(int siteId) throws Exception {
        // An unknown id fails with an Exception. A site that is already logged in returns through
        // doLogin without any effect.
        Site site = siteMapper.selectById(siteId);

        if (site == null) {
            throw new Exception(String.format("site %d is not existed", siteId));
        }

        doLogin(site);
    }

    @PostConstruct
    public void init() {
        Map<String, Object> params = new HashMap<>();
        // The cutoff is now minus jobClearDays days in milliseconds. The 24L makes the product
        // long, since 30 days gives 2,592,000,000 ms, which is above the int range.
        params.put("startTime", System.currentTimeMillis() - jobClearDays * 24L * 3600 * 1000);

        try {
            // A purge failure is only logged, so bean initialisation still completes.
            jobManager.purge(params);
        } catch (Exception e) {
            log.error("clear outdate job failed: {}", ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Synchronized so that concurrent logins for the same site cannot both build a client. A
     * repeat call returns at once and keeps the existing session, even if the site row has changed
     * since.
     */
    private synchronized void doLogin(Site site) throws Exception {
        if (siteSessionMap.containsKey(site.getId())) {
            return;
        }

        Env env = envMapper.getEnvByType(site.getEnvType());

        if (env == null) {
            throw new Exception("unknown envType " + site.getEnvType());
        }

        MFTConfiguration mftConfiguration = new MFTConfiguration();

        mftConfiguration.setUserId(site.getUsername());
        // The site row holds the password encrypted, and Crypto decrypts it before it goes into
        // the configuration.
        mftConfiguration.setPassword(Crypto.Decrypt(site.getPassword()));
        mftConfiguration.setMftHost(getBaseUrl(site.getProtocol(), site.getHost(), site.getPort()));
        mftConfiguration.setVkFilePath(site.getPrivateKeyPath());
        mftConfiguration.setPlatPubKey(env.getPlatformPublicKey());
        mftConfiguration.setSslTrustKeyStore(env.getHttpsCACertPath());
        mftConfiguration.setSslTrustPassword(env.getHttpsCACertPw());
        mftConfiguration.setSslClientKeyStore(env.getHttpsClientCertPath());
        mftConfiguration.setSslClientPassword(env.getHttpsClientCertPw());
        // The site's connect timeout also serves as the connection request timeout.
        mftConfiguration.setConnectionRequestTimeout(site.getConnectTimeout());
        mftConfiguration.setConnectTimeout(site.getConnectTimeout());
        mftConfiguration.setRetryCount(site.getRetryCount());
        mftConfiguration.setSocketTimeout(site.getSocketTimeout());

        SDKClient sdkClient = SDKClientBuilder.build(mftConfiguration, systemModule.getCurrentClientType(),
                systemModule.getCurrentClientVersion());

        // If token creation fails, the client is closed and the error rethrown. No session is
        // stored, so a later login can retry.
        try {
            sdkClient.createToken();
        } catch (Exception e) {
            sdkClient.close();
            throw e;
        }
        log.info("site {} login success", site.getSiteName());
        SiteSession siteSession = new DefaultSiteSession(site, sdkClient);
        // The session is stored only after a token has been obtained.
        siteSessionMap.put(site.getId(), siteSession);

        //尝试在其他线程加载任务
        Thread t = new Thread(() -> {
            // Each load step has its own catch and log, so a failure in job loading still lets the
            // timing tasks load.
            try {
                jobManager.loadLastScheduledJobs(site.getId());
            } catch (Exception e) {
                log.error("load site {} {} job failed {}", site.getId(), site.getSiteName(), ExceptionUtils.getStackTrace(e));
            }

            try {
                quartzModule.loadTimingTask(site.getId());
            } catch (Exception e) {
                log.error("load site {} {} timing task failed {}", site.getId(), site.getSiteName(), ExceptionUtils.getStackTrace(e));
            }
        });
        // Starting a thread lets doLogin return and release the lock without waiting for job and
        // task loading.
        t.start();
    }

    /**
     * @return site id
     */
    @Override
    public int login(String siteName) throws Exception {
        // Works like login(int) but looks the site up by name. It returns the id so callers can
        // use the id-based methods.
        Site site = siteMapper.selectBySiteName(siteName);
        if (site == null) {
            throw new Exception(String.format("site %s is not existed", siteName));
        }

        doLogin(site);

        return site.getId();
    }

    @Override
    public synchronized SiteSession getSession(int siteId) throws Exception {
        // Throws instead of returning null when the site has no session.
        SiteSession siteSession = siteSessionMap.get(siteId);
        if (siteSession == null) {
            throw new Exception(String.format("can't get site id %s session, this site may not login", siteId));
        }

        return siteSession;
    }

    @Override
    public synchronized void logout(int siteId) throws Exception {
        SiteSession siteSession = siteSessionMap.get(siteId);

        // Jobs and timing tasks are unloaded before the client is closed. For a site with no
        // session, only the remove below runs.
        if (siteSession != null) {
            jobManager.unloadLastScheduleJobs(siteId);
            quartzModule.unloadTimingTask(siteId);
            siteSession.getSDKClient().close();
        }
        siteSessionMap.remove(siteId);
    }

    @Override
    public synchronized List<SiteSession> listSession() throws Exception {
        List<SiteSession> res = new ArrayList<>();
        // Returns a copy, so callers can iterate it while later logins and logouts change the map.
        for (SiteSession siteSession : siteSessionMap.values()) {
            res.add(siteSession);
        }
        return res;
    }

    private String getBaseUrl(String protocol, String host, int port) {
        return protocol + "://" + host + ":" + port;
    }

    @Override
    public List<ListDirectoryResponse.File> listFile(int siteId,String remotePath) throws Exception {
        SiteSession siteSession = getSession(siteId);
        if(siteSession!=null){
            // Delegates to the SDK's directory listing and returns only the file list from the
            // response.
            return siteSession.getSDKClient().listDirectory(new ListDirectoryParams(remotePath)).getFiles();
        }
        return null;
    }
}
