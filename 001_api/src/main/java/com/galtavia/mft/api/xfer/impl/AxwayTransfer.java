/*
 * Adapts the generic TransferClient contract to an Axway transfer API for single-file work. upload
 * and download check the TransferObject, build a new AxwayTransferExecutor, let it pick an
 * executor for the shared axwayTransferApi, and return that executor's task id. status takes that
 * task id the same way. Batch transfers, listing, delete and rename all throw
 * ERR_XFER_UNSUPPORTED_OPT.
 */
package com.galtavia.mft.api.xfer.impl;

import com.galtavia.mft.api.common.MftUnitedApiErrorCode;
import com.galtavia.mft.api.common.RemoteFile;
import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.log.LoggerManager;
import com.galtavia.mft.api.util.CommonUtils;
import com.galtavia.mft.api.xfer.AxwayTransferApi;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.TransferObject;

import java.util.List;
import java.util.logging.Logger;

public class AxwayTransfer extends TransferClient {

    private static Logger logger = LoggerManager.getLogger(AxwayTransfer.class.getName());

    private AxwayTransferApi axwayTransferApi;

    /**
     * The API handle comes from AxwayTransferApiImpl.getInstance(), and any MftUnitedApiException
     * it raises aborts construction.
     */
    public AxwayTransfer() throws MftUnitedApiException {
        axwayTransferApi = AxwayTransferApiImpl.getInstance();
    }

    @Override
    public String upload(TransferObject transferObject) throws MftUnitedApiException {

        // check parameter
        if (transferObject == null) {
            logger.info("Upload error: No transferObjects to be upload.");
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_OBJ_NULL);
        }

        // An upload needs a remote directory, a local file name and a local directory; the remote
        // file name is not checked here.
        if (CommonUtils.isEmpty(transferObject.getRemoteDir())
                || CommonUtils.isEmpty(transferObject.getLocalFile())
                || CommonUtils.isEmpty(transferObject.getLocalDir())) {
            // The object's dump is logged before the throw so the missing fields can be seen.
            logger.info(transferObject.dump());
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_LIST_ADD, "upload", "RemoteDir, RemoteFile, LocalDir");

        }

        // exec
        AxwayTransferExecutor exec = new AxwayTransferExecutor();
        String taskId = null;
        try {
            // Each call builds its own executor, so nothing is held between calls apart from
            // axwayTransferApi.
            taskId = exec.getExecutor(axwayTransferApi).upload(transferObject);
        } catch (MftUnitedApiException e) {
            // Executor failures are rethrown as ERR_XFER_OPT tagged with the operation name,
            // keeping only the original message text.
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_OPT, "upload", e.getMessage());
        }

        return taskId;
    }

    @Override
    public String download(TransferObject transferObject) throws MftUnitedApiException {

        // check parameter
        if (transferObject == null) {
            logger.info("Upload error: No transferObjects to be download.");
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_OBJ_NULL);
        }

        // A blank local name defaults to the remote one, so remote "a.txt" with no local file
        // downloads as "a.txt". This changes the caller's object and runs before validation, so a
        // missing local file alone never fails.
        if (CommonUtils.isEmpty(transferObject.getLocalFile())) {
            transferObject.setLocalFile(transferObject.getRemoteFile());
        }

        // After that default, a download still needs a remote directory, a remote file name and a
        // local directory.
        if (CommonUtils.isEmpty(transferObject.getRemoteDir())
                || CommonUtils.isEmpty(transferObject.getRemoteFile())
                || CommonUtils.isEmpty(transferObject.getLocalDir())) {
            logger.info(transferObject.dump());
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_LIST_ADD, "download", "RemoteDir, RemoteFile, LocalDir");

        }

        // exec
        AxwayTransferExecutor exec = new AxwayTransferExecutor();
        String taskId = null;
        try {
            taskId = exec.getExecutor(axwayTransferApi).download(transferObject);
        } catch (MftUnitedApiException e) {
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_OPT, "download", e.getMessage());
        }

        return taskId;
    }

    @Override
    public String upload(List<TransferObject> transferObjectList)
            throws MftUnitedApiException {
        // Only single-object transfers are offered, so both list overloads always throw.
        throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_UNSUPPORTED_OPT);
    }

    @Override
    public String download(List<TransferObject> transferObjectList)
            throws MftUnitedApiException {
        throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_UNSUPPORTED_OPT);
    }

    @Override
    public String status(String taskId) throws MftUnitedApiException {
        // Unlike upload and download, status lets executor exceptions pass through unwrapped.
        if (taskId == null || taskId.equals("")) {
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_RT_PARAM_NULL, "taskId");
        }

        // exec status
        AxwayTransferExecutor exec = new AxwayTransferExecutor();
        return exec.getExecutor(axwayTransferApi).status(taskId);
    }

    @Override
    public List<RemoteFile> list(String remotePath) throws MftUnitedApiException {
        // Listing, delete and rename always throw whatever their arguments.
        throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_UNSUPPORTED_OPT);
    }

    @Override
    public void delete(String remotePath, String remoteFileName) throws MftUnitedApiException {
        throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_UNSUPPORTED_OPT);
    }

    @Override
    public void rename(String remotePath, String remoteFileName, String targetFileName) throws MftUnitedApiException {
        throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_UNSUPPORTED_OPT);

    }

}
