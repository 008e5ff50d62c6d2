package com.galtavia.mft.api.common;

import java.io.File;

/**
 * 
 * 常量（静态不可变）
 * 
 */

public interface IConst {

    // 换行符
    String LINE_SEPARATOR = System.getProperty("line.separator");

    // 文件分隔符
    String FILE_SEPARATOR = File.separator;

    // 上传临时文件中缀分隔符（不可更改）
    String TMP_FILE_DIR_SEPARATOR = "@...@";

    // 下载执行脚本临时文件位置分隔符（不可更改）
    String TMP_DIR_SEPARATOR = ".";

    // 配置文件名称
    String CONFIG_FILE_NAME = "mft_config.properties";

    // 配置项：sclient路径
    String CONFIG_SC_SCLIENT_PATH = "sc.sclient.path";

    // 配置项：生成脚本路径
    String CONFIG_SC_SCRIPT_PATH = "sc.script.path";

    // 配置项：site-alias
    String CONFIG_SC_SITE_ALIAS = "sc.site.alias";

    // 配置项：log路径
    String CONFIG_LOG_DIR = "log.path";

    // 配置项：log级别
    String CONFIG_LOG_LEVEL = "log.level";

    // 配置项：传输实例
    String CONFIG_XFER_TOOL_FACTORY = "xfer.tool.factory";

    // 成功的文件传输任务ID
    String SUCCESS_TASK = "999999999";

    // Scheduler在运行的标识
    String SCHEDULER_IS_RUNNING = "Scheduler is: Started";

    // Scheduler没有运行的标识
    String SCHEDULER_NOT_RUNNING = "Scheduler not found, Scheduler seems to be stopped";

    // sclient.properties 路径
    String CONFIG_SC_SCLIENT_PROPPATH = "sc.sclient.proppath";

    // 尝试重试的次数
    String CONFIG_XFER_RETRY = "xfer.retry";

    // 请求超时的时间
    String CONFIG_XFER_REQUEST_TIMEOUT = "xfer.request.timeout";

    // 执行超时的时间
    String CONFIG_XFER_EXEC_TIMEOUT = "xfer.exec.timeout";

    // Status执行间隔时间
    String CONFIG_STATUS_QUERY_TIME = "status.query.time";

    // 文件传输时远程的目录或其子目录
    String CONFIG_TRANSFER_RECEIVE_PATH = "transfer.receive.path";

    // put提交任务APPLI
    String CONFIG_TRANSFER_APPLI_PUT = "transfer.appli.put";

    // get提交任务APPLI
    String CONFIG_TRANSFER_APPLI_GET = "transfer.appli.get";

    // 下载生成脚本的路径
    String CONFIG_TRANSFER_PATH = "transfer.path";

    // 调度器所在的远程机器IP
    String CONFIG_TRANSFER_MONITOR_HOST = "transfer.monitor.host";

    // 调度器服务器端口
    String CONFIG_TRANSFER_MONITOR_PORT = "transfer.monitor.port";

    // 调度器用户名
    String CONFIG_TRANSFER_MONITOR_USER = "transfer.monitor.user";

    // 调度器用户所在的组
    String CONFIG_TRANSFER_MONITOR_GROUP = "transfer.monitor.group";

    // 调度器密码
    String CONFIG_TRANSFER_MONITOR_PWD = "transfer.monitor.pwd";

    // 调度器名称
    String CONFIG_TRANSFER_PARTNER = "transfer.partner";

    // 接收目录
    String CONFIG_RECEIVE_PATH = "transfer.receive.path";

    // 默认配置：重试次数
    int CONFIG_DEFALUT_VALUE_XFER_RETRY = 3;

    // 默认配置：请求超时时间
    int CONFIG_DEFALUT_VALUE_XFER_REQUEST_TIMEOUT = 60;

    // 默认配置：传输超时时间
    int CONFIG_DEFALUT_VALUE_XFER_EXEC_TIMEOUT = 43200;

    // 默认配置：Status执行间隔时间
    int CONFIG_DEFALUT_VALUE_STATUS_QUERY_TIME = 15;

}
