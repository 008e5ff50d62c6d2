/*
 * Pulls values out of a transfer tool's text output with regular expressions. getMatchesMsg and
 * matches first replace each line separator with " $ ", so output spread over several lines
 * becomes one line and patterns such as RG_STATUS and RG_ERROR_MESSAGE can use " \$ " to mark
 * where one line ends and the next begins. getFileList works line by line instead: it drops
 * connection chatter and turns each remaining listing line into a RemoteFile typed DIR or FILE.
 */
package com.galtavia.mft.api.util;

import com.galtavia.mft.api.common.RemoteFile;
import com.galtavia.mft.api.log.LoggerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则表达式处理
 *
 */
public class RegexUtils {

    /** 运行日志 **/
    private static Logger logger = LoggerManager.getLogger(RegexUtils.class.getName());

    /** 执行成功正则，包含open...Close... **/
    public static final String RG_EXEC_SUCCESS = "(.*)open(.*)Connected(.*)Close(.*)Disconnected(.*)";

    /** 作业ID正则表达式 **/
    public static final String RG_JOB_ID = "Job submitted: (.*?) \\$";

    /** 重命令工具处理结果， 正则表达式 **/
    public static final String RG_RENAME = "(.*)File renamed(.*)";

    /** 删除工具处理结果, 正则表达式 **/
    public static final String RG_DELETE = "(.*)File deleted(.*)";

    /** 换行 **/
    public static final String RG_LINE = System.getProperty("line.separator");

    /** 目录列表预处理正则表达式 **/
    public static final String RG_LIST_FILTER = "^Checking(.*)|^open(.*)|^Connected(.*)|^chdir(.*)|^Directory(.*)|^list(.*)|^Route(.*)|^Close(.*)|^Disconnected(.*)";

    /** 目录列表类型正则表达式 **/
    public static final String RG_LIST_DIR = "(.*)<DIR>(.*)";

    /** 状态正则表达式 **/
    public static final String RG_STATUS = "Status(.*)= (.*?) \\$ Error Message";

    /** 错误消息正则表达式 **/
    public static final String RG_ERROR_MESSAGE = "Error Message(.*)= (.*?) \\$ Percent";

    /** 网络异常正则表达式 **/
    public static final String RG_EXCP_NETWORK = "(.*)Interrupted(.*)Network is unreachable(.*)|";

    /** 未找到文件 **/
    public static final String RG_EXCP_NOTFOUND = "(.*)HTTP/1.0 404 Not Found(.*)";

    /** 行分隔符替换变量 **/
    private static final String LINE_SEPARATOR_REPLACER = " \\$ ";
    
    /** 错误异常，路径不存在 **/
    public static final String RG_EXCP_DIR_NOT_EXISTS = "HTTP/1.0 404 Not Found";
    
    /** 错误异常，文件不存在 **/
    public static final String RG_EXCP_FILE_NOT_EXISTS = "HTTP/1.0 500 Internal Server Error";
    
    /** 换行 **/
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * 正则匹配消息取值，取1号匹配组
     * @param regex
     * @param source
     * @return
     */
    public static String getMatchesMsg(String regex, String source) {
        // Group 1 is the first bracketed group of the pattern; getMatchesMsg does the matching and
        // the null-or-empty check.
        return getMatchesMsg(regex, source, 1);
    }

    /**
     * 取匹配组消息
     * @param regex 正则表达式
     * @param source 源字符串
     * @param matchGroup 匹配组序号，从1开始，0表示全部
     * @return
     */
    public static String getMatchesMsg(String regex, String source, int matchGroup) {
        // Null or empty source logs and returns null without compiling the pattern, so callers see
        // the same null as for "no match".
        if (null == source || "".equals(source)) {
            logger.severe("Invalid Souce Value.");
            return null;
        }

        // 正则匹配
        Pattern pattern = Pattern.compile(regex);
        // Joining lines is needed because "." does not match line terminators; for example "Status
        // = Finished\nError Message = " becomes "Status = Finished $ Error Message = ", and
        // RG_STATUS group 2 then yields "Finished".
        Matcher matcher = pattern.matcher(source.replaceAll(LINE_SEPARATOR, LINE_SEPARATOR_REPLACER));
        String result = null;
        // find() takes the first match anywhere in the text; when nothing matches, result stays
        // null.
        if (matcher.find()) {
            // A group that took no part in the match is null and is passed through untrimmed; a
            // group number above the pattern's group count makes Matcher.group throw
            // IndexOutOfBoundsException.
            result = matcher.group(matchGroup);
            result = (result == null) ? result : result.trim();
        }

        return result;
    }

    /**
     * 正则匹配
     * @param regex
     * @param source
     * @return
     */
    public static boolean matches(String regex, String source) {
        // Unlike getMatchesMsg, String.matches needs the whole joined text to match, which is why
        // patterns like RG_EXEC_SUCCESS start and end with (.*).
        if (null == source || "".equals(source)) {
            logger.severe("Invalid Souce Value.");
            return false;
        }

        // 正则处理 
        return source.replaceAll(RG_LINE, LINE_SEPARATOR_REPLACER).matches(regex);
    }

    /**
     * 返回文件列表信息
     * @param source
     * @return
     */
    public static List<RemoteFile> getFileList(String source) {
        List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>();
        // split drops trailing empty strings, and the loop skips any empty lines that remain.
        String[] lines = source.split(RG_LINE);
        for (int i = 0; i < lines.length; i++) {
            // Each line is tested with matches(), so a line is skipped only when it fully matches
            // one of RG_LIST_FILTER's alternatives, each anchored at line start.
            String line = lines[i];
            // 过滤掉空行及非文件列表的行
            if (null == line || "".equals(line) || line.matches(RG_LIST_FILTER)) {
                continue;
            }

            // 获取文件、目录类型及名称
            RemoteFile file = new RemoteFile();
            // Any line containing "<DIR>" anywhere is typed DIR; every other kept line is FILE.
            if (line.matches(RG_LIST_DIR)) {
                file.setType("DIR");
            } else {
                file.setType("FILE");
            }
            // The name is the text after the last space, e.g. "11:02 <DIR> reports" gives
            // "reports"; a name containing spaces keeps only its last word, and a line with no
            // space is used whole.
            int index = line.lastIndexOf(" ");
            if (index != -1) {
                line = line.substring(index).trim();
            }
            file.setName(line);
            remoteFileList.add(file);
        }

        // Returns an empty list when every line was filtered out.
        return remoteFileList;
    }

    public static void main(String[] args) {
        String upload = "Ident               = 61 $ Description          = $ Site Alias          = 10.200.44.185 $ Creation Date             = 2014/11/26 09:34:50 $ Start Date          = 2014/11/26 09:34:51 $ End Date            = 2014/11/26 09:34:51 $ Status              = Finished $ Error Message          = $ Percent                 = 100 % $ Total size            = 30.2 KB (30736 bytes) $ Tasks count           = 1 $ Current Task          = 0 $ Connection Retry Count        = 0 $ Transfer Retry Count      = 0 $ Stop On Error             = false $ Update Frequency      = 5000 $  $ ";
        // The sample is already joined with " $ ", so no replacement happens; group 2 of RG_STATUS
        // captures the text between "Status ... = " and " $ Error Message", here "Finished".
        String result = getMatchesMsg(RG_STATUS, upload, 2);
        logger.info(result);
    }
}
