/*
 * Starts the client as a Spring Boot application with no web server. Before startup it points
 * user.dir at a .mft folder in the user's home and creates the data subfolder named by
 * Constant.DATA_DIR_NAME.
 */
package com.galtavia.mft.client;

import com.galtavia.mft.client.core.constant.Constant;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.boot.Banner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;

/**
 * spring boot main启动类
 */

@SpringBootApplication
@ComponentScan(basePackages = {"com.galtavia.mft.client"})
public class LinuxApplication {


    private static final Logger log = LogManager.getLogger(LinuxApplication.class);


    /**
     * 主方法
     */
    public static void main(String[] args) {

        String userDir = System.getProperty("user.home") + File.separator + ".mft";
        // Later code that reads the user.dir property sees ~/.mft rather than the launch
        // directory, so this must run before the context starts.
        System.setProperty("user.dir", userDir);
        String dataDir = userDir + File.separator + Constant.DATA_DIR_NAME;
        File f = new File(dataDir);
        // The result of mkdirs is ignored, so an existing folder is fine and a failure is not
        // reported here.
        f.mkdirs();
        log.info("init data dir = {}", dataDir);


        final SpringApplication app = new SpringApplication(LinuxApplication.class);
        // The banner goes to the log, not the console, which keeps command output clean.
        app.setBannerMode(Banner.Mode.LOG);
        app.setWebApplicationType(WebApplicationType.NONE);
        app.run(args);
    }


}
