/*
 * Removes one local directory named by the task params. Success is saved as FINISHED. A failure is
 * recorded, turned into INTERRUPTED or ABORTED unless the status is already final, saved and
 * rethrown.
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

public class LRmdirTask extends BaseRealTask {

    private static final Logger log = LogManager.getLogger(LRmdirTask.class);

    public LRmdirTask(Task task) {
        super(task);
    }

    @Override
    public void doTask(SiteSession siteSession, boolean retry) throws TransferException {
        try {
            Path p = Paths.get(task.getParams());
            // isDirectory is also false for a missing path, so unlike the local file delete, a
            // nonexistent path fails here.
            if (!Files.isDirectory(p)) {
                throw new IllegalArgumentException(task.getParams() + "is not directory");
            }
            // Only an empty directory can be removed; a non-empty one makes deleteIfExists throw,
            // and the exception lands in the catch.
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
