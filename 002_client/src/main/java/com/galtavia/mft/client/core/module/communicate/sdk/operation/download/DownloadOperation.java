/*
 * Downloads one server file in parts into a local temp file, optionally resuming from a serialized
 * DownloadCheckPoint. download fills in a default checkpoint path and calls doDownload, which
 * loads or creates the checkpoint; a new one is set up by initDownload from the server's download
 * id, size and checksum. multipartDownload then runs a Task on a fixed thread pool for each part
 * not yet completed. Each Task writes its bytes at the part's offset in the shared temp file and
 * records itself in the shared checkpoint. completeDownload runs last: it verifies the whole-file
 * checksum, moves the temp file into place and notifies the server.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.download;

import com.alibaba.fastjson.JSON;
import com.galtavia.mft.client.core.module.communicate.sdk.auth.ISecurityTokenManager;
import com.galtavia.mft.client.core.module.communicate.sdk.config.MFTConfiguration;
import com.galtavia.mft.client.core.module.communicate.sdk.constant.Constant;
import com.galtavia.mft.client.core.module.communicate.sdk.exception.MFTException;
import com.galtavia.mft.client.core.module.communicate.sdk.http.request.HttpClient;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.BaseOperation;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.multipart.PartResult;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.multipart.PartStatus;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.CompleteDownloadRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.InitDownloadRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.PartDownloadRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.InitDownloadResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.PartDownloadResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.params.DownloadParams;
import com.galtavia.mft.client.core.module.communicate.sdk.result.DownloadResult;
import com.galtavia.mft.client.core.module.communicate.sdk.utils.AssertUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DownloadOperation extends BaseOperation {

    private static final Logger log = LogManager.getLogger(DownloadOperation.class);


    public DownloadOperation(MFTConfiguration mftConfiguration,
                             HttpClient client,
                             ISecurityTokenManager securityTokenManager) {
        super(mftConfiguration, client, securityTokenManager);
    }

    public DownloadResult download(DownloadParams downloadParams) throws Exception {
        AssertUtil.assertParameterNotNull(downloadParams, "downloadParams");
        AssertUtil.assertValidPath(downloadParams.getLocalDirectoryPath(), "localPath");
        AssertUtil.assertValidPath(downloadParams.getServerDirectoryPath(), "serverDirectoryPath");

        // The default checkpoint path is the target file path plus DEFAULT_SUFFIX. For example,
        // directory /data and file a.txt give /data/a.txt.dcp.
        if (downloadParams.isEnableCheckPoint()
                && (downloadParams.getCheckPointFile() == null || downloadParams.getCheckPointFile().isEmpty())) {
            downloadParams.setCheckPointFile(
                    Paths.get(downloadParams.getLocalDirectoryPath(),
                            downloadParams.getFileName()).toString()
                            + DownloadCheckPoint.DEFAULT_SUFFIX
            );
        }

        try {
            return doDownload(downloadParams);
        } catch (MFTException e) {
            // On a 400 status the checkpoint file is removed, so the next attempt starts over
            // through initDownload. Other failures keep it so that the download can resume.
            if (e.getStatusCode() == 400) {
                removeFile(downloadParams.getCheckPointFile());
            }
            throw e;
        }
    }

    private DownloadResult doDownload(DownloadParams downloadParams) throws Exception {
        DownloadCheckPoint downloadCheckPoint = null;
        if (downloadParams.isEnableCheckPoint()) {
            try {
               // Any load failure, such as a missing or unreadable file, deletes the checkpoint
               // and leaves the variable null, so a fresh checkpoint is created below.
               downloadCheckPoint = DownloadCheckPoint.load(downloadParams.getCheckPointFile());
            } catch (Exception e) {
                removeFile(downloadParams.getCheckPointFile());
            }

            if (downloadCheckPoint == null) {
                downloadCheckPoint = DownloadCheckPoint.create();
                initDownload(downloadParams, downloadCheckPoint);

            } else if (!downloadCheckPoint.isValid()) {
                removeFile(downloadParams.getCheckPointFile());
                if(log.isDebugEnabled()){
                    log.debug("downloadCheckPoint is invalid, remove this uploadCheckPoint");
                }
                downloadCheckPoint = DownloadCheckPoint.create();
                initDownload(downloadParams, downloadCheckPoint);
            } else {
                if(log.isDebugEnabled()){
                    log.debug("recovery success downloadCheckPoint = {}",JSON.toJSONString(downloadCheckPoint));
                }
            }


        } else {
            downloadCheckPoint = DownloadCheckPoint.create();
            initDownload(downloadParams, downloadCheckPoint);
        }


        downloadParams.getTask().setFileSize(downloadCheckPoint.getFileSize());

        if(log.isDebugEnabled()){
            log.debug("download part start");
        }
        List<PartResult> partResults = multipartDownload(downloadParams, downloadCheckPoint);
        // After a failure, the first exception in list order is rethrown. That order puts parts
        // already completed from the checkpoint first, then tasks in submission order. Null
        // results, from tasks skipped once failed was set, are passed over.
        if (downloadCheckPoint.isFailed()) {
            for (int i=0;i<partResults.size();i++){
                PartResult partResult = partResults.get(i);
                if(partResult != null && partResult.getException() != null){
                    throw partResult.getException();
                }
            }
        } else if (downloadParams.getTask().isFinalStatus()) {
            // With no failure but a final task status, tasks may have returned null without
            // writing their part, so completion is refused.
            throw new MFTException("task is " + downloadParams.getTask().getStatusString());
        }
        if(log.isDebugEnabled()){
            log.debug("download part end");
        }


        DownloadResult downloadResult = completeDownload(downloadParams, downloadCheckPoint);
        // The checkpoint is deleted only after completeDownload succeeds. A checksum mismatch or
        // failed move leaves it for another attempt.
        removeFile(downloadParams.getCheckPointFile());
        return downloadResult;
    }


    private void initDownload(DownloadParams downloadParams, DownloadCheckPoint downloadCheckPoint) throws Exception {
        downloadCheckPoint.setEnableCheckSum(downloadParams.isEnableCheckSum());
        // The temp file sits beside the destination as fileName plus DOWNLOAD_TEMP_FILE_SUFFIX.
        // Parts are written there and it is renamed only at completion.
        downloadCheckPoint.setLocalFileTempPath(
                Paths.get(downloadParams.getLocalDirectoryPath(),
                        downloadParams.getFileName() + Constant.DOWNLOAD_TEMP_FILE_SUFFIX).toString());
        downloadCheckPoint.setLocalFileDstPath(
                Paths.get(downloadParams.getLocalDirectoryPath(),
                        downloadParams.getFileName()).toString());

        InitDownloadRequest request = new InitDownloadRequest();
        request.setDstPath(downloadCheckPoint.getLocalFileDstPath());
        request.setDstTempPath(downloadCheckPoint.getLocalFileTempPath());
        request.setSrcPath(downloadParams.getServerDirectoryPath());
        request.setFileName(downloadParams.getFileName());
        request.setEnableCheckPoint(downloadParams.isEnableCheckPoint());
        request.setEnableCheckSum(downloadParams.isEnableCheckSum());
        request.setPartSize(downloadParams.getPartSize());
        InitDownloadResponse response = apiInitMultipartDownload(request);

        downloadCheckPoint.setDownloadId(response.getDownloadId());
        downloadCheckPoint.setFileSize(response.getFileSize());
        downloadCheckPoint.setSCheckSum(response.getSCheckSum());
        // Task looks each part up with get(partIndex), so the list built here must hold every part
        // at the position equal to its partIndex.
        downloadCheckPoint.setDownloadStatus(
                splitFile(downloadCheckPoint.getFileSize(), downloadParams.getPartSize()));
        if (downloadParams.isEnableCheckPoint()) {
            // The checkpoint is saved before the temp file is created. If the process stops in
            // between, the next run's isValid rejects it and initialises again.
            downloadCheckPoint.persist(downloadParams.getCheckPointFile());
        }
        File f = new File(downloadCheckPoint.getLocalFileTempPath());
        if (!f.isFile()) {
            // An empty file is enough here: each part later seeks to its own offset, and
            // RandomAccessFile extends the file as parts arrive out of order.
            f.createNewFile();
        }
        if(log.isDebugEnabled()){
            log.debug("init download success downloadId = {} InitDownloadRequest = {} InitDownloadResponse = {}",
                    response.getDownloadId(), JSON.toJSONString(request),JSON.toJSONString(response));
        }
    }

    private List<PartResult> multipartDownload(DownloadParams downloadParams,
                                                     DownloadCheckPoint downloadCheckPoint)
            throws InterruptedException, ExecutionException {
        List<PartResult> taskResults = new ArrayList<PartResult>();
        // newFixedThreadPool throws IllegalArgumentException when workerNum is zero or negative.
        ExecutorService pool = Executors.newFixedThreadPool(downloadParams.getWorkerNum());
        List<Future<PartResult>> futures = new ArrayList<Future<PartResult>>();

        long completedLength = 0L;
        // Completed parts are not fetched again; their lengths are summed and reported to the
        // listener once. For example, two completed parts of 1048576 bytes give one
        // progressChange(2097152).
        for (PartStatus partStatus : downloadCheckPoint.getDownloadStatus()) {
            if (partStatus.isCompleted()) {
                taskResults.add(new PartResult(true,
                        partStatus.getPartIndex(),
                        partStatus.getOffset(),
                        partStatus.getLength(),
                        partStatus.getSPartCheckSum()));
                completedLength += partStatus.getLength();
                continue;
            }
            futures.add(pool.submit(new Task(partStatus.getPartIndex(), downloadParams, downloadCheckPoint)));
        }
        if (completedLength > 0 && log.isDebugEnabled()) {
            log.debug("load download checkpoint finish completed length = {} bytes", completedLength);
        }

        if (downloadParams.getProgressListener() != null && completedLength > 0) {
            downloadParams.getProgressListener().progressChange(completedLength);
        }

        pool.shutdown();
        // shutdown and then awaitTermination wait until every submitted Task has returned, so the
        // get calls below do not block. Task.call catches Exception itself, so a failed part comes
        // back as a result carrying its exception, or as null if it was skipped.
        pool.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);

        for (Future<PartResult> future : futures) {
            taskResults.add(future.get());
        }

        return taskResults;
    }


    private DownloadResult completeDownload(DownloadParams downloadParams,
                                            DownloadCheckPoint downloadCheckPoint) throws Exception {
        String cCheckSum = null;

        // The checksum covers the whole temp file and is compared null-safely with the server
        // value. A mismatch throws before the file is moved, leaving the temp file in place.
        if (downloadCheckPoint.isEnableCheckSum()) {
            cCheckSum = checkSum(new File(downloadCheckPoint.getLocalFileTempPath()));
            if (!StringUtils.equals(cCheckSum, downloadCheckPoint.getSCheckSum())) {
                throw new MFTException("checkSum invalid",
                        "cCheckSum and sCheckSum inconsistent");
            }
        }

        // With rename on and the destination present, numbered names are tried from 1. If a.txt
        // and (1)a.txt both exist, the temp file becomes (2)a.txt and the returned result does not
        // include that name.
        if (Files.exists(Paths.get(downloadCheckPoint.getLocalFileDstPath()))
                && downloadParams.isRename()) {
            // find the first free "(n)fileName" in the local directory
            int count = 1;
            String fileName = downloadParams.getFileName();
            String localDir = downloadParams.getLocalDirectoryPath();
            while (true) {
                String path = localDir + File.separator + String.format("(%d)%s", count, fileName);
                if (!Files.exists(Paths.get(path))) {
                    Files.move(Paths.get(downloadCheckPoint.getLocalFileTempPath()), Paths.get(path),
                            StandardCopyOption.REPLACE_EXISTING);
                    break;
                }
                count++;
            }
        } else {
            // Without rename, REPLACE_EXISTING overwrites any file already at the destination.
            Files.move(Paths.get(downloadCheckPoint.getLocalFileTempPath()),
                    Paths.get(downloadCheckPoint.getLocalFileDstPath()),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        CompleteDownloadRequest request = new CompleteDownloadRequest();
        request.setDownloadId(downloadCheckPoint.getDownloadId());
        if (downloadCheckPoint.isEnableCheckSum()) {
            request.setCCheckSum(cCheckSum);
        }

        // The server is told of completion only after the local move. It receives the client
        // checksum only when checksums are enabled.
        apiCompleteMultipartDownload(request);

        DownloadResult result = new DownloadResult();
        result.setDownloadId(downloadCheckPoint.getDownloadId());
        result.setCCheckSum(cCheckSum);
        result.setSCheckSum(downloadCheckPoint.getSCheckSum());

        return result;
    }




    /**
     * Downloads one part and records it in the checkpoint shared by all Tasks. It always returns
     * rather than throws, so multipartDownload can collect every outcome.
     */
    private class Task implements Callable<PartResult> {

        private int partIndex;
        private DownloadParams downloadParams;
        private DownloadCheckPoint downloadCheckPoint;



        public Task(int partIndex,
                    DownloadParams downloadParams,
                    DownloadCheckPoint downloadCheckPoint) {
            super();

            this.partIndex = partIndex;
            this.downloadParams = downloadParams;
            this.downloadCheckPoint = downloadCheckPoint;
        }

        @Override
        public PartResult call() {
            // Returning null here lets tasks still queued after a failure or a final task status
            // end without sending a request.
            if (downloadCheckPoint.isFailed() || downloadParams.getTask().isFinalStatus()) {
                return null;
            }

            PartStatus partStatus = downloadCheckPoint.getDownloadStatus().get(partIndex);
            PartResult partResult =
                    new PartResult(partIndex, partStatus.getOffset(), partStatus.getLength());
            try {
                PartDownloadRequest request = new PartDownloadRequest();
                request.setDownloadId(downloadCheckPoint.getDownloadId());
                request.setPartIndex(this.partIndex);
                PartDownloadResponse response = apiMultipartDownload(request);
                long totalBytes = 0;
                try (InputStream in = response.getInputStream();
                     RandomAccessFile file = new RandomAccessFile(downloadCheckPoint.getLocalFileTempPath(), "rw")) {
                    // The stream is copied sequentially from the part's offset, so parts written
                    // concurrently through separate file handles touch disjoint byte ranges.
                    file.seek(partStatus.getOffset());
                    int len;
                    byte[] buf = new byte[Constant.OUTPUT_BUFFER_SIZE];
                    while ((len = in.read(buf)) != -1) {
                        file.write(buf, 0, len);
                        totalBytes += len;
                    }
                }

                // A short or long part throws here. Its bytes stay in the temp file, but the part
                // is never marked completed, so a resumed download fetches it again.
                if (totalBytes != partStatus.getLength()) {
                    throw new MFTException("invalid partSize",
                            String.format("server return partSize %d (expected %d)",
                                    totalBytes, partStatus.getLength()));
                }

                partResult.setSuccess(true);
                partResult.setSPartCheckSum(response.getPartSCheckSum());

                if (downloadParams.getProgressListener() != null) {
                    downloadParams.getProgressListener().progressChange(partStatus.getLength());
                }

                // The part is marked completed and the checkpoint saved right after each success,
                // so a later crash loses at most the parts still in flight.
                downloadCheckPoint.update(this.partIndex, partResult.getSPartCheckSum(), true);
                if (downloadParams.isEnableCheckPoint()) {
                    downloadCheckPoint.persist(downloadParams.getCheckPointFile());
                }

            } catch (Exception e) {
                partResult.setSuccess(false);
                partResult.setException(e);
                // Setting failed makes every Task that has not started yet return null, and makes
                // doDownload rethrow this exception.
                downloadCheckPoint.setFailed(true);
            }
            return partResult;
        }
    }

}
