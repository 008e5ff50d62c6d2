/*
 * Exposes the client core to other processes over Java RMI by implementing IRmiCore and forwarding
 * each call to a Spring bean looked up through ApplicationContextUtils.getBean at call time. Job
 * calls go to IScheduler, timing-task calls to IQuartzModule, logged-in site calls to
 * ICurrentSiteModule, stored-site calls to ISiteService and version calls to IUpdateModule. The
 * class declares no fields, so concurrent RMI calls share only the state those beans keep. The
 * current-site methods turn any failure into a RemoteException. Only listLoginSite and
 * updateVersion add logic beyond a plain forward.
 */
package com.galtavia.mft.client.core.rmi;

import com.galtavia.mft.client.core.model.entity.Job;
import com.galtavia.mft.client.core.model.entity.Site;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.model.entity.TimingTask;
import com.galtavia.mft.client.core.model.po.VersionFile;
import com.galtavia.mft.client.core.model.vo.request.SwitchStatusRequest;
import com.galtavia.mft.client.core.model.vo.response.GetSiteResponse;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.ListDirectoryResponse;
import com.galtavia.mft.client.core.module.communicate.session.SiteSession;
import com.galtavia.mft.client.core.module.currentsite.ICurrentSiteModule;
import com.galtavia.mft.client.core.module.quartz.IQuartzModule;
import com.galtavia.mft.client.core.module.schedule.IScheduler;
import com.galtavia.mft.client.core.module.spring.ApplicationContextUtils;
import com.galtavia.mft.client.core.module.update.IUpdateModule;
import com.galtavia.mft.client.core.service.ISiteService;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Spring creates this bean, and because it extends UnicastRemoteObject it is exported for remote
 * calls as soon as it is constructed, before RmiServer binds it in the registry.
 */
@Component
public class RmiCoreImpl extends UnicastRemoteObject implements IRmiCore {

    /**
     * The implicit super() call exports the object on an anonymous port chosen by the RMI runtime;
     * an export failure surfaces here as RemoteException and stops the bean from being created.
     */
    public RmiCoreImpl() throws RemoteException {}

    /**
     * Returns the job ID the scheduler assigns; an RMI caller's Job arrives as a deserialized
     * copy, so changes the scheduler makes to it are not seen on the calling side.
     */
    @Override
    public long submit(Job job) throws RemoteException {
        return ApplicationContextUtils.getBean(IScheduler.class).submit(job);
    }

    @Override
    public boolean cancel(long jobId) throws RemoteException {
        return ApplicationContextUtils.getBean(IScheduler.class).cancel(jobId);
    }

    /**
     * The array overload returns how many of the given IDs the scheduler reports as cancelled, so
     * a result below jobIds.length means some were not; the pause and resume overloads follow the
     * same pattern.
     */
    @Override
    public int cancel(long[] jobIds) throws RemoteException {
        return ApplicationContextUtils.getBean(IScheduler.class).cancel(jobIds);
    }

    @Override
    public boolean pause(long jobId) throws RemoteException {
        return ApplicationContextUtils.getBean(IScheduler.class).pause(jobId);
    }

    @Override
    public int pause(long[] jobIds) throws RemoteException {
        return ApplicationContextUtils.getBean(IScheduler.class).pause(jobIds);
    }

    @Override
    public boolean resume(long jobId) throws RemoteException {
        return ApplicationContextUtils.getBean(IScheduler.class).resume(jobId);
    }

    @Override
    public int resume(long[] jobIds) throws RemoteException {
        return ApplicationContextUtils.getBean(IScheduler.class).resume(jobIds);
    }

    /**
     * The remote caller stays blocked for as long as the scheduler's waitComplete blocks, since
     * this call returns only when the delegate does.
     */
    @Override
    public void waitComplete(long jobId) throws RemoteException {
        ApplicationContextUtils.getBean(IScheduler.class).waitComplete(jobId);
    }

    /**
     * One purge overload selects jobs by the params map passed through as is, the other by
     * explicit IDs; both return the count the scheduler reports.
     */
    @Override
    public int purge(Map<String, Object> params) throws RemoteException {
        return ApplicationContextUtils.getBean(IScheduler.class).purge(params);
    }

    @Override
    public int purge(long[] jobIds) throws RemoteException {
        return ApplicationContextUtils.getBean(IScheduler.class).purge(jobIds);
    }

    /**
     * fetchTask is passed straight through and decides whether each Job comes back with its tasks;
     * the job query methods below do the same.
     */
    @Override
    public Job[] getRunningJobs(boolean fetchTask) throws RemoteException {
        return ApplicationContextUtils.getBean(IScheduler.class).getRunningJobs(fetchTask);
    }

    @Override
    public Job[] getScheduledJobs(boolean fetchTask) throws RemoteException {
        return ApplicationContextUtils.getBean(IScheduler.class).getScheduledJobs(fetchTask);
    }

    @Override
    public Job[] getJobs(Map<String, Object> params, boolean fetchTask) throws RemoteException {
        return ApplicationContextUtils.getBean(IScheduler.class).getJobs(params, fetchTask);
    }

    @Override
    public Job getJob(long jobId, boolean fetchTask) throws RemoteException {
        return ApplicationContextUtils.getBean(IScheduler.class).getJob(jobId, fetchTask);
    }

    @Override
    public Task getTask(long jobId, int taskSequence) throws RemoteException {
        return ApplicationContextUtils.getBean(IScheduler.class).getTask(jobId, taskSequence);
    }

    /**
     * Timing-task methods return the module's OperateResponse unchanged and catch nothing, so
     * anything the module throws propagates to the RMI layer as it is.
     */
    @Override
    public OperateResponse schedule(TimingTask timingTask) throws RemoteException {
        return ApplicationContextUtils.getBean(IQuartzModule.class).schedule(timingTask);
    }

    @Override
    public OperateResponse executeOnce(TimingTask timingTask) throws RemoteException {
        return ApplicationContextUtils.getBean(IQuartzModule.class).executeOnce(timingTask);
    }

    @Override
    public OperateResponse terminate(TimingTask timingTask) throws RemoteException {
        return ApplicationContextUtils.getBean(IQuartzModule.class).terminate(timingTask);
    }

    @Override
    public OperateResponse updateTimingTask(Map<String, Object> params) throws RemoteException {
        return ApplicationContextUtils.getBean(IQuartzModule.class).updateTimingTask(params);
    }

    @Override
    public OperateResponse addTimingTask(TimingTask timingTask) throws RemoteException {
        return ApplicationContextUtils.getBean(IQuartzModule.class).addTimingTask(timingTask);
    }

    @Override
    public OperateResponse deleteTimingTask(int id) throws RemoteException {
        return ApplicationContextUtils.getBean(IQuartzModule.class).deleteTimingTask(id);
    }

    @Override
    public OperateResponse<List<TimingTask>> selectTimingTask(int siteId) throws RemoteException {
        return ApplicationContextUtils.getBean(IQuartzModule.class).selectTimingTask(siteId);
    }

    @Override
    public OperateResponse switchStatus(SwitchStatusRequest request) throws RemoteException {
        return ApplicationContextUtils.getBean(IQuartzModule.class).switchStatus(request);
    }

    /**
     * Unlike the other groups, the current-site methods catch every Exception and rethrow a
     * RemoteException built from its message alone, so the remote caller gets the text but not the
     * original type, cause or stack trace.
     */
    @Override
    public void login(int siteId) throws RemoteException {
        try {
            ApplicationContextUtils.getBean(ICurrentSiteModule.class).login(siteId);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public int login(String siteName) throws RemoteException {
        try {
            return ApplicationContextUtils.getBean(ICurrentSiteModule.class).login(siteName);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public void logout(int siteId) throws RemoteException {
        try {
            ApplicationContextUtils.getBean(ICurrentSiteModule.class).logout(siteId);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Each session in the module's list is mapped to its Site in the same order, so two open
     * sessions give a two-element list, with a site repeated if two sessions share it.
     */
    @Override
    public List<Site> listLoginSite() throws RemoteException {
        try {
            List<SiteSession> siteSessions = ApplicationContextUtils.getBean(ICurrentSiteModule.class).listSession();
            List<Site> sites = new ArrayList<Site>();

            // A null session list leaves the empty ArrayList created above as the result, so this
            // method returns an empty list rather than null.
            if (siteSessions != null) {
                sites = siteSessions.stream()
                        .map(SiteSession::getSite)
                        .collect(Collectors.toList());
            }
            return sites;
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public List<ListDirectoryResponse.File> listFile(int siteId, String remotePath) throws RemoteException {
        try {
            return ApplicationContextUtils.getBean(ICurrentSiteModule.class).listFile(siteId, remotePath);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public OperateResponse<List<Site>> listSites() throws RemoteException {
        return ApplicationContextUtils.getBean(ISiteService.class).listSites();
    }

    @Override
    public OperateResponse addSite(Site site) throws RemoteException {
        return ApplicationContextUtils.getBean(ISiteService.class).addSite(site);
    }

    @Override
    public OperateResponse updateSite(Map<String, Object> params) throws RemoteException {
        return ApplicationContextUtils.getBean(ISiteService.class).updateSite(params);
    }

    @Override
    public OperateResponse deleteSite(int siteId) throws RemoteException {
        return ApplicationContextUtils.getBean(ISiteService.class).deleteSite(siteId);
    }

    @Override
    public OperateResponse updatePrivateKey(int siteId, String privateKeyPath) throws RemoteException {
        return ApplicationContextUtils.getBean(ISiteService.class).updatePrivateKey(siteId, privateKeyPath);
    }

    @Override
    public OperateResponse changeKeyPair(int siteId) throws RemoteException {
        return ApplicationContextUtils.getBean(ISiteService.class).changeKeyPair(siteId);
    }

    /**
     * The remote name changePassword maps to the service's updatePassword; both passwords are
     * forwarded untouched, with no checking in this layer.
     */
    @Override
    public OperateResponse changePassword(int siteId, String oldPassword, String newPassword)
            throws RemoteException {
        return ApplicationContextUtils.getBean(ISiteService.class).updatePassword(siteId, oldPassword, newPassword);
    }

    @Override
    public GetSiteResponse getSite(int id) throws RemoteException {
        return ApplicationContextUtils.getBean(ISiteService.class).getSite(id);
    }

    @Override
    public int getSiteIdByName(String siteName) throws RemoteException {
        return ApplicationContextUtils.getBean(ISiteService.class).getSiteIdByName(siteName);
    }

    @Override
    public Site getSiteByName(String siteName) throws RemoteException {
        return ApplicationContextUtils.getBean(ISiteService.class).getSiteByName(siteName);
    }

    @Override
    public String getCurrentClientType() throws RemoteException {
        return ApplicationContextUtils.getBean(IUpdateModule.class).getCurrentClientType();
    }

    @Override
    public String getCurrentClientVersion() throws RemoteException {
        return ApplicationContextUtils.getBean(IUpdateModule.class).getCurrentClientVersion();
    }

    @Override
    public OperateResponse<VersionFile> getLatestVersion(int siteId) throws RemoteException {
        return ApplicationContextUtils.getBean(IUpdateModule.class).getLatestVersion(siteId);
    }

    /**
     * Success is judged only by isSuccess; on failure the response is returned as is and delayStop
     * is never called.
     */
    @Override
    public OperateResponse<Void> updateVersion(int siteId) throws RemoteException {
        OperateResponse<Void> response = ApplicationContextUtils.getBean(IUpdateModule.class).updateVersion(siteId);
        // 更新成功后停止服务
        if (response.isSuccess()) {
            // This call is made before the return below, so the stop is requested while the reply
            // to this very call is still pending.
            ApplicationContextUtils.getBean(IUpdateModule.class).delayStop(1);
        }
        return response;
    }
}
