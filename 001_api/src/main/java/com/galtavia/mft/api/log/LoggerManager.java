/*
 * Hands out java.util.logging loggers that share one file handler, with folder and level taken
 * from TransferConfig. getLogger attaches the shared FileHandler, created lazily on first need,
 * and records each logger so that initLogger can later swap the handler through
 * refreshFileHandlers. The file is named after the current date, holds at most about 50K with a
 * single generation, and is appended to. LoggerFormatter writes each record as a bracketed time,
 * the level, the source class and method and the message, followed by the stack trace if one is
 * attached. All of this state is static and shared by every caller.
 */
package com.galtavia.mft.api.log;

import com.galtavia.mft.api.common.IConst;
import com.galtavia.mft.api.config.TransferConfig;
import com.galtavia.mft.api.util.DateUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LoggerManager {
    private static String logFilePath = "/tmp";// 日志文件路径
    /**
     * With only one file allowed, FileHandler starts that same file over empty once it passes this
     * size.
     */
    private static final int limit = 50 * 1024;// 门限值50K
    private static final int count = 1;// 个数为1
    private static boolean append = true;// 追加方式
    private static Level defaultLevel = Level.ALL;

    public static FileHandler fileHandler = null;
    public static ConsoleHandler consoleHandler = null;

    /**
     * 初始化日志配置
     */
    public static void initLogger() {
        // With no "log.path" logs go to /tmp, and with no "log.level" everything is logged; the
        // same holds for loggers handed out before the first call.
        logFilePath = TransferConfig.getConfig(IConst.CONFIG_LOG_DIR) == null ? "/tmp" : TransferConfig
                .getConfig(IConst.CONFIG_LOG_DIR);
        // Level.parse accepts a level name such as INFO or a number, and throws
        // IllegalArgumentException for anything else.
        defaultLevel = TransferConfig.getConfig(IConst.CONFIG_LOG_LEVEL) == null ? Level.ALL : Level
                .parse(TransferConfig.getConfig(IConst.CONFIG_LOG_LEVEL));
        // Later calls, and a first call made after a logger was handed out, rebuild the shared file
        // handler so a changed path or level reaches every logger already handed out.
        if (!bFirstTimeInit || fileHandler != null)
            refreshFileHandlers();
        bFirstTimeInit = false;
    }

    /**
     * Every logger handed out by getLogger, kept so that refreshFileHandlers can move each one to
     * a new handler.
     */
    static List<Logger> lstLoggers = new ArrayList<Logger>();
    static boolean bFirstTimeInit = true;

    public static void refreshFileHandlers() {
        if (fileHandler != null) {
            fileHandler.close();
            // The old handler is closed and detached from every recorded logger before the field
            // is cleared.
            for (int i = 0; i < lstLoggers.size(); i++)
                lstLoggers.get(i).removeHandler(fileHandler);
            // getFileHandler returns the cached handler while this field is set, so it must be
            // nulled to force a new file with the current path and level.
            fileHandler = null;
        }

        fileHandler = getFileHandler();

        // If the new handler could not be opened, no logger gets a file handler and each keeps
        // only its other handlers.
        for (int i = 0; fileHandler != null && i < lstLoggers.size(); i++)
            lstLoggers.get(i).addHandler(fileHandler);
    }

    public static Logger getLogger(String logName) {
        Logger logger = Logger.getLogger(logName);
        // With no file handler (the log folder cannot be written) the logger keeps only its
        // console output.
        FileHandler handler = getFileHandler();
        if (handler != null)
            logger.addHandler(handler);
        // Every call records the logger, even when Logger.getLogger returns an instance that was
        // already handed out.
        lstLoggers.add(logger);

        // The logger's own level is set only here; refreshFileHandlers changes only the level of
        // the handler it creates.
        logger.setLevel(defaultLevel);

        return logger;
    }

    /**
     * 根据日志配置生成一个日志Handler对象
     *
     * @return 用于日志输出的Handler
     */
    private static FileHandler getFileHandler() {
        if (fileHandler != null) {
            return fileHandler;
        }
        try {
            // On IOException the trace is printed and the field stays null, so callers receive
            // null and later calls try to open the file again.
            fileHandler = new FileHandler(getLogFilePath(), limit, count, append);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fileHandler != null) {
            fileHandler.setLevel(defaultLevel);
            fileHandler.setFormatter(new LoggerFormatter());
        }

        return fileHandler;
    }

    /**
     * 获取日志文件路径。如果配置中的日志文件路径不存在，则创建；日志文件路径必需存在才能加载文件Handler
     *
     * @return 日志文件路径
     */
    private static String getLogFilePath() {
        // 日志文件路径必需存在才能加载处理Handler
        File file = new File(logFilePath);
        // The result of mkdirs is not checked; if the folder still cannot be made, the FileHandler
        // constructor throws and no handler is created.
        if (!file.exists()) {
            file.mkdirs();
        }
        // For example, with the default folder the pattern is /tmp/mft_api_<current date>_%g, and
        // FileHandler replaces %g with generation 0.
        return new StringBuffer(logFilePath).append("/mft_api_")
                .append(DateUtils.getCurrentDateStr()).append("_%g").toString();
    }

    /**
     * 定义日志对象的输出格式
     */
    final static class LoggerFormatter extends Formatter {

        @Override
        public String format(LogRecord record) {
            // Produces "[time],LEVEL,Class.method message", then a line separator, then the
            // exception text if any.
            StringBuffer strOutput = new StringBuffer();

            strOutput.append("[");
            strOutput.append(getFormattedTime(record.getMillis(), "yyyy-MM-dd HH:mm:ss,SSS"));
            strOutput.append("],");
            strOutput.append(record.getLevel());
            strOutput.append(",");
            strOutput.append(record.getSourceClassName());
            strOutput.append(".");
            strOutput.append(record.getSourceMethodName());
            strOutput.append(" ");
            strOutput.append(record.getMessage());
            // 如果有异常(Throwable)打印异常信息
            Throwable throwAble = record.getThrown();
            // The separator is appended whether or not there is a throwable, so each record ends
            // its own line and any stack trace starts on the next.
            strOutput.append(IConst.LINE_SEPARATOR);
            if (throwAble != null) {
                strOutput.append(getThrowAbleMessage(throwAble));
            }

            return strOutput.toString();
        }

        /**
         * 获取格式化时间
         *
         * @param lngMillTimes
         *            时间(millisecond)
         * @param strTimeFormat
         *            时间格式（yy-MM-dd HH:mm:ss）
         * @return 格式化后的时间字符串
         */
        private String getFormattedTime(long lngMillTimes, String strTimeFormat) {
            Date lvDate = new Date();
            lvDate.setTime(lngMillTimes);
            // A new SimpleDateFormat is made on each call because that class keeps mutable state
            // and cannot be shared across threads.
            SimpleDateFormat lvFormat = new SimpleDateFormat(strTimeFormat, Locale.CHINA);
            return lvFormat.format(lvDate);
        }

        /**
         * 获取Throwable的报错信息
         *
         * @param throwAble
         * @return 异常报错信息
         */
        private String getThrowAbleMessage(Throwable throwAble) {
            // 错误堆栈信息
            String throwAbleInfo = "";
            StackTraceElement[] ste = throwAble.getStackTrace();
            if (ste != null) {
                StringBuffer sb = new StringBuffer();
                for (StackTraceElement stackTraceElement : ste) {
                    sb.append("        at ");
                    sb.append(stackTraceElement.toString());
                    sb.append(IConst.LINE_SEPARATOR);
                }
                // The throwable's own toString comes first, then one indented "at" line per frame.
                throwAbleInfo = throwAble.toString() + IConst.LINE_SEPARATOR + sb.toString();
            }
            return throwAbleInfo;
        }
    }

}
