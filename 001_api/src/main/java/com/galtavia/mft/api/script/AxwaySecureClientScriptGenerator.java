/*
 * Builds command scripts for an external transfer client called sclient, plus the command line
 * that runs it. The constructor reads the script folder, client folder and site alias from
 * TransferConfig, and makes sure the script folder exists, failing if it is unset. Each
 * create*Script method fills a ScriptBuilder with lines that open the site alias, issue the
 * operation and close. It writes the script to a new file and returns that file's path.
 * getExecutableCommand then forms the command line that runs such a file or an admin command;
 * createStatusScript returns inline text rather than a file.
 */
package com.galtavia.mft.api.script;

import com.galtavia.mft.api.common.IConst;
import com.galtavia.mft.api.common.MftUnitedApiErrorCode;
import com.galtavia.mft.api.config.TransferConfig;
import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.log.LoggerManager;
import com.galtavia.mft.api.xfer.TransferObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

public class AxwaySecureClientScriptGenerator {

    /**
     * Created when the class loads, so it picks up whatever file handler LoggerManager holds at
     * that moment.
     */
    private static Logger logger = LoggerManager.getLogger(AxwaySecureClientScriptGenerator.class
            .getName());

    private String scriptPath;
    private String siteAlias;
    private String sclientPath;

    public static final int TRANSFER = 1;
    public static final int TRANSFER_ADM = 2;
    /**
     * On Windows the client executables are run as sclient.cmd and sclientadm.cmd; elsewhere they
     * take no suffix.
     */
    private final static String SUFFIX = System.getProperty("os.name").matches(".*Windows.*") ? ".cmd" : "";

    public AxwaySecureClientScriptGenerator() throws MftUnitedApiException {
        // Only the script path is validated, in createScriptPath; the client path and the alias
        // are stored just as read, including null.
        setScriptPath(TransferConfig.getConfig(IConst.CONFIG_SC_SCRIPT_PATH));
        setSclientPath(TransferConfig.getConfig(IConst.CONFIG_SC_SCLIENT_PATH));
        setSiteAlias(TransferConfig.getConfig(IConst.CONFIG_SC_SITE_ALIAS));

        createScriptPath(scriptPath);
    }

    /**
     * @param scriptPath the scriptPath to set
     */
    public void setScriptPath(String scriptPath) {
        this.scriptPath = scriptPath;
    }

    /**
     * @return the scriptPath
     */
    public String getScriptPath() {
        // Adds a trailing separator if it is missing, e.g. "/opt/scripts" becomes "/opt/scripts/"
        // on Unix.
        return scriptPath.endsWith(File.separator) ? scriptPath : scriptPath + File.separator;
    }

    /**
     * @param siteAlias the siteAlias to set
     */
    public void setSiteAlias(String siteAlias) {
        this.siteAlias = siteAlias;
    }

    /**
     * @return the siteAlias
     */
    public String getSiteAlias() {
        return siteAlias;
    }

    /**
     * @param sclientPath the sclientPath to set
     */
    public void setSclientPath(String sclientPath) {
        // Normalised on set, e.g. "/opt/sc" becomes "/opt/sc/", so getExecutableCommand can append
        // the executable name directly.
        if (sclientPath != null && !sclientPath.endsWith(File.separator)) {
            sclientPath = sclientPath + File.separator;
        }
        this.sclientPath = sclientPath;
    }

    /**
     * @return the sclientPath
     */
    public String getSclientPath() {
        return sclientPath.endsWith(File.separator) ? sclientPath : sclientPath + File.separator;
    }

    private void createScriptPath(String scriptPath) throws MftUnitedApiException {
        // A null or empty path fails with ERR_RT_PARAM_NULL, naming the config key as its
        // parameter.
        if (scriptPath == null || scriptPath.equals("")) {
            logger.severe("Invalid scriptPath.");
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_RT_PARAM_NULL, IConst.CONFIG_SC_SCRIPT_PATH);
        }

        logger.info("scriptPath is " + scriptPath);
        File scriptDir = new File(scriptPath);
        if (!scriptDir.exists()) {
            logger.info("scriptDir not exist,now mkdir " + scriptPath + ".");
            // The mkdirs result is ignored; if the folder cannot be made, the later createFile
            // fails with an IOException.
            scriptDir.mkdirs();
        }
        this.scriptPath = scriptPath;
    }

    /**
     * E.g. with client folder "/opt/sc/" on Linux, TRANSFER with "/s/a_UPLOAD" gives
     * "/opt/sc/sclient script /s/a_UPLOAD"; any other flag gives "/opt/sc/sclientadm <params>".
     * params is appended unquoted.
     */
    public String getExecutableCommand(int flag, String params) {
        StringBuffer sb = new StringBuffer(getSclientPath());
        if (TRANSFER == flag) {
            sb.append("sclient");
            sb.append(SUFFIX);
            sb.append(" ");
            sb.append("script");
            sb.append(" ");
            sb.append(params);
        } else {
            sb.append("sclientadm");
            sb.append(SUFFIX);
            sb.append(" ");
            sb.append(params);
        }

        return sb.toString();
    }

    public String createUploadScript(List<TransferObject> transferObjectList)
            throws IOException {
        // All objects go into one job between newjob and jobsubmit; an empty list still produces a
        // job with no transfers.
        ScriptBuilder scriptBuilder = new ScriptBuilder(ScriptType.UPLOAD, getScriptPath());
        scriptBuilder.addCommandLine("open", getSiteAlias());
        scriptBuilder.addCommandLine("newjob");
        for (TransferObject transferObject : transferObjectList) {
            scriptBuilder.addCommandLine("lcd", transferObject.getLocalDir());
            // The remote folder is optional here; without a cd, the put uses whichever remote
            // folder is current at that point of the script.
            if (transferObject.getRemoteDir() != null)
                scriptBuilder.addCommandLine("cd", transferObject.getRemoteDir());
            // The client's put takes a remote folder as its second argument, so the file keeps
            // its local name in the folder that cd made current.
            scriptBuilder.addCommandLine("put", transferObject.getLocalFile());
        }
        scriptBuilder.addCommandLine("jobsubmit");
        scriptBuilder.addCommandLine("close");

        String scriptFilePath = scriptBuilder.createFile();
        logger.info("Generate Script is :\n" + scriptBuilder.toString());
        return scriptFilePath;
    }

    public String createDownloadScript(List<TransferObject> transferObjectList)
            throws IOException {
        ScriptBuilder scriptBuilder = new ScriptBuilder(ScriptType.DOWNLOAD, getScriptPath());
        scriptBuilder.addCommandLine("open", getSiteAlias());
        scriptBuilder.addCommandLine("newjob");
        for (TransferObject transferObject : transferObjectList) {
            scriptBuilder.addCommandLine("lcd", transferObject.getLocalDir());
            scriptBuilder.addCommandLine("cd", transferObject.getRemoteDir());
            // The existence check uses the local file name and runs while the script is generated,
            // not when it is executed.
            File targetFile = new File(transferObject.getLocalDir() + IConst.FILE_SEPARATOR
                    + transferObject.getLocalFile());
            if (transferObject.isDownloadCover() && targetFile.exists())
                scriptBuilder.addCommandLine("ldelete", transferObject.getLocalFile());
            // The client's get takes a local folder as its second argument, so the file keeps
            // its remote name in the folder that lcd made current.
            scriptBuilder.addCommandLine("get", transferObject.getRemoteFile());
        }
        scriptBuilder.addCommandLine("jobsubmit");
        scriptBuilder.addCommandLine("close");

        String scriptFilePath = scriptBuilder.createFile();
        logger.info("Generate Script is :\n" + scriptBuilder.toString());
        return scriptFilePath;
    }

    public String createListScript(String remotePath) throws IOException {
        ScriptBuilder scriptBuilder = new ScriptBuilder(ScriptType.LIST, getScriptPath());
        scriptBuilder.addCommandLine("open", getSiteAlias());
        // With no path, the list is taken of whatever folder the open command leaves current.
        if (null != remotePath && !"".equals(remotePath)) {
            scriptBuilder.addCommandLine("cd", remotePath);
        }
        scriptBuilder.addCommandLine("list");
        scriptBuilder.addCommandLine("close");

        String scriptFilePath = scriptBuilder.createFile();
        logger.info("Generate Script is :\n" + scriptBuilder.toString());
        return scriptFilePath;
    }

    public String createDeleteScript(String remotePath, String remoteFileName) throws IOException {
        ScriptBuilder scriptBuilder = new ScriptBuilder(ScriptType.DELETE, getScriptPath());
        scriptBuilder.addCommandLine("open", getSiteAlias());
        // Unlike list and rename, the cd is written unconditionally.
        scriptBuilder.addCommandLine("cd", remotePath);

        scriptBuilder.addCommandLine("delete", remoteFileName);

        scriptBuilder.addCommandLine("close");

        String scriptFilePath = scriptBuilder.createFile();
        logger.info("Generate Script is :\n" + scriptBuilder.toString());
        return scriptFilePath;
    }

    public String createRenameScript(String remotePath, String remoteFileName,
            String targetFileName) throws IOException {
        ScriptBuilder scriptBuilder = new ScriptBuilder(ScriptType.RENAME, getScriptPath());
        scriptBuilder.addCommandLine("open", getSiteAlias());

        if (null != remotePath && !"".equals(remotePath)) {
            scriptBuilder.addCommandLine("cd", remotePath);
        }

        // The rename line carries two arguments, the current remote name and then the new one.
        scriptBuilder.addCommandLine("rename", remoteFileName, targetFileName);

        scriptBuilder.addCommandLine("close");

        String scriptFilePath = scriptBuilder.createFile();
        logger.info("Generate Script is :\n" + scriptBuilder.toString());
        return scriptFilePath;
    }

    /**
     * No file is written; e.g. task id "42" yields the text "displayjob -id 42".
     */
    public String createStatusScript(String taskId) {
        StringBuffer sb = new StringBuffer("displayjob -id");
        sb.append(" ");
        sb.append(taskId);

        logger.info("Generate Script is :\n" + sb.toString());
        return sb.toString();
    }
}
