/*
 * Expands a multi-file upload into PutTask objects; doTask always throws, so callers use
 * generatePutTasks. The params give a local path whose last segment is a file-name pattern, plus a
 * server directory. The local directory is read with File.listFiles, and directories and names
 * failing the pattern are skipped. Each remaining file becomes a put task at TO_BEGIN. A failure
 * is recorded on this parent task and rethrown.
 */
package com.galtavia.mft.client.core.module.schedule.task;

import com.galtavia.mft.client.core.exception.TransferException;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.module.communicate.session.SiteSession;
import com.galtavia.mft.client.core.util.StrMatch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MPutTask extends BaseRealTask {

    private static final Logger log = LogManager.getLogger(MPutTask.class);

    public MPutTask(Task task) {
        super(task);
    }

    @Override
    public void doTask(SiteSession siteSession, boolean retry) throws TransferException {
        throw new TransferException("Not Implemented");
    }

    public List<PutTask> generatePutTasks(SiteSession siteSession, boolean retry) throws TransferException {

        List<PutTask> putTasks = new ArrayList<>();
        try {

            String[] paths = task.getParams().split("->");
            if (paths.length != 2) {
                throw new TransferException("params format is invalid :" + task.getParams());
            }

            //获取本地目录路径
            String localDirPath = getDirPath(paths[0]);
            //获取本地文件名通配符
            String filePattern = getFileName(paths[0]);
            //获取远程目录路径
            String serverDirPath = paths[1];

            //读取本地目录下的文件清单
            File[] list = new File(localDirPath).listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, so that
            // case yields an empty list instead of an error.
            if (list != null && list.length > 0) {
                for (File f : list) {
                    if (f.isDirectory()) {
                        continue;
                    }
                    /**
                     * 根据给定的通配符，筛选出要上传的文件
                     */
                    if (!StringUtils.isEmpty(filePattern) && !StrMatch.strMatch(filePattern, f.getName(), 0)) {
                        continue;
                    }
                    Task task = new Task();
                    task.setJobId(this.task.getJobId());
                    task.setCommand("put");
                    // The child joins the directory and the name with the platform separator. On a
                    // "/" system, a.txt becomes "/in/a.txt->/remote", and the size comes from the
                    // local file's length.
                    task.setParams(String.format("%s->%s", combineDirAndFileName(localDirPath, f.getName(), File.separator), serverDirPath));
                    task.setFileSize(f.length());
                    task.setStatus(Task.TO_BEGIN);
                    putTasks.add(new PutTask(task));
                }
            }
        } catch (Exception e) {
            this.task.setErrorMsg(e.getMessage());
            // A failure marks the parent task: the status is kept if final, else INTERRUPTED on
            // retry or ABORTED.
            if (!this.task.isFinalStatus()) {
                if (retry) {
                    this.task.setStatus(Task.INTERRUPTED);
                } else {
                    this.task.setStatus(Task.ABORTED);
                }
            }
            updateTask();
            throw new TransferException("mput init failed", e);
        }
        return putTasks;
    }
}
