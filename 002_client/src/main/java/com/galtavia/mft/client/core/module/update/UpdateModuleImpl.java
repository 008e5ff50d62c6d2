/*
 * Updates the installed client to the newest version a site offers. It asks the site session's SDK
 * client for the latest version, builds a VersionFile from the reply, then fills a new version
 * directory under the root client directory resource by resource. Each resource is kept if the new
 * directory already holds a copy with a matching SM3 checksum, copied from the running client's
 * directory if that copy matches, and otherwise downloaded with retries. Once every resource is in
 * place, updateLink repoints the root-level SecureClient link, and on Windows the desktop
 * shortcut, at the new directory. Outcomes travel back as OperateResponse objects, and delayStop
 * ends the process from a separate thread after a pause.
 */
package com.galtavia.mft.client.core.module.update;

import com.alibaba.fastjson.JSON;
import com.galtavia.mft.client.core.constant.Constant;
import com.galtavia.mft.client.core.model.po.VersionFile;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.params.DownloadClientResourceParams;
import com.galtavia.mft.client.core.module.communicate.sdk.params.GetLatestVersionParams;
import com.galtavia.mft.client.core.module.communicate.sdk.result.GetLatestVersionResult;
import com.galtavia.mft.client.core.module.communicate.sdk.utils.SM3Util;
import com.galtavia.mft.client.core.module.communicate.session.SiteSession;
import com.galtavia.mft.client.core.module.currentsite.ICurrentSiteModule;
import com.galtavia.mft.client.core.module.system.ISystemModule;
import com.galtavia.mft.client.core.service.ISiteService;
import com.galtavia.mft.client.core.util.mslink.ShellLinkUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 功能模块-更新
 */
@Component
public class UpdateModuleImpl implements IUpdateModule {

    private static final Logger log = LogManager.getLogger(UpdateModuleImpl.class);

    /**
     * Type names compared against currentClientType; updateLink checks only the Windows value, and
     * every other type takes the chmod and symbolic-link branch.
     */
    private static final String CLIENT_TYPE_WINDOWS = "Windows";
    private static final String CLIENT_TYPE_LINUX = "Linux";

    /**
     * Client type and version come from configuration; the version is compared with the server's
     * by exact string equality, so any difference, older or newer, counts as an update.
     */
    @Value("${client.type}")
    private String currentClientType;
    @Value("${client.version}")
    private String currentClientVersion;
    /**
     * Extra attempts allowed after a first failure, shared by downloadResource and updateLink;
     * with a value of 2 a step runs up to three times (retryCount 0, 1, 2) before its last
     * exception is rethrown.
     */
    @Value("${client.updateMaxRetry}")
    private int updateMaxRetry;

    @Autowired
    private ICurrentSiteModule currentSiteModule;
    @Autowired
    private ISystemModule systemModule;
    @Autowired
    private ISiteService siteService;

    @Override
    public String getCurrentClientType() {
        return currentClientType;
    }

    @Override
    public String getCurrentClientVersion() {
        return currentClientVersion;
    }

    /**
     * Returns failure when the server's version string equals the configured one, or when the
     * resources JSON parses to null or an empty list. Any exception, including from getSession or
     * parsing, becomes a failed response carrying the exception message instead of propagating.
     */
    @Override
    public OperateResponse<VersionFile> getLatestVersion(int siteId) {
        OperateResponse<VersionFile> response = new OperateResponse<VersionFile>();
        try {
            SiteSession siteSession = currentSiteModule.getSession(siteId);
            GetLatestVersionResult result = siteSession.getSDKClient().getLatestVersion(
                    new GetLatestVersionParams(currentClientType));
            if (StringUtils.equals(currentClientVersion, result.getClientVersion())) {
                response.setSuccess(false);
                response.setMessage("now is latest version");
                return response;
            }
            VersionFile versionFile = new VersionFile();
            versionFile.setClientType(result.getClientType());
            versionFile.setClientVersion(result.getClientVersion());
            versionFile.setReleaseDate(result.getReleaseDate());
            versionFile.setReleaseNote(result.getReleaseNote());
            versionFile.setClientSize(result.getClientSize());
            // Resources arrive as a JSON array string and become Resource objects, each with a
            // relative resourcePath and an expected SM3 checksum used during the update.
            versionFile.setResources(JSON.parseArray(result.getResources(), VersionFile.Resource.class));
            if (versionFile.getResources() == null || versionFile.getResources().isEmpty()) {
                response.setSuccess(false);
                response.setMessage("version file resources is empty");
                return response;
            }
            response.setSuccess(true);
            response.setData(versionFile);
            return response;
        } catch (Exception e) {
            response.setSuccess(false);
            response.setMessage(e.getMessage());
            return response;
        }

    }

    /**
     * Fetches the latest version and forwards its failure message unchanged, so "now is latest
     * version" reaches the caller as a failed response; on success it delegates to the
     * two-argument overload with the same site.
     */
    @Override
    public OperateResponse<Void> updateVersion(int siteId) {
        OperateResponse<VersionFile> latestVersionResponse = getLatestVersion(siteId);
        if (!latestVersionResponse.isSuccess()) {
            OperateResponse<Void> response = new OperateResponse<Void>();
            response.setSuccess(false);
            response.setMessage(latestVersionResponse.getMessage());
            return response;
        }
        return updateVersion(latestVersionResponse.getData(), siteId);
    }

    /**
     * Accepts a VersionFile from either overload and repeats the empty-resource and same-version
     * checks, so a caller-supplied file is validated too. Work stops at the first failing step,
     * and files already placed in the new directory stay there, where a later run can reuse them
     * through the checksum check.
     */
    @Override
    public OperateResponse<Void> updateVersion(VersionFile versionFile, int siteId) {
        OperateResponse<Void> response = new OperateResponse<Void>();
        if (versionFile == null || versionFile.getResources() == null || versionFile.getResources().isEmpty()) {
            response.setSuccess(false);
            response.setMessage("version file is null or resource is empty");
            return response;
        }
        if (StringUtils.equals(currentClientVersion, versionFile.getClientVersion())) {
            response.setSuccess(false);
            response.setMessage("now is latest version");
            return response;
        }
        log.info("start update siteId {} version file {}", siteId, versionFile);
        // 下载资源
        log.info("download resource start");
        // The directory name joins the prefix constant, type and version; type Linux and version
        // 2.1.0 give "<prefix>_Linux_2.1.0" under the root client directory, and an existing
        // directory of that name is reused.
        String newClientDir = systemModule.getRootClientDir() + File.separator +
                String.format("%s_%s_%s",
                        Constant.CLIENT_DIR_PREFIX, versionFile.getClientType(), versionFile.getClientVersion());
        String currentClientDir = systemModule.getCurrentClientDir();
        try {
            // Rejects a type or version string that would place the directory outside the root
            // client directory, for example one containing "..".
            ensureInside(systemModule.getRootClientDir(), newClientDir);
            if (!Files.exists(Paths.get(newClientDir))) {
                Files.createDirectories(Paths.get(newClientDir));
            }
        } catch (Exception e) {
            response.setSuccess(false);
            response.setMessage("create client dir failed:" + e.getMessage());
            return response;
        }

        if (versionFile.getResources() != null && !versionFile.getResources().isEmpty()) {
            // 下载资源
            List<VersionFile.Resource> resources = versionFile.getResources();
            // The session is fetched once and shared by every download in the loop below.
            SiteSession siteSession = null;
            try {
                siteSession = currentSiteModule.getSession(siteId);
            } catch (Exception e) {
                response.setSuccess(false);
                response.setMessage("get site session failed:" + e.getMessage());
                return response;
            }
            for (int i = 0; i < resources.size(); i++) {
                VersionFile.Resource resource = resources.get(i);
                // Each resource path is resolved against both the running client's directory and
                // the new one, and both results must stay inside their base before any file is
                // read or deleted.
                String currentFilePath = currentClientDir + File.separator + resource.getResourcePath();
                String newFilePath = newClientDir + File.separator + resource.getResourcePath();
                try {
                    ensureInside(currentClientDir, currentFilePath);
                    ensureInside(newClientDir, newFilePath);
                    boolean existed = false;
                    // 先检查新版本目录下文件
                    if (Files.exists(Paths.get(newFilePath))) {
                        // A file already in the new directory with a matching checksum is kept;
                        // one with a different checksum is deleted so a fresh copy or download can
                        // replace it.
                        String newFileSM3 = SM3Util.sm3(new File(newFilePath));
                        if (StringUtils.equals(resource.getCheckSum(), newFileSM3)) {
                            existed = true;
                            log.info("already download resource {}", resource.getResourcePath());
                        } else {
                            //存在目标文件并且SM3不一致，删掉这个目标文件
                            deleteAllFile(newFilePath);
                        }
                    }
                    // 再检查当前目录下文件拷贝到新路径
                    if (!existed && Files.exists(Paths.get(currentFilePath))) {
                        // When the running version already has an identical file, it is copied
                        // locally instead of downloaded, and copyAllFile overwrites any existing
                        // target.
                        String currentFileSM3 = SM3Util.sm3(new File(currentFilePath));
                        if (StringUtils.equals(resource.getCheckSum(), currentFileSM3)) {
                            existed = true;
                            copyAllFile(currentFilePath, newFilePath);
                            log.info("existed resource {}, copy success from {} {}", resource.getResourcePath(), currentFilePath, newFilePath);
                        }
                    }
                    // 下载文件
                    if (!existed) {
                        // Only resources not satisfied by either local copy reach the network; the
                        // first one that still fails after its retries aborts the whole update
                        // with its message.
                        downloadResource(newClientDir, siteSession, versionFile.getClientType(), versionFile.getClientVersion(), resource);
                    }
                } catch (Exception e) {
                    log.error("download resource failed: {}", ExceptionUtils.getStackTrace(e));
                    response.setSuccess(false);
                    response.setMessage("download resource failed:" + e.getMessage());
                    return response;
                }
            }
            log.info("download resource success");
            // 更新快捷方式
            try {
                // The link update runs only after every resource has been kept, copied or
                // downloaded without error.
                updateLink(newClientDir);
            } catch (Exception e) {
                log.error("update link failed: {}", ExceptionUtils.getStackTrace(e));
                response.setSuccess(false);
                response.setMessage("update link failed:" + e.getMessage());
                return response;
            }
            // 更新成功
            log.info("update success {} {}", versionFile.getClientType(), versionFile.getClientVersion());
            response.setSuccess(true);
            response.setMessage(String.format("update success %s %s", versionFile.getClientType(), versionFile.getClientVersion()));
            return response;
        } else {
            response.setSuccess(false);
            response.setMessage("resources is empty");
            return response;
        }
    }

    /**
     * Starts a separate thread that sleeps for the given number of seconds and then calls
     * System.exit(0), so this call returns at once.
     */
    @Override
    public void delayStop(int second) {
        new DelayStopThread(second).start();
    }

    //下载资源到新版本目录，失败时重试
    private void downloadResource(String baseDir, SiteSession siteSession, String clientType, String clientVersion, VersionFile.Resource resource) throws Exception {
        // Each loop pass deletes any partial target, recreates missing parent directories and
        // passes the expected checksum to the SDK download. retryCount counts failures, and once
        // it has reached updateMaxRetry the exception is rethrown.
        String dstFilePath = baseDir + File.separator + resource.getResourcePath();
        ensureInside(baseDir, dstFilePath);
        int retryCount = 0;
        while (true) {
            try {
                //先删除目标文件
                deleteAllFile(dstFilePath);
                Path parentPath = Paths.get(dstFilePath).getParent();
                if (!Files.exists(parentPath)) {
                    Files.createDirectories(parentPath);
                }
                siteSession.getSDKClient().downloadClientResource(new DownloadClientResourceParams(
                        clientType,
                        clientVersion,
                        resource.getResourcePath(),
                        dstFilePath,
                        resource.getCheckSum()
                ));
                log.info("download resource {} success", resource.getResourcePath());
                return;

            } catch (Exception e) {
                log.error("download resource {} failed: {} retryCount = {}",
                        resource.getResourcePath(), ExceptionUtils.getStackTrace(e), retryCount);
                if (retryCount >= updateMaxRetry) {
                    throw e;
                }
                retryCount++;
            }
        }
    }

    //校验路径位于基础目录之内
    private static void ensureInside(String baseDir, String path) throws IOException {
        // Both paths are made absolute and normalized before comparison, so "/opt/client/../etc/x"
        // becomes "/opt/etc/x" and fails for base "/opt/client". Path.startsWith compares whole
        // name elements, so "/opt/client2" is not inside "/opt/client". A path equal to the base
        // is also rejected, which turns an empty resource path into an error.
        Path base = Paths.get(baseDir).toAbsolutePath().normalize();
        Path target = Paths.get(path).toAbsolutePath().normalize();
        if (target.equals(base) || !target.startsWith(base)) {
            throw new IOException("path outside of " + baseDir + ": " + path);
        }
    }

    /**
     * Repoints the SecureClient entry in the root client directory at the new version directory,
     * retrying the whole sequence under the same updateMaxRetry limit as downloads.
     */
    private void updateLink(String newClientDir) throws Exception {
        String link = systemModule.getRootClientDir() + File.separator + "SecureClient";
        int retryCount = 0;
        while (true) {
            try {
                // The old link is removed first so the create calls below do not meet an existing
                // entry.
                if (Files.exists(Paths.get(link))) {
                    Files.deleteIfExists(Paths.get(link));
                }
                // On Windows the desktop shortcut under the user's home Desktop folder is rebuilt
                // to target the main executable in the new directory, and the symbolic link is
                // then made through ShellLinkUtil.
                if (StringUtils.equals(currentClientType, CLIENT_TYPE_WINDOWS)) {
                    // 先删除桌面快捷方式再重建
                    String desktopLinkPath = System.getProperty("user.home") + File.separator + "Desktop"
                            + File.separator + Constant.WINDOWS_SHORT_CUT_NAME;
                    String mainPath = newClientDir + File.separator + Constant.WINDOWS_MAIN_NAME;
                    Files.deleteIfExists(Paths.get(desktopLinkPath));
                    ShellLinkUtil.createShortcut(desktopLinkPath, mainPath);
                    log.info("createShortcut new short cut success {} {}", desktopLinkPath, mainPath);
                    ShellLinkUtil.createSymbolicLink(link, newClientDir);
                } else {
                    // 修改目录权限
                    String[] cmd = {"chmod", "-R", "755", newClientDir};
                    // Permissions are set to 755 recursively with the external chmod command, and
                    // waitFor blocks until it exits; a nonzero exit status becomes an exception so
                    // the retry loop handles it.
                    Process p = Runtime.getRuntime().exec(cmd);
                    int code = p.waitFor();
                    if (code != 0) {
                        throw new RuntimeException("chmod failed: return code " + code);
                    }
                    // Deleted again right before creation, since Files.createSymbolicLink fails
                    // when the link path already exists.
                    Files.deleteIfExists(Paths.get(link));
                    // 修改软链指向
                    Files.createSymbolicLink(Paths.get(link), Paths.get(newClientDir));
                }
                log.info("createShortcut new symbolic link success {} {}", link, newClientDir);
                return;
            } catch (Exception e) {
                log.error("update link failed: {} retryCount = {}", ExceptionUtils.getStackTrace(e), retryCount);
                if (retryCount >= updateMaxRetry) {
                    throw e;
                }
                retryCount++;
            }
        }
    }

    //递归删除文件或目录
    public static void deleteAllFile(String path) throws IOException {
        // Depth-first: a directory's children are removed before the directory itself, because
        // Files.deleteIfExists cannot remove a non-empty directory; a missing path is a no-op.
        File f = new File(path);
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteAllFile(files[i].getPath());
            }
        }
        Files.deleteIfExists(Paths.get(path));
    }

    /**
     * Copies a single file or a whole directory tree; identical source and target strings, or a
     * missing source, raise IOException.
     */
    public static void copyAllFile(String srcBasePath, String dstBasePath) throws IOException {
        if (StringUtils.equals(srcBasePath, dstBasePath)) {
            throw new IOException("srcBasePath same with dstBasePath:" + srcBasePath);
        }
        if (!Files.exists(Paths.get(srcBasePath))) {
            throw new IOException("srcBasePath not existed:" + srcBasePath);
        }
        //如果是一个文件，则直接复制过去
        if (!Files.isDirectory(Paths.get(srcBasePath))) {
            // For a single file, the target's parent directories are created first and an existing
            // target is overwritten.
            Files.createDirectories(Paths.get(dstBasePath).getParent());
            Files.copy(Paths.get(srcBasePath), Paths.get(dstBasePath), StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        if (!Files.exists(Paths.get(dstBasePath))) {
            Files.createDirectories(Paths.get(dstBasePath));
        }
        File f = new File(srcBasePath);
        File[] files = f.listFiles();
        // An empty source directory still leaves the newly created empty target directory.
        if (files == null || files.length == 0) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            String srcFilePath = files[i].getPath();
            String dstFilePath = dstBasePath + File.separator + files[i].getName();
            //先删除目标存在的文件或目录
            if (Files.exists(Paths.get(dstFilePath))) {
                // Each existing target entry is deleted before copying, so a file replacing a
                // directory, or the reverse, does not block the copy, and stale children inside a
                // target directory disappear.
                deleteAllFile(dstFilePath);
            }
            if (files[i].isDirectory()) {
                copyAllFile(srcFilePath, dstFilePath);
            } else {
                log.info("copy file success {} -> {}", srcFilePath, dstFilePath);
                Files.copy(Paths.get(srcFilePath), Paths.get(dstFilePath), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Carries the delay in seconds to the exit thread.
     */
    private static class DelayStopThread extends Thread {
        private int second;

        public DelayStopThread(final int second) {
            this.second = second;
        }

        @Override
        public void run() {
            try {
                log.info("client will stop after {} s", second);
                // An interrupt cuts the sleep short but does not cancel the exit; the process
                // still stops with status 0.
                Thread.sleep(second * 1000);
            } catch (InterruptedException e) {
            }
            log.info("client stopped");
            System.exit(0);
        }
    }
}
