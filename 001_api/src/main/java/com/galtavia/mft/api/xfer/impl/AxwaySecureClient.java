/*
 * Carries out uploads, downloads, job status queries, listings, deletes and renames against a
 * remote server. Each request becomes a script built by an AxwaySecureClientScriptGenerator and
 * run with ScriptExecutor. Every operation follows the same path: check its arguments, build a
 * command (TRANSFER for file operations, TRANSFER_ADM for status), run it, then read the captured
 * text output with RegexUtils patterns to decide the result. Upload and download return a job id
 * taken from that output, and status takes that id to report progress. The generator is the only
 * instance state and is created in init, which the constructor calls, so every operation can rely
 * on it.
 */
package com.galtavia.mft.api.xfer.impl;

import com.galtavia.mft.api.common.IConst;
import com.galtavia.mft.api.common.MftUnitedApiErrorCode;
import com.galtavia.mft.api.common.RemoteFile;
import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.log.LoggerManager;
import com.galtavia.mft.api.script.AxwaySecureClientScriptGenerator;
import com.galtavia.mft.api.script.impl.ScriptExecutor;
import com.galtavia.mft.api.util.CommonUtils;
import com.galtavia.mft.api.util.RegexUtils;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.TransferObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 描述：
 * Axway Secure Client实现类.
 */
public class AxwaySecureClient extends TransferClient {
    /** 脚本描述符：传送文件指令 */
    private AxwaySecureClientScriptGenerator scriptGenerator;

    /** 日志 */
    private static Logger logger = LoggerManager.getLogger(AxwaySecureClient.class.getName());
    
    /** 构造方法 */
    public AxwaySecureClient() throws MftUnitedApiException {
        // init declares MftUnitedApiException, so a failure there propagates out of construction
        // and no half-built client is returned.
        init();
    }

    /**
     * Replaces the generator that every operation below reads; calling init again on a live client
     * discards the previous generator.
     */
    public void init() throws MftUnitedApiException {
        // 实例化scriptGenerator
        scriptGenerator = new AxwaySecureClientScriptGenerator();

        logger.info("Axway SecureClient initialize successfully.");
    }
    
    /**
     * Every entry is checked before anything is built, so one incomplete entry fails the whole
     * batch and no script runs. On success the returned string is the job id parsed from the
     * executor output, which status accepts as its taskId.
     */
    @Override
    public String upload(List<TransferObject> uploadList) throws MftUnitedApiException {
        // 检验必要数据
        if (uploadList == null || uploadList.isEmpty()) {
            logger.warning(MftUnitedApiErrorCode.getErrorMessage(MftUnitedApiErrorCode.ERR_XFER_LIST_NULL));
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_LIST_NULL);
        }
        // An entry must have a non-empty RemoteDir, LocalFile and LocalDir; the failing entry's
        // dump is logged before the exception so it can be found.
        for (int i = 0; i < uploadList.size(); i++) {
            TransferObject transferObject = uploadList.get(i);
            if (CommonUtils.isEmpty(transferObject.getRemoteDir()) || 
                    CommonUtils.isEmpty(transferObject.getLocalFile()) || 
                    CommonUtils.isEmpty(transferObject.getLocalDir())) {
                logger.info(transferObject.dump());
                throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_LIST_ADD, "upload", "RemoteDir, RemoteFile, LocalDir");
            }
        }

        // 生成上传指令
        logger.log(Level.INFO, "[UPLOAD]Step 1: scriptGenerator Call getExecutableCommand");
        String cmd = null;
        try {
            // The upload script is created first and then wrapped into an executable command for
            // the TRANSFER tool; an IOException from either step becomes ERR_SC_SCRIPT_CREATE.
            cmd = scriptGenerator.getExecutableCommand(AxwaySecureClientScriptGenerator.TRANSFER, scriptGenerator.createUploadScript(uploadList));
        } catch (IOException e) {
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_SC_SCRIPT_CREATE);
        }
        logger.log(Level.INFO, "[UPLOAD]Step 1: Call End.");

        // 执行上传操作
        logger.log(Level.INFO, "[UPLOAD]Step 2: Call ScriptExecutor.execute.Cmd is:" + cmd);
        String executeResult = null;
        try {
            // Any exception from running the command, checked or unchecked, is rethrown as
            // ERR_SC_SCRIPT_EXEC carrying only its message.
            executeResult = ScriptExecutor.execute(new String[] { cmd });
        } catch (Exception e) {
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_SC_SCRIPT_EXEC, e.getMessage());
        }
        logger.log(Level.INFO, "[UPLOAD]Step 2: Result:\n" + executeResult);

        // 判定上传成功与否
        if (RegexUtils.matches(RegexUtils.RG_EXEC_SUCCESS, executeResult)) {
            // Success is judged only by RG_EXEC_SUCCESS matching the output; the job id is then
            // pulled from the same text with RG_JOB_ID.
            return RegexUtils.getMatchesMsg(RegexUtils.RG_JOB_ID, executeResult);
        } else {
            // Output without the success pattern is reported as a failed upload with an empty
            // detail.
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_OPT, "upload", "");
        }
    }

    /**
     * Unlike upload, download fills in a default and checks the local targets before any script is
     * built. The order is: default LocalFile, check required fields, refuse to overwrite, build
     * the script, run it, parse the job id.
     */
    @Override
    public String download(List<TransferObject> downloadList) throws MftUnitedApiException {
        
        // 检验必要数据
        if (downloadList == null || downloadList.isEmpty()) {
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_LIST_NULL);
        }

        for (int i = 0; i < downloadList.size(); i++) {
            TransferObject transferObject = downloadList.get(i);
            if (CommonUtils.isEmpty(transferObject.getLocalFile())) {
                // With no local name the remote name is reused, e.g. RemoteFile report.csv and an
                // empty LocalFile save as report.csv; this writes into the caller's
                // TransferObject, so the change stays visible after the call.
                transferObject.setLocalFile(transferObject.getRemoteFile());
            }
            // The check runs after the default, so an empty LocalFile alone never fails here;
            // RemoteDir, RemoteFile and LocalDir must be non-empty.
            if (CommonUtils.isEmpty(transferObject.getRemoteDir()) || 
                    CommonUtils.isEmpty(transferObject.getRemoteFile()) || 
                    CommonUtils.isEmpty(transferObject.getLocalDir())){
                logger.info(transferObject.dump());
                throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_LIST_ADD, "download", "RemoteDir, RemoteFile, LocalDir");
            }
        }
        
        logger.log(Level.INFO, "[DOWNLOAD]Step 1: Check LocalFiles And Cover Flag!");
        // 如果有不能覆盖的且同名文件存在
        for (TransferObject transferObject : downloadList) {
            // The local target joins LocalDir and LocalFile with IConst.FILE_SEPARATOR; File
            // resolves it against the working directory when LocalDir is relative.
            File targetFile = new File(transferObject.getLocalDir() + IConst.FILE_SEPARATOR + transferObject.getLocalFile());
            logger.log(Level.INFO, "\t\tCheck File:" + targetFile.getAbsolutePath() + " Cover:" + Boolean.toString(transferObject.isDownloadCover()));
            // This loop covers the whole list before any script is built, so one existing file
            // without the cover flag aborts the entire batch and nothing is downloaded.
            if (!transferObject.isDownloadCover() && targetFile.exists()) {
                // Backslashes in the reported path become forward slashes, so C:\in\a.txt is
                // reported as C:/in/a.txt.
                throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_FILE_EXISTS, targetFile.getAbsolutePath().replaceAll("\\\\", "/"));
            }
        }
        logger.log(Level.INFO, "[DOWNLOAD]Step 1: Check LocalFiles And Cover Flag End!");
        
        // 生成从Server端下载该文件指令
        logger.log(Level.INFO, "[DOWNLOAD]Step 2: scriptGenerator Call getExecutableCommand");
        String cmd = null;
        try {
            // Built and run the same way as upload, with the download script under the TRANSFER
            // command.
            cmd = scriptGenerator.getExecutableCommand(AxwaySecureClientScriptGenerator.TRANSFER, scriptGenerator.createDownloadScript(downloadList));
        } catch (IOException e) {
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_SC_SCRIPT_CREATE);
        }
        logger.log(Level.INFO, "[DOWNLOAD]Step 2: Call End.");

        // 执行下载操作
        logger.log(Level.INFO, "[DOWNLOAD]Step 3: Call ScriptExecutor.execute.Cmd is: " + cmd);
        String executeResult = null;
        try {
            executeResult = ScriptExecutor.execute(new String[] { cmd });
        } catch (Exception e) {
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_SC_SCRIPT_EXEC, e.getMessage());
        }
        logger.log(Level.INFO, "[DOWNLOAD]Step 3: Result: " + executeResult);

        // 判定下载成功与否
        if (RegexUtils.matches(RegexUtils.RG_EXEC_SUCCESS, executeResult)) {
            // The job id comes from RG_JOB_ID applied to the same output that matched
            // RG_EXEC_SUCCESS.
            String taskId = RegexUtils.getMatchesMsg(RegexUtils.RG_JOB_ID, executeResult);
            logger.log(Level.INFO, "Return Taskid: " + taskId);
            return taskId;
        } else {
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_OPT, "download", "");
        }
    }

    /**
     * Turns the tool's text report for one job into the status constants inherited from
     * TransferClient. The checks run in a fixed order: empty output, then a network error, then
     * the reported state. Output that has none of these raises an exception instead of returning a
     * status.
     */
    @Override
    public String status(String taskId) throws MftUnitedApiException {
        logger.log(Level.INFO, "TaskId: " + taskId);

        // 检验必要数据
        if ((taskId == null) || taskId.equals("")) {
            // A null or empty taskId is rejected before any command is built.
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_RT_PARAM_NULL, "taskId");
        }

        // 生成 查询 该作业状态指令
        logger.log(Level.INFO, "[STATUS]Step 1: scriptGenerator Call getExecutableCommand");
        // Status queries use the TRANSFER_ADM tool rather than TRANSFER.
        String cmd = scriptGenerator.getExecutableCommand(AxwaySecureClientScriptGenerator.TRANSFER_ADM, scriptGenerator.createStatusScript(taskId));
        logger.log(Level.INFO, "[STATUS]Step 1: Call End.");
        
        // 执行 查询 该作业状态
        logger.log(Level.INFO, "[STATUS]Step 2: Call ScriptExecutor.execute.Cmd is: " + cmd);
        String executeResult = null;
        try {
            executeResult = ScriptExecutor.execute(new String[] { cmd });
        } catch (Exception e) {
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_SC_SCRIPT_EXEC, e.getMessage());
        }
        logger.log(Level.INFO, "[STATUS]Step 2: Result:\n" + executeResult);

        String status = null;
        // executeResult返回为空
        if ((executeResult == null) || (executeResult.equals(""))) {
            // No output at all is read as the job being unknown to the tool, not as a failure.
            return STATUS_TASK_NOT_EXISTS;
        } else {
            // 网络不可达，返回连接错误。
            status = RegexUtils.getMatchesMsg(RegexUtils.RG_EXCP_NETWORK, executeResult, 2);
            // Non-empty text in capture group 2 of RG_EXCP_NETWORK means a network error; it is
            // checked before the state, so such output yields COMM_ERROR whatever state it also
            // reports.
            if ((status != null) && !status.equals("")) {
                logger.log(Level.INFO, "Return mid status:COMM_ERROR");
                return STATUS_COMM_ERROR;
            } else {
                // 建立连接发送状态，返回处理状态。
                String errorMessage = RegexUtils.getMatchesMsg(RegexUtils.RG_ERROR_MESSAGE, executeResult, 2);
                // Both the error message and the state come from capture group 2 of their
                // patterns. errorMessage may be empty; it decides between ENDED_ERROR and ERROR
                // for Interrupted and Aborted and is otherwise only logged.
                status = RegexUtils.getMatchesMsg(RegexUtils.RG_STATUS, executeResult, 2);

                logger.log(Level.INFO, "AxwaySecureClient return status: " + status);
                if ((status != null) && !status.equals("")) {
                    // States are compared with the enum constant names, so matching is exact and
                    // case-sensitive: Finished gives SUCCESS and Transferring gives PROCESSING.
                    if (AxwaySecureClientStatus.Finished.toString().equals(status)) {
                        status = STATUS_SUCCESS;
                    } else if (AxwaySecureClientStatus.Transferring.toString().equals(status)) {
                        logger.log(Level.INFO, "Return status: PROCESSING");
                        status = STATUS_PROCESSING;
                    } else if (AxwaySecureClientStatus.Interrupted.toString().equals(status)) {
                        // Interrupted会有两种错误：1.网络异常错误，连接为上一步的判定(N_UNREACHABLE)
                        // 2.文件异常错误，文件路径异常错误： HTTP/1.0 404 Not Found
                        if (RegexUtils.matches(RegexUtils.RG_EXCP_NOTFOUND, errorMessage)) {
                            // An error message matching RG_EXCP_NOTFOUND gives ENDED_ERROR and any
                            // other message gives ERROR; Aborted below splits the same way.
                            status = STATUS_ENDED_ERROR;
                        } else {
                            status = STATUS_ERROR;
                        }
                    } else if (AxwaySecureClientStatus.Aborted.toString().equals(status)) {
                        // 出现文件路径异常错误，用于判定。
                        logger.log(Level.WARNING, "Return status: ENDED_ERROR. " + errorMessage);
                        if (RegexUtils.matches(RegexUtils.RG_EXCP_NOTFOUND, errorMessage)) {
                            status = STATUS_ENDED_ERROR;
                        } else {
                            status = STATUS_ERROR;
                        }
                    } else if (AxwaySecureClientStatus.Canceled.toString().equals(status)) {
                        logger.log(Level.WARNING, "Return status: ENDED_ERROR. " + errorMessage);
                        // Canceled maps to ERROR whatever the error message says; the message is
                        // only logged.
                        status = STATUS_ERROR;
                    } else {
                        logger.log(Level.WARNING, "Return status: UNKNOWN. " + errorMessage);
                        // State text that names none of the five enum constants is returned as
                        // UNKNOWN rather than rejected.
                        status = STATUS_UNKNOWN;
                    }
                    return status;
                } else {
                    // The output carries neither a network error nor a state, so the query itself
                    // counts as failed; each CRLF is replaced by " $ " to keep the whole output on
                    // one log line.
                    logger.severe(
                        "Status query(Task id=" + taskId + ") report an error: " +
                        executeResult.replaceAll("\r\n", " \\$ "));
                    throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_OPT, "status", "Status returned is NULL.");
                }
            }
        }
    }

    /**
     * Lists a remote directory by running a list script and turning the output into RemoteFile
     * entries with RegexUtils.getFileList.
     */
    @Override
    public List<RemoteFile> list(String remotePath) throws MftUnitedApiException {
        logger.log(Level.INFO, "remotePath: " + remotePath);

        // 检验必要数据
        if ((remotePath == null) || remotePath.equals("")) {
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_RT_PARAM_NULL, "remotePath");
        }

        // 生成指令
        logger.log(Level.INFO, "[LIST]Step 1: scriptGenerator Call getExecutableCommand.");
        String cmd = null;
        try {
            cmd = scriptGenerator.getExecutableCommand(AxwaySecureClientScriptGenerator.TRANSFER, scriptGenerator.createListScript(remotePath));
        } catch (IOException e) {
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_SC_SCRIPT_CREATE);
        }
        logger.log(Level.INFO, "[LIST]Step 1: Call End.");

        // 执行生成文件列表操作
        logger.log(Level.INFO, "[LIST]Step 2:Call ScriptExecutor.execute.Cmd is: " + cmd);
        String executeResult = null;
        List<RemoteFile> fileList = null;
        try {
            executeResult = ScriptExecutor.execute(new String[] { cmd });
        } catch (Exception e) {
            // Here the executor failure also passes "list" to the exception as an extra argument.
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_SC_SCRIPT_EXEC, e.getMessage(), "list");
        }
        logger.log(Level.INFO, "[LIST]Step 2: Result:\n" + executeResult);

        // 判定文件列表成功与否
        if (RegexUtils.matches(RegexUtils.RG_EXEC_SUCCESS, executeResult)) {
            // The output is parsed only after RG_EXEC_SUCCESS matches; the size is logged next, so
            // getFileList must return a non-null list.
            fileList = RegexUtils.getFileList(executeResult);
            logger.log(Level.INFO, "Return fileList: " + fileList + ", list size:" + Integer.toString(fileList.size()));
            return fileList;
        } else {
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_OPT, "list", "");
        }
    }

	/**
	 * Deletes one remote file and returns nothing, so success means returning normally and every
	 * failure is an exception. remotePath and remoteFileName must both be non-empty before a
	 * script is built.
	 */
	@Override
	public void delete(String remotePath, String remoteFileName)
			throws MftUnitedApiException {
		logger.log(Level.INFO, "remotePath:" + remotePath + " remoteFileName:" + remoteFileName);
        // 检验必要数据
        if ((remotePath == null) || remotePath.equals("")) {
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_RT_PARAM_NULL, "remotePath");
        }
        if ((remoteFileName == null) || remoteFileName.equals("")) {
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_RT_PARAM_NULL, "remoteFileName");
        }

        // 生成删除文件脚本
        logger.log(Level.INFO, "[DELETE]Step 1: scriptGenerator Call getExecutableCommand.");
        String cmd = null;
        try {
            cmd = scriptGenerator.getExecutableCommand(AxwaySecureClientScriptGenerator.TRANSFER, scriptGenerator.createDeleteScript(remotePath, remoteFileName));
        } catch (IOException e) {
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_SC_SCRIPT_CREATE);
        }
        logger.log(Level.INFO, "[DELETE]Step 1 Call End.");

        // 执行删除文件操作
        logger.log(Level.INFO, "[DELETE]Step 2:Call ScriptExecutor.execute.Cmd is: " + cmd);
        String executeResult = null;
        try {
            executeResult = ScriptExecutor.execute(new String[] { cmd });
        } catch (Exception e) {
            // The full exception, with its stack trace, is logged before it is translated, because
            // the exception thrown next carries only a message.
            logger.log(Level.SEVERE, e.getMessage(), e);
            // 判定文件是否存在
            if (e.getMessage() != null && e.getMessage().indexOf(RegexUtils.RG_EXCP_DIR_NOT_EXISTS) > 0) {
				// The executor's message is searched for the directory-missing marker and then for
				// the file-missing marker, giving a message that names the missing path or file;
				// any other failure passes the raw message through.
				throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_OPT, "delete", "remotePath[" + remotePath + "] is not exists");
			} else if (e.getMessage() != null && e.getMessage().indexOf(RegexUtils.RG_EXCP_FILE_NOT_EXISTS) > 0) {
				throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_OPT, "delete", "remoteFileName[" + remoteFileName + "] is not exists");
			} else {
				throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_OPT, "delete", e.getMessage());
			}
        }
        logger.log(Level.INFO, "[DELETE]Step 2 Result:\n" + executeResult);

        // 判定成功与否
        if (RegexUtils.matches(RegexUtils.RG_DELETE, executeResult)) {
            // Success requires the output to match RG_DELETE; output that ran without an exception
            // but lacks the pattern still throws.
            logger.log(Level.INFO, "[DELETE] Return Normally.");
        } else {
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_OPT, "delete", "");
        }
		
	}
	
	/**
	 * Follows the same check, script, run and match steps as delete, with targetFileName as a
	 * third required argument; only remotePath and remoteFileName are logged.
	 */
	@Override
	public void rename(String remotePath, String remoteFileName,
			String targetFileName) throws MftUnitedApiException {
		logger.log(Level.INFO, "remotePath:" + remotePath + " remoteFileName:" + remoteFileName);
		// 检验必要数据
		if ((remotePath == null) || remotePath.equals("")) {
			throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_RT_PARAM_NULL, "remotePath");
		}
		if ((remoteFileName == null) || remoteFileName.equals("")) {
			throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_RT_PARAM_NULL, "remoteFileName");
		}
		if ((targetFileName == null) || targetFileName.equals("")) {
			throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_RT_PARAM_NULL, "targetFileName");
		}

		// 生成重命名文件脚本
		logger.log(Level.INFO, "[RENAME]Step 1: scriptGenerator Call getExecutableCommand.");
		String cmd = null;
		try {
			cmd = scriptGenerator.getExecutableCommand(AxwaySecureClientScriptGenerator.TRANSFER,
					scriptGenerator.createRenameScript(remotePath, remoteFileName, targetFileName));
		} catch (IOException e) {
			throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_SC_SCRIPT_CREATE);
		}
		logger.log(Level.INFO, "[RENAME]Step 1: Call End.");

		// 执行修改文件操作
		logger.log(Level.INFO, "[RENAME]Step 2:Call ScriptExecutor.execute.Cmd is: " + cmd);
		String executeResult = null;
		try {
			executeResult = ScriptExecutor.execute(new String[] { cmd });
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			// 判定文件是否存在
			if (e.getMessage() != null && e.getMessage().indexOf(RegexUtils.RG_EXCP_DIR_NOT_EXISTS) > 0) {
				// The same marker checks as delete pick the message; the directory check runs
				// first, so a message with both markers reports the path.
				throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_OPT, "rename", "remotePath[" + remotePath + "] is not exists");
			} else if (e.getMessage() != null && e.getMessage().indexOf(RegexUtils.RG_EXCP_FILE_NOT_EXISTS) > 0) {
				throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_OPT, "rename", "remoteFileName[" + remoteFileName + "] is not exists");
			} else {
				throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_OPT, "rename", e.getMessage());
			}
		}
		logger.log(Level.INFO, "[RENAME]Step 2: Result:\n" + executeResult);

		// 判定成功与否
		if (RegexUtils.matches(RegexUtils.RG_RENAME, executeResult)) {
			// Success is judged by RG_RENAME matching the output; otherwise a rename failure with
			// an empty detail is thrown.
			logger.log(Level.INFO, "[RENAME] Return Normally.");
		} else {
			throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_XFER_OPT, "rename", "");
		}
	}
}
