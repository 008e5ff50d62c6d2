/*
 * Runs file uploads, downloads and status lookups through three JPI monitor sessions, one for each
 * kind of call, held by a lazily created single instance. Construction does three things in order:
 * it copies settings from TransferConfig into static fields, makes the receive directory and an
 * empty placeholder file, and connects the three monitors; any failure comes out as
 * MftUnitedApiException. upload and download each submit a JPITransferRequest tagged with a new
 * upper-case UUID and return that id as the task id. download skips the request when the file is
 * already under the receive path. status maps the first record found for a task id to a
 * TransferClient status string.
 */
package com.galtavia.mft.api.xfer.impl;

import axway.xfb.jpi.JPIDetailedTransfer;
import axway.xfb.jpi.JPILogFilter;
import axway.xfb.jpi.JPIMonitor;
import axway.xfb.jpi.JPIMonitorException;
import axway.xfb.jpi.JPIProxyProfile;
import axway.xfb.jpi.JPIRequestException;
import axway.xfb.jpi.JPITransfer;
import axway.xfb.jpi.JPITransferFilter;
import axway.xfb.jpi.JPITransferRequest;

import com.galtavia.mft.api.common.IConst;
import com.galtavia.mft.api.common.MftUnitedApiErrorCode;
import com.galtavia.mft.api.config.TransferConfig;
import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.log.LoggerManager;
import com.galtavia.mft.api.util.CommonUtils;
import com.galtavia.mft.api.util.FileUtils;
import com.galtavia.mft.api.xfer.AxwayTransferApi;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.TransferObject;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Axway文件传输实现类，提供一个传输请求。
 */
public class AxwayTransferApiImpl implements AxwayTransferApi {
    private static Logger logger = LoggerManager.getLogger(AxwayTransferApiImpl.class.getName());

    /**
     * Count from the most recent validate() call on any monitor or filter built here; each builder
     * overwrites it and only logs it.
     */
    private static int errors = 0;
    /**
     * Monitor connection settings, filled by loadConfig and passed unchanged to every
     * createJPIMonitor and connectJPIMonitor call.
     */
    private static String monitorHost;
    private static String monitorPort;
    private static String monitorUser;
    private static String monitorGroup;
    private static String monitorPwd;
    /**
     * Profile name given to all three monitors; it is fixed here rather than read from
     * configuration.
     */
    private static String monitorProfile = "Pel";
    private static boolean isMonitorSecured = false;

    /**
     * Base URL set on each monitor through setBaseURL; like the profile, it does not come from
     * TransferConfig.
     */
    private static String certBaseURL = "/home/appuser/CFT2.7.1/Transfer_CFT/runtime/conf/pki/";

    /**
     * Passed as the last argument of connect; nothing in this class sets it to true.
     */
    private static boolean trace = false;
    /**
     * Name of the empty file createTmpFile puts under transferPath; every download request names
     * it as its local item, so it must exist before a download is sent.
     */
    private static final String TMP_FILE = "FOR_DOWNLOAD_DO_NOT_DELETE!";
    private static String transferPath;
    private static String partner;
    private static String appliPut;
    private static String appliGet;
    private static String receivePath;

    /**
     * Each stays null until initConnection connects it, and is set back to null when its connect
     * fails.
     */
    private static JPIMonitor jpiMonitorUpload;
    private static JPIMonitor jpiMonitorDownload;
    private static JPIMonitor jpiMonitorStatus;

    private static AxwayTransferApi axwayTransferApi;

    /**
     * Synchronized so only one instance is built; if the constructor throws, the field stays null
     * and the next call retries the whole init.
     */
    public static synchronized AxwayTransferApi getInstance() throws MftUnitedApiException {
        if (axwayTransferApi == null) {
            axwayTransferApi = new AxwayTransferApiImpl();
        }
        return axwayTransferApi;
    }

    private AxwayTransferApiImpl() throws MftUnitedApiException {
        this.init();
    }

    /** 加载配置 */
    private void loadConfig() {
        // Values are read once, when the single instance is built; later changes to TransferConfig
        // are not picked up.
        monitorHost = TransferConfig.getConfig(IConst.CONFIG_TRANSFER_MONITOR_HOST);
        monitorPort = TransferConfig.getConfig(IConst.CONFIG_TRANSFER_MONITOR_PORT);
        monitorUser = TransferConfig.getConfig(IConst.CONFIG_TRANSFER_MONITOR_USER);
        monitorGroup = TransferConfig.getConfig(IConst.CONFIG_TRANSFER_MONITOR_GROUP);
        monitorPwd = TransferConfig.getConfig(IConst.CONFIG_TRANSFER_MONITOR_PWD);

        transferPath = TransferConfig.getConfig(IConst.CONFIG_TRANSFER_PATH);
        partner = TransferConfig.getConfig(IConst.CONFIG_TRANSFER_PARTNER);
        appliPut = TransferConfig.getConfig(IConst.CONFIG_TRANSFER_APPLI_PUT);
        appliGet = TransferConfig.getConfig(IConst.CONFIG_TRANSFER_APPLI_GET);
        receivePath = TransferConfig.getConfig(IConst.CONFIG_TRANSFER_RECEIVE_PATH);
    }

    /** 建立临时目录和空文件 */
    private void createTmpFile() throws MftUnitedApiException {
        // Download looks for files already delivered under receivePath, so the directory is made
        // before any download call.
        FileUtils.createDir(receivePath);

        try {
            FileUtils.createEmptyFile(transferPath, TMP_FILE);
        } catch (IOException e) {
            // Turning the IOException into ERR_XFER_INIT makes construction fail, so no instance
            // exists without the placeholder file.
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_INIT);
        }
    }

    /** 初始化连接 */
    private synchronized void initConnection() throws MftUnitedApiException {
        logger.log(Level.INFO, "init Connection.");
        logger.log(Level.INFO, "monitorHost: " + monitorHost);
        logger.log(Level.INFO, "monitorPort: " + monitorPort);
        logger.log(Level.INFO, "monitorUser: " + monitorUser);
        logger.log(Level.INFO, "monitorGroup: " + monitorGroup);
        // The password itself is never written to the log.
        logger.log(Level.INFO, "monitorPwd: ******");
        logger.log(Level.INFO, "transferPath: " + transferPath);
        logger.log(Level.INFO, "partner: " + partner);
        logger.log(Level.INFO, "appliPut: " + appliPut);

        // Each monitor is created and connected only while its field is null, so repeated calls
        // keep the sessions that already exist; a monitor that fails to connect is not kept.
        if (jpiMonitorUpload == null) {
            logger.log(Level.INFO, "init a upload jpi connection.");
            jpiMonitorUpload =
                    createJPIMonitor(monitorHost, monitorPort, monitorProfile, null, isMonitorSecured,
                            certBaseURL);
            // If createJPIMonitor throws on validation errors, the throw comes before this line
            // and the field keeps its old null value.
            boolean isConnect = connectJPIMonitor(jpiMonitorUpload, monitorUser, monitorGroup, monitorPwd);
            if (!isConnect) {
                jpiMonitorUpload = null;
                throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_TIMEOUT);
            }
        }

        if (jpiMonitorDownload == null) {
            logger.log(Level.INFO, "init a download jpi connection.");
            jpiMonitorDownload =
                    createJPIMonitor(monitorHost, monitorPort, monitorProfile, null, isMonitorSecured,
                            certBaseURL);
            boolean isConnect = connectJPIMonitor(jpiMonitorDownload, monitorUser, monitorGroup, monitorPwd);
            if (!isConnect) {
                jpiMonitorDownload = null;
                throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_TIMEOUT);
            }
        }

        if (jpiMonitorStatus == null) {
            logger.log(Level.INFO, "init a status jpi connection.");
            jpiMonitorStatus =
                    createJPIMonitor(monitorHost, monitorPort, monitorProfile, null, isMonitorSecured,
                            certBaseURL);
            boolean isConnect = connectJPIMonitor(jpiMonitorStatus, monitorUser, monitorGroup, monitorPwd);
            if (!isConnect) {
                jpiMonitorStatus = null;
                throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_TIMEOUT);
            }
        }
    }

    /** 初始化，加载配置，建立临时目录和文件，初始化连接。 */
    private void init() throws MftUnitedApiException {
        // The order matters: createTmpFile and initConnection both read the static fields that
        // loadConfig fills.
        this.loadConfig();
        this.createTmpFile();
        this.initConnection();
    }

    /** 文件上传，向CFT系统发起上送文件请求。 */
    @Override
    public synchronized String upload(TransferObject transferObject) throws MftUnitedApiException {
        JPIMonitor jpi = getJpiMonitorUpload();

        logger.info("Begin to launch upload request...");
        logger.info(">> Create transfer request");
        // The same id is written as PK_CFT_IDA in the request, and the caller later passes it to
        // status.
        String taskId = UUID.randomUUID().toString().toUpperCase();
        JPITransferRequest jpiTransferRequest = createUploadJPITransferRequest(taskId, transferObject);
        try {
            jpi.createNewTransfer(jpiTransferRequest);
        } catch (JPIRequestException exp) {
            // A rejected request is thrown as ERR_TRANSFER_EXEC. On success, the returned id only
            // means the request was accepted; completion has to be checked through status.
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_TRANSFER_EXEC, exp.getMessage());
        }
        return taskId;
    }

    /**
     * 文件下载，如果在本地已存在，则直接将其移动到下载目标目录，不需发起传输请求，taskId返回999999999。
     * 如果本地文件不存在，则从CFT系统下载文件。
     */
    @Override
    public synchronized String download(TransferObject transferObject) throws MftUnitedApiException {

        JPIMonitor jpi = getJpiMonitorDownload();
        String taskId = null;

        // For example, localDir "/data/in" and localFile "a.txt" give /data/in/a.txt when the
        // separator is "/".
        File targetFile =
                new File(transferObject.getLocalDir() + IConst.FILE_SEPARATOR + transferObject.getLocalFile());
        boolean isTargetFileExists = targetFile.exists();

        // With downloadCover false, an existing target stops the call. With it true, the old
        // target is removed only on the move path below; on the request path it is left as it is.
        if (!transferObject.isDownloadCover() && isTargetFileExists) {
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_FILE_EXISTS,
                    targetFile.getAbsolutePath());
        }

        /** 移动在本地已存在的文件到下载目录 */
        File xferFile =
                new File(receivePath + IConst.FILE_SEPARATOR + transferObject.getRemoteDir()
                        + IConst.FILE_SEPARATOR + transferObject.getRemoteFile());
        if (xferFile.exists()) {
            if (isTargetFileExists) {
                // The existing target is deleted first because File.renameTo does not replace an
                // existing file on every platform.
                targetFile.delete();
            }
            // If the rename fails, the delivered file stays under receivePath, though the old
            // target may already have been deleted.
            if (!xferFile.renameTo(targetFile)) {
                throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_TRANSFER_EXEC, "cannot move " + xferFile.getPath() + " to " + targetFile.getPath());
            }
            // No request is sent in this case; status answers success for this fixed id without
            // querying a monitor.
            taskId = IConst.SUCCESS_TASK;
        } else {

            logger.info("Begin to launch download request...");
            logger.info(">> Create transfer request");
            taskId = UUID.randomUUID().toString().toUpperCase();
            JPITransferRequest xfer = createDownloadJPITransferRequest(taskId, transferObject);
            try {
                // The request asks for the remote file; the new id comes back for later status
                // calls.
                jpi.createNewTransfer(xfer);
            } catch (JPIRequestException exp) {
                throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_TRANSFER_EXEC, exp.getMessage());
            }
        }
        return taskId;
    }

    /**
     * 文件交易状态查询，如果taskId是999999999，返回SUCCESS，说明没有发起传输请求。否则根据taskId查询CFT系统中文件交易状态
     * 
     * @param taskId 传输流水号
     * @return 返回交易状态: PROCESSING 处理中;SUCCESS 交易成功;ERROR 交易失败;ENDED_ERROR 结束但未确认;
     *         UNKNOWN 未知状态;TASK_NOT_EXISTS 任务不存在;COMM_ERROR 通讯失败
     */
    @Override
    public synchronized String status(String taskId) throws MftUnitedApiException {
        // Handled before any monitor call, so this id works even without a status session.
        if (IConst.SUCCESS_TASK.equals(taskId)) {
            return TransferClient.STATUS_SUCCESS;
        }

        JPIMonitor jpi = getJpiMonitorStatus();

        logger.info("Status query: " + taskId);
        logger.info(">> Create JPITransferFilter");
        // Filter validation errors throw MftUnitedApiException out of status, not a status string.
        JPITransferFilter tf = createJPITransferFilter(taskId);

        logger.info(">> Select transfers");
        Vector transfers;
        JPITransfer t = null;

        try {
            // A failed query is returned as STATUS_COMM_ERROR and not thrown, so callers can poll
            // again.
            transfers = jpi.getTransferRecords(tf);
        } catch (JPIRequestException exp) {
            logger.info(exp.getMessage());
            return TransferClient.STATUS_COMM_ERROR;
        }
        // Only the first matching record is examined.
        if (transfers.isEmpty()) {
            return TransferClient.STATUS_TASK_NOT_EXISTS;
        } else {
            // Only the first record is examined; any others that match the same id are ignored.
            t = ((JPITransfer) transfers.get(0));
        }

        logger.info(">> Display details for each selected transfer");
        String result = TransferClient.STATUS_SUCCESS;
        try {
            JPIDetailedTransfer dt = jpi.getDetailedTransfer(t);

            System.out.println(dt.getParameter(JPIDetailedTransfer.PK_COMMON_STATE));

            logger.info("id = " + dt.getParameter(JPIDetailedTransfer.PK_COMMON_LOCAL_ID) + " state = "
                    + dt.getParameter(JPIDetailedTransfer.PK_COMMON_STATE));
            logger.info(dt.toString());

            String state = dt.getParameter(JPIDetailedTransfer.PK_COMMON_STATE);
            AxwayTransferStatus ats = null;
            try {
                // Enum valueOf is exact and case-sensitive; an unknown name throws
                // IllegalArgumentException and a null state throws NullPointerException, and both
                // give STATUS_UNKNOWN.
                ats = AxwayTransferStatus.valueOf(state);
            } catch (Exception e) {
                logger.info(e.getMessage());
                return TransferClient.STATUS_UNKNOWN;
            }
            // For example, state "COMMITTED" gives SUCCESS, "ENDED" gives PROCESSING,
            // "ENDED_NACKED" gives ENDED_ERROR and "ABORTED" gives ERROR.
            switch (ats) {
                case ENDED:
                case READY:
                case PROCESSING:
                case AVAILABLE:
                case FROZEN:
                    result = TransferClient.STATUS_PROCESSING;
                    break;
                case ENDED_NACKED:
                    result = TransferClient.STATUS_ENDED_ERROR;
                    break;
                case ACKED:
                case COMMITTED:
                    result = TransferClient.STATUS_SUCCESS;
                    break;
                case CANCELED:
                case ABORTED:
                    result = TransferClient.STATUS_ERROR;
                    break;
                // Any other constant of the enum also gives ERROR.
                default:
                    result = TransferClient.STATUS_ERROR;
            }

        } catch (JPIRequestException exp) {
            logger.info(exp.getMessage());
            // A failed detail fetch is reported the same way as a failed record query.
            result = TransferClient.STATUS_COMM_ERROR;
        }
        return result;
    }


    /**
     * Strips at most one leading and one trailing separator, then turns the path into a single
     * name. For example, with separator "/", path "/a/b/" and file "f" give "a",
     * TMP_DIR_SEPARATOR, "b", TMP_FILE_DIR_SEPARATOR, "f". replaceAll reads the separator as a
     * regular expression, and a null path throws NullPointerException.
     */
    public String getFileNameInTmpDir(String path, String fileName) {
        StringBuffer sb = new StringBuffer();
        if (path.startsWith(IConst.FILE_SEPARATOR)) {
            path = path.substring(1);
        }
        if (path.endsWith(IConst.FILE_SEPARATOR)) {
            path = path.substring(0, path.length() - 1);
        }
        sb.append(path.replaceAll(IConst.FILE_SEPARATOR, IConst.TMP_DIR_SEPARATOR));
        sb.append(IConst.TMP_FILE_DIR_SEPARATOR).append(fileName);
        return sb.toString();
    }

    /*******************************************************************************
     * * 创建JPI调用的监管器
     */
    @SuppressWarnings("unchecked")
    private static JPIMonitor createJPIMonitor(String host, String port, String monitorProfile,
            JPIProxyProfile proxyProfile, boolean secured, String baseURL) throws MftUnitedApiException {
        // Builds the monitor without connecting it; displayErrors throws when validate reports
        // errors, so a badly set monitor is never returned.
        JPIMonitor m = new JPIMonitor();

        // 初始化
        m.setHost(host);
        m.setPort(port);
        m.setProfile(monitorProfile);
        m.setProxyProfile(proxyProfile);
        m.setSecured(secured);
        m.setBaseURL(baseURL);

        // 校验
        errors = m.validate();

        logger.info("Monitor creation : " + errors + " errors");
        displayErrors(m.getErrorStrings());
        return m;
    }

    /**
     * Failures come back as false instead of being thrown; initConnection turns false into
     * ERR_XFER_TIMEOUT.
     */
    private static boolean connectJPIMonitor(JPIMonitor m, String user, String group, String pwd) {

        // 创建会话
        try {
            logger.info("Connecting monitor : " + m.getHost() + ":" + m.getPort() + "...");
            m.connect(user, group, pwd, 1, trace);
            logger.info("JPIMonitor connect OK");
            return true;
        } catch (JPIMonitorException exp) {
            logger.info(exp.getMessage());
            return false;
        }
    }

    /**
     * Failures are only logged, so the caller never sees a disconnect error.
     */
    private static void disconnectJPIMonitor(JPIMonitor m) {
        // 关闭会话
        try {
            logger.info("Disconnecting monitor : " + m.getHost() + ":" + m.getPort() + "...");
            m.disconnect();
            logger.info("OK");
        } catch (JPIMonitorException exp) {
            logger.info(exp.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private static JPITransferFilter createJPITransferFilter(String taskId) throws MftUnitedApiException {
        // The numeric parameter keys and values are used as they stand; the task id is the only
        // value that comes from the caller.
        JPITransferFilter f = new JPITransferFilter();

        // 初始化
        f.setParameter(131, taskId);
        f.setParameter(100, "BOTTOM");
        f.setParameter(102, "TRUE");
        f.setParameter(103, "TRUE");
        f.setParameter(104, "TRUE");
        f.setParameter(105, "TRUE");
        f.setParameter(106, "TRUE");
        f.setParameter(107, "TRUE");
        f.setParameter(108, "TRUE");
        f.setParameter(109, "TRUE");
        f.setParameter(113, "SEND");

        // 校验
        errors = f.validate();

        logger.info("Filter creation : " + errors + " errors");
        displayErrors(f.getErrorStrings());

        return f;
    }

    /**
     * Built and validated the same way as the transfer filter, so validation errors throw through
     * displayErrors.
     */
    private static JPILogFilter createJPILogFilter() throws MftUnitedApiException {
        JPILogFilter f = new JPILogFilter();

        // 初始化
        f.setParameter(201, "10");
        f.setParameter(200, "BOTTOM");
        f.setParameter(202, "TRUE");
        f.setParameter(204, "TRUE");
        f.setParameter(203, "TRUE");

        // 校验
        errors = f.validate();

        logger.info("Filter creation : " + errors + " errors");
        displayErrors(f.getErrorStrings());

        return f;
    }

    @SuppressWarnings("unchecked")
    private static JPITransferRequest createUploadJPITransferRequest(String taskId,
            TransferObject transferObject) {
        // The remote directory is sent in the free message, and the local item is the full local
        // path localDir/localFile.
        JPITransferRequest tr = new JPITransferRequest();

        tr.setParameter(JPITransferRequest.PK_COMMON_REMOTE_APPLI, partner);
        tr.setParameter(JPITransferRequest.PK_COMMON_PRIORITY, "128");
        tr.setParameter(JPITransferRequest.PK_COMMON_FLOW, appliPut);
        tr.setParameter(JPITransferRequest.PK_COMMON_STATE, "READY");
        tr.setParameter(JPITransferRequest.PK_COMMON_DIRECTION, "SEND");
        tr.setParameter(JPITransferRequest.PK_CFT_IDA, taskId);

        // 仅在指定了远端文件名时设置
        if (!CommonUtils.isEmpty(transferObject.getRemoteFile())) {
            tr.setParameter(JPITransferRequest.PK_CFT_NFNAME, transferObject.getRemoteFile());
        }
        tr.setParameter(JPITransferRequest.PK_CFT_FREE_MSG, transferObject.getRemoteDir());
        tr.setParameter(JPITransferRequest.PK_COMMON_LOCAL_ITEM, transferObject.getLocalDir()
                + IConst.FILE_SEPARATOR + transferObject.getLocalFile());

        return tr;
    }

    @SuppressWarnings("unchecked")
    private static JPITransferRequest createDownloadJPITransferRequest(String taskId,
            TransferObject transferObject) {
        // Has the same common settings as the upload request, but uses the flow appliGet instead
        // of appliPut.
        JPITransferRequest tr = new JPITransferRequest();

        tr.setParameter(JPITransferRequest.PK_COMMON_REMOTE_APPLI, partner);
        tr.setParameter(JPITransferRequest.PK_COMMON_PRIORITY, "128");
        tr.setParameter(JPITransferRequest.PK_COMMON_FLOW, appliGet);
        tr.setParameter(JPITransferRequest.PK_COMMON_STATE, "READY");
        tr.setParameter(JPITransferRequest.PK_COMMON_DIRECTION, "SEND");
        tr.setParameter(JPITransferRequest.PK_CFT_IDA, taskId);
        // Builds "remoteDir/remoteFile|localDir/localFile"; for example,
        // "rpt/b.dat|/data/in/a.txt" with separator "/".
        StringBuffer sb = new StringBuffer();
        sb.append(transferObject.getRemoteDir());
        sb.append(IConst.FILE_SEPARATOR);
        sb.append(transferObject.getRemoteFile());
        sb.append("|");
        sb.append(transferObject.getLocalDir());
        sb.append(IConst.FILE_SEPARATOR);
        sb.append(transferObject.getLocalFile());

        tr.setParameter(JPITransferRequest.PK_CFT_FREE_MSG, sb.toString());

        // Names the placeholder file made at construction instead of a real file to send.
        tr.setParameter(JPITransferRequest.PK_COMMON_LOCAL_ITEM, transferPath + IConst.FILE_SEPARATOR
                + TMP_FILE);

        return tr;
    }

    /*******************************************************************************
     * * 显示所有的错误信息
     */
    private static void displayErrors(Vector errorMessages) throws MftUnitedApiException {
        // Each message is logged first, then the whole list is thrown in one exception; an empty
        // vector returns normally.
        for (int i = 0; i < errorMessages.size(); i++) {
            logger.info(":: Error :: " + errorMessages.elementAt(i));
        }

        if (errorMessages.size() != 0) {
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_TRANSFER_EXEC, errorMessages.toString());
        }
    }

    /**
     * Returns the shared static field, which is null before the instance exists and after a failed
     * connect.
     */
    public static JPIMonitor getJpiMonitorUpload() {
        return jpiMonitorUpload;
    }

    public static JPIMonitor getJpiMonitorDownload() {
        return jpiMonitorDownload;
    }

    public static JPIMonitor getJpiMonitorStatus() {
        return jpiMonitorStatus;
    }
}
