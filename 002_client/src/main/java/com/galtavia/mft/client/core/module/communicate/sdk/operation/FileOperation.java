/*
 * Moves single files between local disk and the server and deletes them there. Each method
 * validates its params with AssertUtil, builds a request object, calls an inherited api method and
 * turns the response into a result. Upload reads size, timestamp and an optional checksum from the
 * local file before sending it. Download streams the response body into a temporary file beside
 * the target, optionally compares a local checksum with the server's, and only then moves the
 * temporary file over the target; on a failed copy, checksum mismatch or failed move the temporary
 * file is removed and an MFTException is thrown.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation;

import com.galtavia.mft.client.core.module.communicate.sdk.auth.ISecurityTokenManager;
import com.galtavia.mft.client.core.module.communicate.sdk.config.MFTConfiguration;
import com.galtavia.mft.client.core.module.communicate.sdk.constant.Constant;
import com.galtavia.mft.client.core.module.communicate.sdk.exception.MFTException;
import com.galtavia.mft.client.core.module.communicate.sdk.http.request.HttpClient;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.DeleteFileRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.SimpleDownloadRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.SimpleUploadRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.DeleteFileResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.SimpleDownloadResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.SimpleUploadResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.params.DeleteFileParams;
import com.galtavia.mft.client.core.module.communicate.sdk.params.SimpleDownloadParams;
import com.galtavia.mft.client.core.module.communicate.sdk.params.SimpleUploadParams;
import com.galtavia.mft.client.core.module.communicate.sdk.result.DeleteFileResult;
import com.galtavia.mft.client.core.module.communicate.sdk.result.DownloadResult;
import com.galtavia.mft.client.core.module.communicate.sdk.result.UploadResult;
import com.galtavia.mft.client.core.module.communicate.sdk.utils.AssertUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.commons.lang3.StringUtils;

/**
 * 文件操作相关类
 *
 */
public class FileOperation extends BaseOperation {

    public FileOperation(MFTConfiguration mftConfiguration, HttpClient httpClient,
                         ISecurityTokenManager securityTokenManager) {
        super(mftConfiguration, httpClient, securityTokenManager);
    }

    /**
     * 删除文件
     *
     * @param deleteFileParams        删除文件相关参数
     * @return 文件删除操作信息，{@link DeleteFileResult}部分成员变量结果说明如下：
     *     success：     文件删除是否成功
     */
    public DeleteFileResult deleteFile(DeleteFileParams deleteFileParams) throws Exception {
        AssertUtil.assertParameterNotNull(deleteFileParams, "deleteFileParams");
        AssertUtil.assertValidPath(deleteFileParams.getServerDirectoryPath(), "serverDirectoryPath");
        DeleteFileRequest deleteFileRequest = new DeleteFileRequest();
        // The server location is a directory path plus a file name; only the path is validated,
        // and the name is sent as given.
        deleteFileRequest.setDstPath(deleteFileParams.getServerDirectoryPath());
        deleteFileRequest.setFileName(deleteFileParams.getFileName());


        DeleteFileResponse deleteFileResponse =
                apiDeleteFile(deleteFileRequest);


        DeleteFileResult deleteFileResult = new DeleteFileResult();
        deleteFileResult.setSuccess(deleteFileResponse.isSuccess());
        return deleteFileResult;
    }

    /**
     * 简单文件接口上传
     *
     * @param simpleUploadParams   客户端简单文件上传请求参数
     * @return 简单文件上传操作信息，{@link UploadResult}部分成员变量结果说明如下：
     *     uploadId：   上传操作对应的文件上传Id
     *     checkSum：   本地文件和服务端上文件检查和确认
     */
    public UploadResult simpleUpload(SimpleUploadParams simpleUploadParams) throws Exception {
        AssertUtil.assertParameterNotNull(simpleUploadParams, "simpleUploadParams");
        AssertUtil.assertValidPath(simpleUploadParams.getServerDirectoryPath(), "serverDirectoryPath");
        AssertUtil.assertValidPath(simpleUploadParams.getLocalFilePath(), "localFilePath");
        File localFile = new File(simpleUploadParams.getLocalFilePath());
        // isFile is false for a directory and for a path where nothing exists, so both are turned
        // away here, before any checksum or upload work.
        AssertUtil.check(localFile.isFile(), "localFilePath is not file path");
        // With checksums off, the request and the result both carry an empty string here rather
        // than null.
        String cCheckSum = "";
        if (simpleUploadParams.isEnableCheckSum()) {
            cCheckSum = checkSum(localFile);
        }
        SimpleUploadRequest simpleUploadRequest = new SimpleUploadRequest();
        // 设置本地文件路径和上传文件名称
        simpleUploadRequest.setSrcPath(simpleUploadParams.getLocalFilePath());
        // 设置上传文件服务器路径, 上传文件将保存到服务器的dstPath + fileName
        simpleUploadRequest.setDstPath(simpleUploadParams.getServerDirectoryPath());
        // The server-side name is taken from the local file, so /tmp/report.csv is stored as
        // report.csv under the server directory path.
        simpleUploadRequest.setFileName(localFile.getName());
        simpleUploadRequest.setSrcLastModifiedTime(localFile.lastModified());
        simpleUploadRequest.setFileSize(localFile.length());
        simpleUploadRequest.setCCheckSum(cCheckSum);
        // 设置是否进行检查和验证
        simpleUploadRequest.setEnableCheckSum(simpleUploadParams.isEnableCheckSum());
        simpleUploadRequest.setF(localFile);

        SimpleUploadResponse simpleUploadResponse =
                apiSimpleUpload(simpleUploadRequest);

        UploadResult uploadResult = new UploadResult();
        uploadResult.setUploadId(simpleUploadResponse.getUploadId());
        uploadResult.setSCheckSum(simpleUploadResponse.getSCheckSum());
        // The result pairs the server's checksum with the one computed here so the caller can
        // compare them; unlike simpleDownload, this method makes no comparison itself.
        uploadResult.setCCheckSum(cCheckSum);
        return uploadResult;
    }

    /**
     * 简单文件下载
     * 为防止在下载过程中异常问题的产生，SDK默认采用先下载到临时文件，下载成功后再将临时文件移动到原始文件问题
     *
     * @param simpleDownloadParams    客户端简单文件下载相关参数
     * @return 简单文件下载操作信息，{@link DownloadResult}部分成员变量结果说明如下：
     *     downloadId：   下载操作对应的文件下载Id
     *     checkSum：     服务端签名和客户端签名一致检查
     */
    public DownloadResult simpleDownload(final SimpleDownloadParams simpleDownloadParams) throws Exception {
        AssertUtil.assertParameterNotNull(simpleDownloadParams, "simpleDownloadParams");
        AssertUtil.assertValidPath(simpleDownloadParams.getServerDirectoryPath(), "serverDirectoryPath");
        AssertUtil.assertValidPath(simpleDownloadParams.getLocalDirectoryPath(), "localDirectoryPath");


        SimpleDownloadRequest simpleDownloadRequest = new SimpleDownloadRequest();
        // The final path joins directory and file name with the platform separator, e.g. directory
        // /data and file a.txt give /data/a.txt on Unix-like systems; the temporary path is that
        // plus Constant.DOWNLOAD_TEMP_FILE_SUFFIX.
        simpleDownloadRequest.setDstPath(
                simpleDownloadParams.getLocalDirectoryPath() + File.separator + simpleDownloadParams.getFileName());
        simpleDownloadRequest.setDstTempPath(simpleDownloadRequest.getDstPath() + Constant.DOWNLOAD_TEMP_FILE_SUFFIX);
        simpleDownloadRequest.setSrcPath(simpleDownloadParams.getServerDirectoryPath());
        simpleDownloadRequest.setFileName(simpleDownloadParams.getFileName());
        simpleDownloadRequest.setEnableCheckSum(simpleDownloadParams.isEnableCheckSum());

        // This call sits outside the try below, so if it throws, no temporary file has been opened
        // yet and there is nothing to remove.
        SimpleDownloadResponse simpleDownloadResponse =
                apiSimpleDownload(simpleDownloadRequest);

        try (InputStream input = simpleDownloadResponse.getInputStream();
             FileOutputStream out = new FileOutputStream(simpleDownloadRequest.getDstTempPath())) {
            // Bytes are copied in chunks of Constant.OUTPUT_BUFFER_SIZE; write uses byteRead
            // rather than the buffer length, so a short final read writes no stale bytes.
            byte[] buffer = new byte[Constant.OUTPUT_BUFFER_SIZE];
            int byteRead;
            while ((byteRead = input.read(buffer)) != -1) {
                out.write(buffer, 0, byteRead);
            }
        } catch (Exception e) {
            // Any failure while opening, reading or writing deletes the partial temporary file,
            // and the cause is rewrapped in MFTException.
            removeFile(simpleDownloadRequest.getDstTempPath());
            throw new MFTException(e);
        }

        // Both streams are closed by this point, so the checksum below reads the complete
        // temporary file.
        DownloadResult downloadResult = new DownloadResult();
        downloadResult.setDownloadId(simpleDownloadResponse.getDownloadId());
        downloadResult.setSCheckSum(simpleDownloadResponse.getSCheckSum());
        if (simpleDownloadRequest.isEnableCheckSum()) {
            // The checksum is taken from the temporary file because the move has not happened yet;
            // with checksums off, the result's client checksum is never set.
            downloadResult.setCCheckSum(checkSum(new File(simpleDownloadRequest.getDstTempPath())));
            // StringUtils.equals is null-safe: two null checksums count as equal, while a null
            // against a value counts as a mismatch.
            if (!StringUtils.equals(downloadResult.getCCheckSum(), downloadResult.getSCheckSum())) {
                removeFile(simpleDownloadRequest.getDstTempPath());
                throw new MFTException("checkSum invalid",
                        String.format("cCheckSum[%s] and sCheckSum[%s] inconsistent",
                                downloadResult.getCCheckSum(), downloadResult.getSCheckSum()));
            }
        }
        try {
            // REPLACE_EXISTING makes the download overwrite any file already at the target path
            // instead of failing.
            Files.move(Paths.get(simpleDownloadRequest.getDstTempPath()),
                    Paths.get(simpleDownloadRequest.getDstPath()), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // If the move fails, the temp file is removed so no Constant.DOWNLOAD_TEMP_FILE_SUFFIX file is left
            // behind.
            removeFile(simpleDownloadRequest.getDstTempPath());
            throw new MFTException(e);
        }
        return downloadResult;
    }
}
