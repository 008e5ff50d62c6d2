/*
 * Deletes one local file named by the task params and marks the task FINISHED. On failure it
 * records the error, sets a non-final status to INTERRUPTED or ABORTED by the retry flag, saves it
 * and rethrows.
 */
package com.galtavia.mft.client.core.module.schedule.task;

import com.galtavia.mft.client.core.exception.TransferException;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.module.communicate.session.SiteSession;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LDeleteTask extends BaseRealTask {

    private static final Logger log = LogManager.getLogger(LDeleteTask.class);

    public LDeleteTask(Task task) {
        super(task);
    }

    @Override
    public void doTask(SiteSession siteSession, boolean retry) throws TransferException {
        try {
            Path p = Paths.get(task.getParams());
            if (Files.isDirectory(p)) {
                // Directories are refused here, so only non-directory paths reach the delete
                // below.
                throw new IllegalArgumentException(task.getParams() + "is directory");
            }
            // A path that does not exist is not an error: deleteIfExists returns false and the
            // task still ends FINISHED.
            Files.deleteIfExists(p);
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
            throw new TransferException("ldelete failed", e);
        }
    }
}
