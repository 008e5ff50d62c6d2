/*
 * Downloads one server file into a local directory. The task params are split into the local
 * directory and the server file path, and the base helpers cut the server path into a directory
 * and a file name. A DownloadParams is filled from system settings, the site's options and the
 * task's stored file size. The status is saved as TRANSFERRING, and the SDK download runs with a
 * progress listener that updates the task. The result is then recorded with FINISHED, while any
 * failure is recorded on the task and rethrown.
 */
package com.galtavia.mft.client.core.module.schedule.task;

import com.galtavia.mft.client.core.exception.TransferException;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.module.communicate.sdk.params.DownloadParams;
import com.galtavia.mft.client.core.module.communicate.sdk.result.DownloadResult;
import com.galtavia.mft.client.core.module.communicate.session.SiteSession;
import com.galtavia.mft.client.core.util.PartSizeCalculateUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetTask extends BaseRealTask {

    private static final Logger log = LogManager.getLogger(GetTask.class);

    public GetTask(Task task) {
        super(task);
    }

    @Override
    public void doTask(SiteSession siteSession, boolean retry) throws TransferException {
        try {

            // Params take the form local directory, then "<-", then server file path:
            // "/tmp/in<-/remote/a.txt" gives local "/tmp/in", server dir "/remote/" and name
            // "a.txt". A second "<-", or nothing on the right side, leaves a length other than 2,
            // because split drops trailing empty strings.
            String[] paths = task.getParams().split("<-");
            if (paths.length != 2) {
                // This exception is thrown inside the try, so the catch below records it and wraps
                // it again as "get failed".
                throw new TransferException("params format is invalid :" + task.getParams());
            }

            String localDirectoryPath = paths[0];
            String serverFilePath = paths[1];

            String serverDirectoryPath = getDirPath(serverFilePath);
            String fileName = getFileName(serverFilePath);

            DownloadParams downloadParams = new DownloadParams(serverDirectoryPath, fileName, localDirectoryPath);
            downloadParams.setTask(task);
            downloadParams.setWorkerNum(systemModule.getSDKWorkerNum());
            downloadParams.setPartSize(PartSizeCalculateUtils.getOptimalPartSize(task.getFileSize()));
            downloadParams.setEnableCheckPoint(true);
            downloadParams.setEnableCheckSum(siteSession.getSite().isEnableCheckSum());
            if(downloadParams.isEnableCheckPoint()){
                // The checkpoint path depends only on the job id and the task sequence, so a rerun
                // of the same task gets the same path.
                downloadParams.setCheckPointFile(systemModule.getDownloadCheckpointFilePath(task.getJobId(), task.getTaskSequence()));
            }
            /**
             * 设置是否自动重命名
             */
            downloadParams.setRename(siteSession.getSite().isRenameSameFile());
            downloadParams.setProgressListener(new DefaultProgressListener());
            // TRANSFERRING is saved before the download starts, so the stored state shows the task
            // running while the SDK call blocks.
            task.setStatus(Task.TRANSFERRING);
            updateTask();
            log.info("job[{}] task[{}] downloadParams = {}", task.getJobId(),task.getTaskSequence(),downloadParams);
            DownloadResult downloadResult = siteSession.getSDKClient().downloadFile(downloadParams);

            // Flow id and both checksums are copied to the task before FINISHED is saved, so they
            // go out in the same update.
            task.setFlowId(downloadResult.getDownloadId());
            task.setCCheckSum(downloadResult.getCCheckSum());
            task.setSCheckSum(downloadResult.getSCheckSum());

            task.setStatus(Task.FINISHED);
            updateTask();
            log.info("job[{}] task[{}] downloadResult = {}", task.getJobId(),task.getTaskSequence(),downloadResult);
        } catch (Exception e) {
            task.setErrorMsg(e.getMessage());
            // A final status is left as is. Otherwise INTERRUPTED when retrying, else ABORTED. The
            // saved state and message come before the rethrow.
            if (!task.isFinalStatus()) {
                if (retry) {
                    task.setStatus(Task.INTERRUPTED);
                } else {
                    task.setStatus(Task.ABORTED);
                }
            }
            updateTask();
            throw new TransferException("get failed", e);
        }
    }
}
