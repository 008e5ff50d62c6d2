/*
 * Creates one directory on the server through the SDK, splitting the params path into a parent
 * directory and a new directory name. Success saves FINISHED. A failure records the message, sets
 * INTERRUPTED or ABORTED unless the status is already final, saves and rethrows.
 */
package com.galtavia.mft.client.core.module.schedule.task;

import com.galtavia.mft.client.core.exception.TransferException;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.module.communicate.sdk.params.CreateDirectoryParams;
import com.galtavia.mft.client.core.module.communicate.session.SiteSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MkdirTask extends BaseRealTask {

    private static final Logger log = LogManager.getLogger(MkdirTask.class);

    public MkdirTask(Task task) {
        super(task);
    }

    @Override
    public void doTask(SiteSession siteSession, boolean retry) throws TransferException {
        try {
            String serverDirectoryPath = getDirPath(task.getParams());
            // For "/remote/parent/new" the parent is "/remote/parent/" and the name is "new". A
            // path with no "/" or "\" makes getDirPath throw, and the catch records it.
            String directoryName = getFileName(task.getParams());
            siteSession.getSDKClient().createDirectory(new CreateDirectoryParams(serverDirectoryPath, directoryName));
            task.setStatus(Task.FINISHED);
            updateTask();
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
            throw new TransferException("mkdir failed", e);
        }
    }
}
