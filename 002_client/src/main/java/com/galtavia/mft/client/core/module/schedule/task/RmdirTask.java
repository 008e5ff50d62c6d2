/*
 * Deletes one directory on the remote site through the session's SDK client, then records the
 * outcome on the task and saves it with updateTask. On failure it marks the task interrupted or
 * aborted, logs the details and rethrows the error as a TransferException.
 */
package com.galtavia.mft.client.core.module.schedule.task;

import com.galtavia.mft.client.core.exception.TransferException;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.module.communicate.sdk.params.DeleteDirectoryParams;
import com.galtavia.mft.client.core.module.communicate.session.SiteSession;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RmdirTask extends BaseRealTask {

    private static final Logger log = LogManager.getLogger(RmdirTask.class);

    public RmdirTask(Task task) {
        super(task);
    }

    @Override
    public void doTask(SiteSession siteSession, boolean retry) throws TransferException {
        try {
            String serverDirectoryPath = getDirPath(task.getParams());
            String directoryName = getFileName(task.getParams());
            // Both the parent path and the directory name are read from the same task params
            // string.
            siteSession.getSDKClient().deleteDirectory(new DeleteDirectoryParams(serverDirectoryPath, directoryName));
            task.setStatus(Task.FINISHED);
            updateTask();
            return ;
        } catch (Exception e) {
            task.setErrorMsg(e.getMessage());
            // Any exception from the try block lands here, including one thrown by updateTask
            // after FINISHED was set. The status is only replaced when isFinalStatus reports
            // false.
            if (!task.isFinalStatus()) {
                // When the call allows a retry, the task is left INTERRUPTED rather than ABORTED.
                if (retry) {
                    task.setStatus(Task.INTERRUPTED);
                } else {
                    task.setStatus(Task.ABORTED);
                }
            }
            updateTask();
            // This is logged after updateTask, so the status string shows the status that was just
            // saved.
            log.error("job[{}] task[{}] {} {} is {} {}", task.getJobId(), task.getTaskSequence(), task.getCommand(), task.getParams(), task.getStatusString(), ExceptionUtils.getStackTrace(e));
            throw new TransferException("rmdir failed", e);
        }
    }
}
