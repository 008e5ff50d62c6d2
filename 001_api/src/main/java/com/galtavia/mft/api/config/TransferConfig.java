/*
 * Holds the program's configuration in one static Properties object shared by all callers. Each
 * load variant fills it, either from the mft_config.properties class-path resource or from an
 * explicit file. It then resets four numeric transfer settings to defaults when they are missing
 * or out of range, and calls LoggerManager.initLogger last. getConfig and setConfig then read and
 * override single keys, so a load has to come first for the checked defaults to be present.
 */
package com.galtavia.mft.api.config;

import com.galtavia.mft.api.common.IConst;
import com.galtavia.mft.api.common.MftUnitedApiErrorCode;
import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.log.LoggerManager;
import com.galtavia.mft.api.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * <p>
 * Configuration
 * </p>
 * 
 */
public class TransferConfig {

    private static Properties properties = new Properties();

    /**
     * load configuration of the program
     * 
     * @throws MftUnitedApiException
     */
    public static void load() throws MftUnitedApiException {

        // A null class loader means the class came from the bootstrap loader, so the system class
        // loader is searched instead.
        ClassLoader classLoader = TransferConfig.class.getClassLoader();

        InputStream is = null;

        if (classLoader != null) {
            is = classLoader
                    .getResourceAsStream(IConst.CONFIG_FILE_NAME);
        } else {
            is = ClassLoader
                    .getSystemResourceAsStream(IConst.CONFIG_FILE_NAME);
        }

        // A missing resource is the only case that throws here; an IOException while reading is
        // printed, and loading goes on to the range checks.
        if (is == null) {
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_IO_LOAD_CONFIG);
        }
        try {
            properties.load(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        configItemsCheck();

        LoggerManager.initLogger();

    }

    /**
     * load configuration from config file which specified by the method "arg"
     * one argument
     * 
     * @param configFilePath
     *            路径+文件名
     * @throws MftUnitedApiException
     */
    public static void load(String configFilePath)
            throws MftUnitedApiException {

        if (configFilePath == null || configFilePath.equals("")) {
            throw new MftUnitedApiException(
                    MftUnitedApiErrorCode.ERR_RT_PARAM_NULL, "configFilePath");
        }
        
        try {
            // Unlike load(), which adds keys into the existing object, this replaces the whole
            // Properties object, so values set earlier through setConfig are dropped.
            properties = FileUtils.loadConfig(configFilePath);
        } catch (IOException e) {
            // A read failure is reported with the same code and parameter name as an empty or null
            // path.
            throw new MftUnitedApiException(
                    MftUnitedApiErrorCode.ERR_RT_PARAM_NULL, "configFilePath");
        }

        configItemsCheck();

        LoggerManager.initLogger();

    }

    /**
     * get a config item
     * 
     * @param key
     * @return
     */
    public static String getConfig(String key) {

        return properties.getProperty(key);

    }

    /**
     * set a config item
     * 
     * @param key
     * @param value
     */
    public static void setConfig(String key, String value) {

        // Changes only the in-memory value; nothing is written back to the file.
        properties.setProperty(key, value);

    }

    /**
     * check config item
     */
    private static void configItemsCheck() {

        String configRetry = getConfig(IConst.CONFIG_XFER_RETRY);
        String configRequestTimeout = getConfig(IConst.CONFIG_XFER_REQUEST_TIMEOUT);
        String configExecTimeout = getConfig(IConst.CONFIG_XFER_EXEC_TIMEOUT);
        String configStatusQueryTime = getConfig(IConst.CONFIG_STATUS_QUERY_TIME);

        // Each check tests for null first so Integer.parseInt never receives null. A present value
        // must be integer text, otherwise NumberFormatException propagates out of load.
        // Out-of-range values are replaced rather than clamped: a retry of 25 or 0 becomes 3.
        if (configRetry == null || Integer.parseInt(configRetry) < 1
                || Integer.parseInt(configRetry) > 20) {
            setConfig(IConst.CONFIG_XFER_RETRY,
                    String.valueOf(IConst.CONFIG_DEFALUT_VALUE_XFER_RETRY));
        }

        // Accepted inclusive ranges: request timeout 60–600 (default 60), exec timeout 60–86400
        // (default 43200), and status query time 15–100 (default 15). For example, a request
        // timeout of 30 becomes 60.
        if (configRequestTimeout == null
                || Integer.parseInt(configRequestTimeout) < 60
                || Integer.parseInt(configRequestTimeout) > 600) {
            setConfig(IConst.CONFIG_XFER_REQUEST_TIMEOUT, String
                    .valueOf(IConst.CONFIG_DEFALUT_VALUE_XFER_REQUEST_TIMEOUT));
        }

        if (configExecTimeout == null
                || Integer.parseInt(configExecTimeout) < 60
                || Integer.parseInt(configExecTimeout) > 86400) {
            setConfig(IConst.CONFIG_XFER_EXEC_TIMEOUT, String
                    .valueOf(IConst.CONFIG_DEFALUT_VALUE_XFER_EXEC_TIMEOUT));
        }

        if (configStatusQueryTime == null
                || Integer.parseInt(configStatusQueryTime) < 15
                || Integer.parseInt(configStatusQueryTime) > 100) {
            setConfig(IConst.CONFIG_STATUS_QUERY_TIME, String
                    .valueOf(IConst.CONFIG_DEFALUT_VALUE_STATUS_QUERY_TIME));
        }

    }

}
