/*
 * Packages one local file with FilePackager, configured from the site's username and private key
 * path. Any file already at the params path plus ".esf" is deleted first, and that path is the one
 * logged as the new box. Success saves FINISHED. A failure records the message, sets INTERRUPTED
 * or ABORTED unless the status is already final, saves and rethrows.
 */
package com.galtavia.mft.client.core.module.schedule.task;

import com.galtavia.mft.client.core.exception.TransferException;
import com.galtavia.mft.client.core.model.entity.Site;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.module.communicate.session.SiteSession;
import com.galtavia.mft.filebox.FilePackager;
import com.galtavia.mft.filebox.config.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.StringUtils;

public class PackBoxTask extends BaseRealTask {

    private static final Logger log = LogManager.getLogger(PackBoxTask.class);

    public PackBoxTask(Task task) {
        super(task);
    }

    @Override
    public void doTask(SiteSession siteSession, boolean retry) throws TransferException {
        try {
            String localFilePath = task.getParams();
            if (StringUtils.isEmpty(localFilePath)) {
                throw new TransferException("params is empty ");
            }
            String boxFilePath = localFilePath + ".esf";
            // The earlier file at the box path is removed before packaging starts, so none remains
            // there even if packaging then fails.
            Files.deleteIfExists(Paths.get(boxFilePath));
            Site site = siteSession.getSite();

            // TRANSFERRING is set in memory but not saved before packaging; the next updateTask
            // stores whatever status is current at that point.
            task.setStatus(Task.TRANSFERRING);
            FilePackager packager = new FilePackager(
                    new Config(site.getUsername(), false, site.getPrivateKeyPath(), false));
            packager.PackageFile(localFilePath, null, null, false, false);

            task.setStatus(Task.FINISHED);
            updateTask();
            log.info("job[{}] task[{}] new box {}", task.getJobId(), task.getTaskSequence(), boxFilePath);
        } catch (Exception e) {
            task.setErrorMsg(e.getMessage());
            // A final status is kept. Otherwise INTERRUPTED on retry, else ABORTED,
            // saved before rethrowing.
            if (!task.isFinalStatus()) {
                if (retry) {
                    task.setStatus(Task.INTERRUPTED);
                } else {
                    task.setStatus(Task.ABORTED);
                }
            }
            updateTask();
            throw new TransferException("packBox failed", e);
        }
    }
}
