/*
 * Expands a multi-file download into GetTask objects instead of running a download itself; doTask
 * always throws, so callers use generateGetTasks. The params give a local directory and a server
 * path whose last segment is a file-name pattern. The server directory is listed through the SDK,
 * and directories and names failing the pattern are skipped. Each remaining file becomes a new get
 * task at TO_BEGIN. A failure is recorded on this parent task and rethrown.
 */
package com.galtavia.mft.client.core.module.schedule.task;

import com.galtavia.mft.client.core.exception.TransferException;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.ListDirectoryResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.params.ListDirectoryParams;
import com.galtavia.mft.client.core.module.communicate.sdk.result.ListDirectoryResult;
import com.galtavia.mft.client.core.module.communicate.session.SiteSession;
import com.galtavia.mft.client.core.util.StrMatch;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MGetTask extends BaseRealTask {

    private static final Logger log = LogManager.getLogger(MGetTask.class);

    public MGetTask(Task task) {
        super(task);
    }

    @Override
    public void doTask(SiteSession siteSession, boolean retry) throws TransferException {
        throw new TransferException("Not Implemented");
    }

    public List<GetTask> generateGetTasks(SiteSession siteSession, boolean retry) throws TransferException {

        List<GetTask> getTasks = new ArrayList<>();
        try {

            String[] paths = task.getParams().split("<-");
            if (paths.length != 2) {
                throw new TransferException("params format is invalid :" + task.getParams());
            }

            //获取本地目录路径
            String localDirPath = paths[0];
            //获取远端目录路径
            String serverDirPath = getDirPath(paths[1]);
            String filePattern = getFileName(paths[1]);

            //列出远端目录下的文件
            ListDirectoryResult listDirectoryResult = siteSession.getSDKClient().listDirectory(
                    new ListDirectoryParams(serverDirPath));
            List<ListDirectoryResponse.File> list = listDirectoryResult.getFiles();
            // A null or empty listing is not an error; the method then returns an empty list.
            if (list != null && list.size() > 0) {
                for (ListDirectoryResponse.File file : list) {
                    if (file.isDirectory()) {
                        continue;
                    }
                    /**
                     * 根据给定的通配符，筛选出要下载的文件
                     */
                    if (!StringUtils.isEmpty(filePattern) && !StrMatch.strMatch(filePattern, file.getFileName(), 0)) {
                        continue;
                    }
                    // This local shadows the field, which is why the parent is reached through
                    // this.task below. Each child copies the job id and starts at TO_BEGIN.
                    Task task = new Task();
                    task.setJobId(this.task.getJobId());
                    task.setCommand("get");
                    // Child params use the single-file get format. For a listed file a.csv that
                    // passes the filter, this gives "/tmp/in<-/remote/a.csv". The file size is
                    // copied so the child can pick its part size from it.
                    task.setParams(String.format("%s<-%s", localDirPath, combineDirAndFileName(serverDirPath, file.getFileName(), "/")));
                    task.setFileSize(file.getFileSize());
                    task.setStatus(Task.TO_BEGIN);
                    getTasks.add(new GetTask(task));
                }
            }
        } catch (Exception e) {

            this.task.setErrorMsg(e.getMessage());
            // A failure marks the parent task, not any child: the status is kept if final, else
            // INTERRUPTED on retry or ABORTED.
            if (!this.task.isFinalStatus()) {
                if (retry) {
                    this.task.setStatus(Task.INTERRUPTED);
                } else {
                    this.task.setStatus(Task.ABORTED);
                }
            }
            updateTask();
            throw new TransferException("mget init failed", e);
        }
        return getTasks;
    }
}
