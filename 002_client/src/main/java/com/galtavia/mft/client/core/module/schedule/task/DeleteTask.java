package com.galtavia.mft.client.core.module.schedule.task;

import com.galtavia.mft.client.core.exception.TransferException;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.module.communicate.sdk.params.DeleteFileParams;
import com.galtavia.mft.client.core.module.communicate.session.SiteSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Deletes one remote file. Params hold the full server file path.
 */
public class DeleteTask extends BaseRealTask {

    private static final Logger log = LogManager.getLogger(DeleteTask.class);

    public DeleteTask(Task task) {
        super(task);
    }

    @Override
    public void doTask(SiteSession siteSession, boolean retry) throws TransferException {
        try {
            String serverDirectoryPath = getDirPath(task.getParams());
            String fileName = getFileName(task.getParams());
            DeleteFileParams deleteFileParams = new DeleteFileParams(serverDirectoryPath, fileName);
            siteSession.getSDKClient().deleteFile(deleteFileParams);
            // FINISHED is set only after the SDK delete returns without an exception.
            task.setStatus(Task.FINISHED);
            updateTask();
        } catch (Exception e) {
            task.setErrorMsg(e.getMessage());
            // A status that is already final is kept. Otherwise retry picks INTERRUPTED and no
            // retry picks ABORTED, and the status is saved before the exception is rethrown.
            if (!task.isFinalStatus()) {
                if (retry) {
                    task.setStatus(Task.INTERRUPTED);
                } else {
                    task.setStatus(Task.ABORTED);
                }
            }
            updateTask();
            throw new TransferException("delete failed", e);
        }
    }
}
