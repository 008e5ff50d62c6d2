package com.galtavia.mft.client.core.module.update;

import com.galtavia.mft.client.core.model.po.VersionFile;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;

/**
 * 功能模块-更新
 */
public interface IUpdateModule {

    /**
     * 获取当前客户端类型
     */
    String getCurrentClientType();

    /**
     * 获取当前客户端版本
     */
    String getCurrentClientVersion();

    /**
     * 获取服务端最新的版本文件
     */
    OperateResponse<VersionFile> getLatestVersion(int siteId);

    /**
     * 更新最新版本
     */
    OperateResponse<Void> updateVersion(int siteId);


    /**
     * 更新指定版本
     */
    OperateResponse<Void> updateVersion(VersionFile versionFile, int siteId);

    /**
     * 退出客户端
     *
     * @param second 延迟second秒后退出
     */
    public void delayStop(int second);

}
