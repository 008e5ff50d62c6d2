/*
 * Uploads a local file in parts on a thread pool and can resume an interrupted upload from a
 * checkpoint file. upload fills in a default checkpoint path and clears the checkpoint when the
 * server answers 400. doUpload reuses a valid checkpoint; otherwise initUpload measures the file,
 * splits it into parts and gets an upload id from the server. multipartUpload then sends only the
 * parts not yet completed, one Task per part. Each Task updates the shared UploadCheckPoint and
 * sets its failed flag on error. Finally, completeUpload asks the server to assemble the parts.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.upload;

import com.alibaba.fastjson.JSON;
import com.galtavia.mft.client.core.module.communicate.sdk.auth.ISecurityTokenManager;
import com.galtavia.mft.client.core.module.communicate.sdk.config.MFTConfiguration;
import com.galtavia.mft.client.core.module.communicate.sdk.exception.MFTException;
import com.galtavia.mft.client.core.module.communicate.sdk.http.request.HttpClient;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.BaseOperation;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.multipart.PartResult;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.multipart.PartStatus;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.CompleteUploadRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.InitUploadRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.PartUploadRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.CompleteUploadResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.InitUploadResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.PartUploadResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.params.UploadParams;
import com.galtavia.mft.client.core.module.communicate.sdk.result.UploadResult;
import com.galtavia.mft.client.core.module.communicate.sdk.utils.AssertUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <br><b>类名称</b>：UploadOperation<br>
 * <p><b>类描述</b>：多线程上传文件，支持断点续传。
 */
public class UploadOperation extends BaseOperation {

    private static final Logger log = LogManager.getLogger(UploadOperation.class);

    public UploadOperation(MFTConfiguration mftConfiguration, HttpClient httpClient, ISecurityTokenManager securityTokenManager) {
        super(mftConfiguration, httpClient, securityTokenManager);
    }

    public UploadResult upload(UploadParams uploadParams) throws Exception {

        AssertUtil.assertParameterNotNull(uploadParams, "uploadParams");
        AssertUtil.assertValidPath(uploadParams.getLocalFilePath(), "localFilePath");
        AssertUtil.assertValidPath(uploadParams.getServerDirectoryPath(), "serverDirectoryPath");

        // Example: local path /data/a.txt with no checkpoint file given gives /data/a.txt.ucp.
        if (uploadParams.isEnableCheckPoint() && (uploadParams.getCheckPointFile() == null || uploadParams.getCheckPointFile().isEmpty())) {
            uploadParams.setCheckPointFile(uploadParams.getLocalFilePath() + UploadCheckPoint.DEFAULT_SUFFIX);
        }

        try {
            return doUpload(uploadParams);
        } catch (MFTException e) {
            // A 400 status discards the saved progress, so the next call starts a new upload
            // instead of resuming the rejected one; the exception is still rethrown.
            if(e.getStatusCode() == 400){
                //服务端返回400时,需要删除checkPointFile
                removeFile(uploadParams.getCheckPointFile());
            }
            throw e;
        }
    }

    private UploadResult doUpload(UploadParams uploadParams) throws Exception {
        // 检查点校验，如果有效，可直接进行文件Part上传，如果无效，则需要初始化Id
        UploadCheckPoint uploadCheckPoint = null;
        if (uploadParams.isEnableCheckPoint()) {
            try{
                // Any read failure, including a corrupt or unreadable file, is treated like a
                // missing checkpoint.
                uploadCheckPoint = UploadCheckPoint.load(uploadParams.getCheckPointFile());
            }catch (Exception e){
                //加载失败，删除ucp文件
                removeFile(uploadParams.getCheckPointFile());
            }
            if(null == uploadCheckPoint ){
                //检查点加载失败
                uploadCheckPoint = UploadCheckPoint.create();
                initUpload(uploadParams, uploadCheckPoint);
            }else if (!uploadCheckPoint.isValid()) {
                //检查点校验无效
                removeFile(uploadParams.getCheckPointFile());
                // Parts saved for an older version of the file cannot be reused, so a new upload
                // id is requested.
                uploadCheckPoint = UploadCheckPoint.create();
                initUpload(uploadParams, uploadCheckPoint);
                if(log.isDebugEnabled()){
                    log.debug("uploadCheckPoint is invalid, remove this uploadCheckPoint");
                }
            } else  {
                //检查点加载成功
                if(log.isDebugEnabled()){
                    log.debug("recovery success uploadCheckPoint = {}", JSON.toJSONString(uploadCheckPoint));
                }
            }
        } else {
            //不使用断点续传
            uploadCheckPoint = UploadCheckPoint.create();
            initUpload(uploadParams, uploadCheckPoint);
        }

        // Taken from the checkpoint so that a resumed upload reports the size recorded when it
        // first started.
        uploadParams.getTask().setFileSize(uploadCheckPoint.getFileSize());

        // 正式上传（分片多线程）
        if(log.isDebugEnabled()){
            log.debug("upload part start");
        }
        List<PartResult> partResults = multipartUpload(uploadParams, uploadCheckPoint);
        // This check comes before the final-status check, so a part error is reported in
        // preference to the task state.
        if (uploadCheckPoint.isFailed()) {
            // 任意一个Part上传失败，主动终止上传，退出时，checkpoint已记录所有成功上传的Part
            for (int i = 0; i < partResults.size(); i++) {
                PartResult partResult = partResults.get(i);
                // Null entries come from tasks that exited early because another part had already
                // failed; they carry no exception.
                if(partResult !=null && !partResult.isSuccess()){
                    throw partResult.getException();
                }
            }
        } else if (uploadParams.getTask().isFinalStatus()) {
            // The task reached a final status while parts were running, so the remaining parts
            // were skipped and completion is not requested.
            throw new MFTException("task is " +uploadParams.getTask().getStatusString());
        }
        // From here every part is on the server; completion is requested and the checkpoint file
        // is then removed so a later call starts a fresh upload.
        if(log.isDebugEnabled()){
            log.debug("upload part end");
        }
        // 所有Part都上传成功了，完成Multipart Upload
        UploadResult uploadResult = completeUpload(uploadCheckPoint);
        //上传文件成功，删除checkPointFile
        removeFile(uploadParams.getCheckPointFile());
        return uploadResult;
    }


    /**
     * 校验本地文件并初始化上传，获取uploadId
     */
    private void initUpload(UploadParams uploadParams, UploadCheckPoint uploadCheckPoint) throws Exception {
        File f = new File(uploadParams.getLocalFilePath());
        // Fails before anything is sent, so a missing file never obtains an upload id.
        if(!(f.exists() && f.isFile())){
            throw new RuntimeException(f.getName() + " is not existed");
        }
        uploadCheckPoint.setLocalFilePath(uploadParams.getLocalFilePath());
        uploadCheckPoint.setFileSize(f.length());
        uploadCheckPoint.setLastModifiedTime(f.lastModified());
        // Part boundaries are fixed here and saved with the checkpoint, so a resumed upload uses
        // the old partSize even if a different one is passed later.
        uploadCheckPoint.setUploadStatus(splitFile(uploadCheckPoint.getFileSize(), uploadParams.getPartSize()));
        if (uploadParams.isEnableCheckSum()) {
            uploadCheckPoint.setEnableCheckSum(true);
            // Checksums the whole file once, before any part is sent; cCheckSum stays null when
            // checksums are off.
            uploadCheckPoint.setCCheckSum(checkSum(f));
            if(log.isDebugEnabled()){
                log.debug("calculate {} enableCheckSum = {}", uploadParams.getLocalFilePath(), uploadCheckPoint.getCCheckSum());
            }
        }
        String fileName = f.getName();
        InitUploadRequest request = new InitUploadRequest();
        request.setDstPath(uploadParams.getServerDirectoryPath());
        request.setSrcPath(uploadCheckPoint.getLocalFilePath());
        request.setEnableCheckSum(uploadCheckPoint.isEnableCheckSum());
        request.setCCheckSum(uploadCheckPoint.getCCheckSum());
        request.setEnableCheckPoint(uploadParams.isEnableCheckPoint());
        request.setFileName(fileName);
        request.setFileSize(uploadCheckPoint.getFileSize());
        request.setPartSize(uploadParams.getPartSize());
        request.setSrcLastModifiedTime(uploadCheckPoint.getLastModifiedTime());
        // The request carries the size and modification time that isValid later compares against.
        InitUploadResponse response = apiInitMultipartUpload(request);
        uploadCheckPoint.setUploadId(response.getUploadId());
        // Persisted only after the upload id is set, so a saved checkpoint always refers to an
        // upload the server knows.
        if(uploadParams.isEnableCheckPoint()){
            uploadCheckPoint.persist(uploadParams.getCheckPointFile());
        }
        if(log.isDebugEnabled()){
            log.debug("init upload success uploadId = {} InitUploadRequest={} InitUploadResponse = {}", response.getUploadId(), JSON.toJSONString(request), JSON.toJSONString(response));
        }

    }



    /**
     * Returns one result per part: the parts completed earlier come first, then the submitted
     * parts in submission order. The list is therefore not sorted by part index.
     */
    private List<PartResult> multipartUpload(UploadParams uploadParams, UploadCheckPoint uploadCheckPoint) throws InterruptedException, ExecutionException {
        List<PartResult> taskResults = new ArrayList<>();

        // Threads are created for each call and shut down below; a workerNum of zero or less makes
        // newFixedThreadPool throw IllegalArgumentException.
        ExecutorService pool = Executors.newFixedThreadPool(uploadParams.getWorkerNum());
        List<Future<PartResult>> futures = new ArrayList<>();
        long completedLength = 0;
        for (PartStatus partStatus : uploadCheckPoint.getUploadStatus()) {
            // Completed parts are reused from the checkpoint without being sent again.
            if (partStatus.isCompleted()) {
                // 该Part已经上传完成
                taskResults.add(new PartResult(true, partStatus.getPartIndex(),partStatus.getOffset(), partStatus.getLength(), partStatus.getSPartCheckSum()));
                completedLength += partStatus.getLength();
            } else {
                // 启动线程上传该Part
                futures.add(pool.submit(new Task(partStatus.getPartIndex(), uploadParams, uploadCheckPoint)));
            }
        }
        // 告知调用方，上次续传的进度
        if (completedLength > 0 && log.isDebugEnabled()) {
            log.debug("load upload checkpoint finish completed length = {} bytes", completedLength);
        }
        // Reports resumed bytes in one call. Example: two completed parts of 1048576 bytes each
        // give progressChange(2097152) before any new part is sent.
        if(uploadParams.getProgressListener() != null && completedLength>0){
            // completedLength>0说明从checkPoint恢复了已完成的Part，通知进度
            uploadParams.getProgressListener().progressChange(completedLength);
        }

        // No more parts can be submitted; the queued ones still run, but each exits early once
        // failed is set.
        pool.shutdown();
        // Waits with no practical limit until every task has finished, so the get calls below
        // return at once.
        pool.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        // Task.call catches Exception itself, so a part failure arrives as a result here and not
        // as an ExecutionException.
        for (Future<PartResult> future : futures) {
            taskResults.add(future.get());
        }
        return taskResults;
    }


    /**
     * 完成所有部分的上传
     */
    private UploadResult completeUpload(UploadCheckPoint uploadCheckPoint) throws Exception {
        //完成上传

        CompleteUploadRequest request = new CompleteUploadRequest();
        // Only the upload id is sent; the server is expected to know the parts from the earlier
        // calls.
        request.setUploadId(uploadCheckPoint.getUploadId());
        CompleteUploadResponse response = apiCompleteMultipartUpload(request);
        UploadResult result = new UploadResult();
        result.setUploadId(uploadCheckPoint.getUploadId());
        // The client checksum is null unless checksums were enabled at initUpload, and for a
        // resumed upload it is the value saved in the checkpoint.
        result.setCCheckSum(uploadCheckPoint.getCCheckSum());
        result.setSCheckSum(response.getSCheckSum());
        return result;
    }

    /**
     * Uploads one part and records the outcome in the shared checkpoint. It returns null when
     * skipped, and otherwise a PartResult whose success flag tells the caller what happened.
     */
    private class Task implements Callable<PartResult> {

        private int partIndex;

        private UploadParams uploadParams;

        private UploadCheckPoint uploadCheckPoint;

        public Task(int partIndex, UploadParams uploadParams, UploadCheckPoint uploadCheckPoint) {
            this.partIndex = partIndex;
            this.uploadParams = uploadParams;
            this.uploadCheckPoint = uploadCheckPoint;
        }

        @Override
        public PartResult call() {
            // Queued parts stop as soon as any part fails or the task ends, so a failed upload
            // does not keep sending data.
            if (uploadCheckPoint.isFailed() || uploadParams.getTask().isFinalStatus()) {
                // 如果已经有某个Part上传失败了，或已经终态了，直接退出
                return null;
            }
            PartStatus partStatus = uploadCheckPoint.getUploadStatus().get(partIndex);
            PartResult partResult = new PartResult(partIndex, partStatus.getOffset(), partStatus.getLength());
            try {
                PartUploadRequest request = new PartUploadRequest();
                request.setUploadId(uploadCheckPoint.getUploadId());
                request.setPartIndex(partIndex);
                request.setF(new File(uploadCheckPoint.getLocalFilePath()));
                request.setOffset(partStatus.getOffset());
                request.setLength(partStatus.getLength());
                // Each part request names the whole file plus an offset and length, so parts can
                // be read and sent independently and in any order.
                PartUploadResponse response = apiMultipartUpload(request);
                //上传Part成功
                partResult.setSuccess(true);
                partResult.setSPartCheckSum(response.getSPartCheckSum());

                if(uploadParams.getProgressListener() != null){
                    // Progress is reported per part only after the server accepts it, so a failed
                    // part adds no bytes.
                    uploadParams.getProgressListener().progressChange(partStatus.getLength());
                }

                //更新check point
                uploadCheckPoint.update(partIndex, partResult.getSPartCheckSum(), true);
                if (uploadParams.isEnableCheckPoint()) {
                    // Each success rewrites the checkpoint file; persist is synchronized, so
                    // parallel tasks do not interleave writes.
                    uploadCheckPoint.persist(uploadParams.getCheckPointFile());
                }
                return partResult;
            } catch (Exception e) {
                //上传Part失败
                partResult.setSuccess(false);
                partResult.setException(e);
                // Signals the other tasks and doUpload; the flag is transient, so it is not saved
                // and a resumed upload retries the part.
                uploadCheckPoint.setFailed(true);
                return partResult;
            }
        }
    }
}
