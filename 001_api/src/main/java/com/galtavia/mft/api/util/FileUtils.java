/*
 * File helpers that make a directory tree, make an empty file inside a directory, and read a
 * properties file. createEmptyFile calls createDir first, so callers need not make the directory
 * beforehand.
 */
package com.galtavia.mft.api.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 文件工具
 *
 */
public class FileUtils {

    /**
     * 目录不存在时创建（含上级目录）
     * @param dir
     */
    public static void createDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 在指定目录下建立空文件，目录不存在时一并创建；文件已存在时保留
     * @param dir
     * @param fileName
     * @throws IOException
     */
    public static void createEmptyFile(String dir, String fileName) throws IOException {
        createDir(dir);
        File file = new File(dir, fileName);
        // createNewFile is tried only when the file is absent, and a false result then throws. A
        // file that already exists is left as it is.
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("Cannot create file " + file.getAbsolutePath());
        }
    }

    /**
     * 加载配置文件
     * @param configFilePath 路径+文件名
     * @return
     * @throws IOException
     */
    public static Properties loadConfig(String configFilePath) throws IOException {
        Properties properties = new Properties();
        // A missing path fails here with FileNotFoundException, before the try. The finally closes
        // the stream even when load throws.
        InputStream is = new FileInputStream(configFilePath);
        try {
            properties.load(is);
        } finally {
            is.close();
        }
        return properties;
    }
}
