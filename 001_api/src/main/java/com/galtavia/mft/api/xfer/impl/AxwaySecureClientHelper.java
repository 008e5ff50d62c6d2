/*
 * Keeps the sclient scheduler running by calling sclientadm.cmd through ScriptExecutor to query,
 * stop and start it. Before each restart it writes a state into context.scheduler.properties in
 * the configured property directory, then restarts and queries again, for up to three attempts.
 * Both paths are read from TransferConfig on every use, so configuration changes apply to the next
 * call. The two public methods differ only in whether a scheduler already found running is left
 * alone or restarted anyway.
 */
package com.galtavia.mft.api.xfer.impl;

import com.galtavia.mft.api.common.IConst;
import com.galtavia.mft.api.config.TransferConfig;
import com.galtavia.mft.api.log.LoggerManager;
import com.galtavia.mft.api.script.impl.ScriptExecutor;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 描述：
 * Axway Secure Client帮助类.
 * <p>
 * 检查sclient调度器状态并在需要时重启。
 */
public class AxwaySecureClientHelper {

    /** 日志 */
    private static Logger logger = LoggerManager.getLogger(AxwaySecureClientHelper.class.getName());

    /**
     * Limits the stop/start attempts in both public methods; each attempt costs two status queries
     * in forceSchedulerRestart and one in makeSureSchedulerIsRunning.
     */
    private static final int RESTART_RETRY_TIMES = 3;

    /**
     * Written by getSclientPath on every call rather than read from here.
     */
    private String sclientPath = "";

    private String sclientPropPath = "";

    /**
     * Appends the platform separator when it is missing so command names can be joined directly,
     * e.g. C:\sc becomes C:\sc\ on Windows and then C:\sc\sclientadm.cmd.
     */
    private String getSclientPath() {
        this.sclientPath = TransferConfig.getConfig(IConst.CONFIG_SC_SCLIENT_PATH);
        if (!this.sclientPath.endsWith(File.separator)) {
            this.sclientPath += File.separator;
        }
        return this.sclientPath;
    }

    private String getSclientPropPath() {
        this.sclientPropPath = TransferConfig.getConfig(IConst.CONFIG_SC_SCLIENT_PROPPATH);
        if (!this.sclientPropPath.endsWith(File.separator)) {
            this.sclientPropPath += File.separator;
        }
        return this.sclientPropPath;
    }

    /**
     * Close failures are logged and swallowed, so a failing close of the input stream cannot stop
     * the output stream from being closed.
     */
    private void safeClose(Closeable c, String fileName) {
        try {
            if (c != null)
                c.close();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Close File" + fileName, e);
            e.printStackTrace();
        }
    }

    /**
     * Rewrites only the State key, as Started or Stopped, and keeps every other loaded property.
     * Returns false, with both streams closed, on any exception.
     */
    private boolean setSchedulerStatusInPropertyFile(boolean isrunning) {
        String propFilePathName = getSclientPropPath() + "context.scheduler.properties";
        Properties props = new Properties();
        InputStream fis = null;
        OutputStream fos = null;
        try {
            File file = new File(propFilePathName);// 属性文件Properties
            fis = new FileInputStream(file);
            // 从输入流中读取属性值列表（键和对）
            props.load(fis);
            // The file is fully loaded before this stream opens, because FileOutputStream
            // truncates the file as it opens.
            fos = new FileOutputStream(propFilePathName);
            props.setProperty("State", (isrunning ? "Started" : "Stopped"));
            props.store(fos, null);
        } catch (Exception e) {
            logger.log(Level.WARNING, "File" + propFilePathName, e);
            e.printStackTrace();
            return false;
        } finally {
            safeClose(fis, propFilePathName);
            safeClose(fos, propFilePathName);
        }
        return true;
    }

    /**
     * A failed command, or output holding neither marker, counts as not running, and callers
     * respond to not running with a restart.
     */
    private boolean isSchedulerRunning() {
        String executeResult = "";
        try {
            executeResult = ScriptExecutor.execute(new String[] { getSclientPath() + "sclientadm.cmd schedulerstatus" });
        } catch (Exception e) {
            logger.log(Level.WARNING, "sclientadm.cmd schedulerstatus", e);
            return false;
        }

        // The running marker is checked first, so output holding both markers counts as running.
        if (executeResult.indexOf(IConst.SCHEDULER_IS_RUNNING) >= 0) {
            logger.info("sclientadm.cmd schedulerstatus result Running.");
            return true;
        } else if (executeResult.indexOf(IConst.SCHEDULER_NOT_RUNNING) >= 0) {
            logger.info("sclientadm.cmd schedulerstatus result Not Running.");
            return false;
        }
        return false;
    }

    /**
     * Restarts even a running scheduler, recording its current state in the property file first;
     * returns true as soon as a query after a restart reports running, and false after three
     * attempts.
     */
    public boolean forceSchedulerRestart() {
        for (int i = 0; i < RESTART_RETRY_TIMES; i++) {
            boolean isrunning = isSchedulerRunning();
            setSchedulerStatusInPropertyFile(isrunning);
            restartScheduler();
            isrunning = isSchedulerRunning();
            if (isrunning)
                return true;
        }
        return false;
    }

    /**
     * Returns at once when the scheduler already runs; the loop is reached only with isrunning
     * false, so each attempt writes State=Stopped before restarting.
     */
    public boolean makeSureSchedulerIsRunning() {
        boolean isrunning = isSchedulerRunning();
        if (isrunning)
            return true;

        for (int i = 0; i < RESTART_RETRY_TIMES; i++) {
            setSchedulerStatusInPropertyFile(isrunning);
            restartScheduler();
            isrunning = isSchedulerRunning();
            if (isrunning)
                return true;
        }
        return false;
    }

    /**
     * Stops and then starts the scheduler; if the stop command throws, the start is not attempted
     * and false is returned.
     */
    private boolean restartScheduler() {

        try {
            ScriptExecutor.execute(new String[] { getSclientPath() + "sclientadm.cmd schedulerstop" });
        } catch (Exception e) {
            logger.log(Level.WARNING, "sclientadm.cmd schedulerstatus", e);
            return false;
        }
        try {
            ScriptExecutor.execute(new String[] { getSclientPath() + "sclientadm.cmd schedulerstart" });
        } catch (Exception e) {
            logger.log(Level.WARNING, "sclientadm.cmd schedulerstatus", e);
            return false;
        }
        return true;
    }
}
