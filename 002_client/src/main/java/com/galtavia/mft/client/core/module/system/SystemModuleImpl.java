/*
 * Spring component that works out the client's directories once at startup and then serves them,
 * together with values injected from configuration properties. init runs after injection and fills
 * the path fields; the getters only read them or build paths from them, so they return null before
 * init has run.
 */
package com.galtavia.mft.client.core.module.system;

import com.galtavia.mft.client.core.constant.Constant;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.annotation.PostConstruct;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SystemModuleImpl implements ISystemModule {

    private static final Logger log = LogManager.getLogger(SystemModuleImpl.class);

    /**
     * These are set once in init; the upper-case names do not make them constants.
     */
    private String UPLOAD_CHECK_POINT_DIR;
    private String DOWNLOAD_CHECK_POINT_DIR;
    private String PRIVATE_KEY_PATH;
    private String CURRENT_CLIENT_DIR;
    private String ROOT_CLIENT_DIR;
    private String DATA_PATH;

    @Value("${client.type}")
    private String currentClientType;

    @Value("${client.version}")
    private String currentClientVersion;

    @Value("${jobManager.concurrency}")
    private int jobManagerConcurrency;

    @Value("${sdk.workerNum}")
    private int sdkWorkerNum;

    @PostConstruct
    public void init() {
        // 路径可能含有编码字符，需要使用URLDecoder.decode
        String path = SystemModuleImpl.class.getProtectionDomain().getCodeSource().getLocation().getFile();
        try {
            // Decoding as UTF-8 turns escapes such as %20 back into spaces, so the path names a
            // real file.
            path = URLDecoder.decode(path, "UTF-8");
            File f = new File(path);
            // The code location is the jar or class directory, and its parent becomes the client
            // directory. For example, /opt/c/lib/c.jar gives /opt/c/lib, and below that a root of
            // /opt/c.
            path = f.getParent();
        } catch (Exception e) {
            throw new UnsupportedOperationException(e);
        }
        this.CURRENT_CLIENT_DIR = path;
        log.info("CURRENT_CLIENT_DIR = {}", this.CURRENT_CLIENT_DIR);
        // The root directory is the parent of the client directory, so a client placed directly at
        // the filesystem root has none.
        if (Paths.get(CURRENT_CLIENT_DIR).getParent() == null) {
            throw new UnsupportedOperationException("not support install client to root dir " + CURRENT_CLIENT_DIR);
        }
        this.ROOT_CLIENT_DIR = Paths.get(CURRENT_CLIENT_DIR).getParent().toString();
        log.info("ROOT_CLIENT_DIR = {}", this.ROOT_CLIENT_DIR);

        // The data tree follows user.dir, which is the process working directory, not the install
        // location.
        DATA_PATH = System.getProperty("user.dir") + File.separator + Constant.DATA_DIR_NAME;
        UPLOAD_CHECK_POINT_DIR = DATA_PATH + File.separator + Constant.DATA_UCP_DIR_NAME;
        DOWNLOAD_CHECK_POINT_DIR = DATA_PATH + File.separator + Constant.DATA_DCP_DIR_NAME;
        PRIVATE_KEY_PATH = DATA_PATH + File.separator + Constant.DATA_PRIVATE_KEY_DIR_NAME;

        String[] paths = {UPLOAD_CHECK_POINT_DIR, DOWNLOAD_CHECK_POINT_DIR, PRIVATE_KEY_PATH};

        for (int i=0; i<paths.length; i++) {
            File f = new File(paths[i]);
            // mkdirs also creates any missing parents, and its result is ignored, so directories
            // that already exist cause no error.
            f.mkdirs();
            log.info("init data dir {}", paths[i]);
        }
    }

    @Override
    public String getCurrentClientDir() {
        return CURRENT_CLIENT_DIR;
    }

    @Override
    public String getRootClientDir() {
        return ROOT_CLIENT_DIR;
    }

    @Override
    public String getDataPath() {
        return DATA_PATH;
    }

    @Override
    public String getPrivateKeyStorePath(int siteId) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // Each call gives a subdirectory under the site's key directory, stamped to the second, so
        // two calls in the same second get the same path. Nothing is created here.
        return PRIVATE_KEY_PATH + File.separator + siteId + File.separator + sdf.format(new Date());
    }

    @Override
    public String getDownloadCheckpointFilePath(long jobId, int taskSequence) {
        // Job 12, task 3 gives <download checkpoint dir>/job-12-task-3.dcp. Only the directory
        // exists; the file is not created here.
        return DOWNLOAD_CHECK_POINT_DIR + File.separator + String.format("job-%d-task-%d.dcp", jobId, taskSequence);
    }

    @Override
    public String getUploadCheckpointFilePath(long jobId, int taskSequence) {
        return UPLOAD_CHECK_POINT_DIR + File.separator + String.format("job-%d-task-%d.ucp", jobId, taskSequence);
    }

    @Override
    public int getSDKWorkerNum() {
        return sdkWorkerNum;
    }

    @Override
    public int getJobManagerConcurrency() {
        return jobManagerConcurrency;
    }

    @Override
    public String getCurrentClientType() {
        return currentClientType;
    }

    @Override
    public String getCurrentClientVersion() {
        return currentClientVersion;
    }
}
