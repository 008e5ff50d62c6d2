/*
 * Uploads one local file into a server directory. The params give the local file and the server
 * directory. An UploadParams is filled from system settings, site options and the task's stored
 * file size, and the status is saved as TRANSFERRING before the SDK upload runs with a progress
 * listener that updates the task. The result's id and checksums are stored with FINISHED. A
 * failure is recorded, set to INTERRUPTED or ABORTED unless the status is already final, saved and
 * rethrown.
 */
package com.galtavia.mft.client.core.module.schedule.task;

import com.galtavia.mft.client.core.exception.TransferException;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.module.communicate.sdk.params.UploadParams;
import com.galtavia.mft.client.core.module.communicate.sdk.result.UploadResult;
import com.galtavia.mft.client.core.module.communicate.session.SiteSession;
import com.galtavia.mft.client.core.util.PartSizeCalculateUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PutTask extends BaseRealTask {

    private static final Logger log = LogManager.getLogger(PutTask.class);

    public PutTask(Task task) {
        super(task);
    }

    @Override
    public void doTask(SiteSession siteSession, boolean retry) throws TransferException {
        try {
            // Params take the form local file, then "->", then server directory:
            // "/in/a.txt->/remote" gives local "/in/a.txt" and server "/remote". Any other piece
            // count fails, and the catch wraps the TransferException thrown here again as "put
            // failed".
            String[] paths = task.getParams().split("->");
            if (paths.length != 2) {
                throw new TransferException("params format is invalid :" + task.getParams());
            }
            String localFilePath = paths[0];
            String serverDirectoryPath = paths[1];
            UploadParams uploadParams = new UploadParams(serverDirectoryPath, localFilePath);
            uploadParams.setTask(task);
            uploadParams.setWorkerNum(systemModule.getSDKWorkerNum());

            // The part size comes from the stored file size, not from the local file on disk. The
            // checkpoint path below depends only on the job id and the task sequence.
            uploadParams.setPartSize(PartSizeCalculateUtils.getOptimalPartSize(task.getFileSize()));
            uploadParams.setEnableCheckPoint(true);
            uploadParams.setEnableCheckSum(siteSession.getSite().isEnableCheckSum());
            if(uploadParams.isEnableCheckPoint()){
                uploadParams.setCheckPointFile(systemModule.getUploadCheckpointFilePath(task.getJobId(), task.getTaskSequence()));
            }
            uploadParams.setProgressListener(new DefaultProgressListener());
            // TRANSFERRING is saved before the upload, so the stored state shows the task running
            // during the SDK call.
            task.setStatus(Task.TRANSFERRING);
            updateTask();
            log.info("job[{}] task[{}] uploadParams = {}", task.getJobId(),task.getTaskSequence(),uploadParams);
            UploadResult uploadResult = siteSession.getSDKClient().uploadFile(uploadParams);
            task.setFlowId(uploadResult.getUploadId());
            task.setCCheckSum(uploadResult.getCCheckSum());
            task.setSCheckSum(uploadResult.getSCheckSum());
            task.setStatus(Task.FINISHED);
            updateTask();
            log.info("job[{}] task[{}] uploadResult = {}", task.getJobId(),task.getTaskSequence(),uploadResult);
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
            throw new TransferException("put failed", e);
        }
    }
}
