/*
 * Shared constants for the client: the default private-key password, key and CSR file suffixes,
 * and the default RMI port. It also holds the names of the data folder and its ucp, dcp and key
 * subfolders, the installed folder prefix, the two client type labels, and the Windows and Linux
 * program and shortcut names. LinuxApplication uses DATA_DIR_NAME to create the data folder under
 * ~/.mft.
 */
package com.galtavia.mft.client.core.constant;

/**
 * 常量
 */
public class Constant {
    /**
     * 私钥默认密码
     */
    public static final String PRIVATE_KEY_DEFAULT_PWD = "<PRIVATE_KEY_DEFAULT_PWD>";
    /**
     * 私钥名称后缀
     */
    public static final String USER_PRIVATE_KEY_SUFFIX = ".vkkey";
    /**
     * 证书签名请求文件后缀
     */
    public static final String USER_PRIVATE_CSR_SUFFIX = ".csr";
    /**
     * RMI默认监听端口
     */
    public static final int RMI_PORT = 2022;
    /**
     * 数据存储目录名称
     */
    public static final String DATA_DIR_NAME = "data";
    /**
     * ucp 数据目录名称
     */
    public static final String DATA_UCP_DIR_NAME = "ucp";
    /**
     * dcp 数据目录名称
     */
    public static final String DATA_DCP_DIR_NAME = "dcp";
    /**
     * 存放私钥文件夹名称
     */
    public static final String DATA_PRIVATE_KEY_DIR_NAME = "vkkey";
    /**
     * 安装后客户端目录名称前缀
     */
    public static final String CLIENT_DIR_PREFIX = "MFTClient";



    /**
     * 客户端类型
     */
    public static final String CLIENT_TYPE_WINDOWS = "Windows";
    /**
     * Together with CLIENT_TYPE_WINDOWS, these are the only two client type labels declared here.
     * The matching Linux program names appear below.
     */
    public static final String CLIENT_TYPE_LINUX = "Linux";





    /**
     * WINDOWS 快捷方式名称
     *
     */
    public static final String WINDOWS_SHORT_CUT_NAME = "MFTClient.exe.lnk";

    /**
     * WINDOWS主程序名称
     *
     */
    public static final String WINDOWS_MAIN_NAME="MFTClient.exe";

    /**
     * LINUX主程序名称
     *
     */
    public static final String LINUX_MAIN_SCLIENT = "sclient";


    /**
     * LINUX管理程序名称
     *
     */
    public static final String LINUX_MAIN_SCLIENT_ADM = "sclientadm";



}
