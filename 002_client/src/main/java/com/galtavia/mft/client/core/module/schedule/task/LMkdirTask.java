package com.galtavia.mft.client.core.module.schedule.task;

import com.galtavia.mft.client.core.exception.TransferException;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.module.communicate.session.SiteSession;

import java.io.File;
import java.nio.file.Files;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates a local directory at the params path.
 */
public class LMkdirTask extends BaseRealTask {

    private static final Logger log = LogManager.getLogger(LMkdirTask.class);

    public LMkdirTask(Task task) {
        super(task);
    }

    @Override
    public void doTask(SiteSession siteSession, boolean retry) throws TransferException {
        try {
            File f = new File(task.getParams());
            // Missing parent directories are created too. An existing directory raises no
            // exception; a path that cannot be made a directory does.
            Files.createDirectories(f.toPath());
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
            throw new TransferException("lmkdir failed", e);
        }
    }
}
