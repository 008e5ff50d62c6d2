package com.galtavia.mft.client.core.rmi;

import com.galtavia.mft.client.core.model.entity.Job;
import com.galtavia.mft.client.core.model.entity.Site;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.model.entity.TimingTask;
import com.galtavia.mft.client.core.model.po.VersionFile;
import com.galtavia.mft.client.core.model.vo.request.SwitchStatusRequest;
import com.galtavia.mft.client.core.model.vo.response.GetSiteResponse;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.ListDirectoryResponse;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * rmi
 */
public interface IRmiCore extends Remote, Serializable {

  /* IScheduler */

  /**
   * 提交作业
   *
   * @param job        需要执行的作业
   * @throws RemoteException rmi远程调用发生的异常
   * @return 作业ID
   */
  long submit(Job job) throws RemoteException;

  /**
   * 取消作业执行
   *
   * @param jobId 作业ID
   * @throws RemoteException rmi远程调用发生的异常
   * @return 是否取消成功 true取消成功 false取消失败
   */
  boolean cancel(long jobId) throws RemoteException;

  /**
   * 取消作业执行
   *
   * @param jobIds 作业ID 数组
   * @throws RemoteException rmi远程调用发生的异常
   * @return 取消成功的作业数量
   */
  int cancel(long[] jobIds) throws RemoteException;

  /**
   * 暂停作业执行
   *
   * @param jobId 作业ID
   * @throws RemoteException rmi远程调用发生的异常
   * @return 是否暂停成功 true暂停成功 false暂停失败
   */
  boolean pause(long jobId) throws RemoteException;

  /**
   * 暂停作业执行
   *
   * @param jobIds 作业ID 数组
   * @throws RemoteException rmi远程调用发生的异常
   * @return 暂停成功的作业数量
   */
  int pause(long[] jobIds) throws RemoteException;

  /**
   * 继续作业执行
   *
   * @param jobId 作业ID
   * @throws RemoteException rmi远程调用发生的异常
   * @return 是否继续成功 true继续成功 false继续失败
   */
  boolean resume(long jobId) throws RemoteException;

  /**
   * 继续作业执行
   *
   * @param jobIds 作业ID 数组
   * @throws RemoteException rmi远程调用发生的异常
   * @return 继续成功的作业数量
   */
  int resume(long[] jobIds) throws RemoteException;

  /**
   * 等待作业完成
   *
   * @param jobId 作业ID
   * @throws RemoteException rmi远程调用发生的异常
   */
  void waitComplete(long jobId) throws RemoteException;

  /**
   * 清除作业
   *
   * @param params 查询参数
   * @throws RemoteException rmi远程调用发生的异常
   * @return 清除的作业数量
   */
  int purge(Map<String, Object> params) throws RemoteException;

  /**
   * 清除作业
   *
   * @param jobIds 作业ID 数组
   * @throws RemoteException rmi远程调用发生的异常
   * @return 清除的作业数量
   */
  int purge(long[] jobIds) throws RemoteException;

  /**
   * 获取运行中的作业
   *
   * @param fetchTask 是否查询Task
   * @throws RemoteException rmi远程调用发生的异常
   * @return 运行中的作业列表
   */
  Job[] getRunningJobs(boolean fetchTask) throws RemoteException;

  /**
   * 获取所有待执行的作业
   *
   * @param fetchTask 是否查询Task
   * @throws RemoteException rmi远程调用发生的异常
   * @return 待执行的作业列表
   */
  Job[] getScheduledJobs(boolean fetchTask) throws RemoteException;

  /**
   * 按条件查询作业
   *
   * @param params    查询条件
   * @param fetchTask 是否查询Task
   * @throws RemoteException rmi远程调用发生的异常
   * @return 查询结果列表
   */
  Job[] getJobs(Map<String, Object> params, boolean fetchTask) throws RemoteException;

  /**
   * 查询指定作业，可选是否查询作业包含的Task
   *
   * @param jobId     作业ID
   * @param fetchTask 是否查询Task
   * @throws RemoteException rmi远程调用发生的异常
   * @return 作业
   */
  Job getJob(long jobId, boolean fetchTask) throws RemoteException;

  /**
   * 根据jobId和taskSequence查询指定Task
   *
   * @param jobId        作业ID
   * @param taskSequence 任务顺序
   * @throws RemoteException rmi远程调用发生的异常
   * @return 任务
   */
  Task getTask(long jobId, int taskSequence) throws RemoteException;

  /* QuartzModule */

  /**
   * 注册定时任务
   *
   * @param timingTask      定时任务
   * @throws RemoteException rmi远程调用发生的异常
   * @return 响应对象
   */
  OperateResponse schedule(TimingTask timingTask) throws RemoteException;

  /**
   * 执行一次
   *
   * @param timingTask      定时任务
   * @throws RemoteException rmi远程调用发生的异常
   * @return 响应对象
   */
  OperateResponse executeOnce(TimingTask timingTask) throws RemoteException;

  /**
   * 终止定时任务
   *
   * @param timingTask      定时任务
   * @throws RemoteException rmi远程调用发生的异常
   * @return 响应对象
   */
  OperateResponse terminate(TimingTask timingTask) throws RemoteException;

  /**
   * 更新定时任务
   *
   * @param params          定时任务条件
   * @throws RemoteException rmi远程调用发生的异常
   * @return 响应对象
   */
  OperateResponse updateTimingTask(Map<String, Object> params) throws RemoteException;

  /**
   * 新增定时任务
   *
   * @param timingTask        定时任务
   * @throws RemoteException  rmi远程调用发生的异常
   * @return 响应对象
   */
  OperateResponse addTimingTask(TimingTask timingTask) throws RemoteException;

  /**
   * 删除定时任务
   *
   * @param id                定时任务id
   * @throws RemoteException  rmi远程调用发生的异常
   * @return 响应对象
   */
  OperateResponse deleteTimingTask(int id) throws RemoteException;

  /**
   * 查询定时任务
   *
   * @param siteId            站点id
   * @throws RemoteException  rmi远程调用发生的异常
   * @return 响应对象
   */
  OperateResponse<List<TimingTask>> selectTimingTask(int siteId) throws RemoteException;

  /**
   * 切换定时任务状态
   *
   * @param request           请求对象
   * @throws RemoteException  rmi远程调用发生的异常
   * @return 响应对象
   */
  OperateResponse switchStatus(SwitchStatusRequest request) throws RemoteException;

  /* CurrentSiteModule */

  /**
   * 登录指定站点
   *
   * @param siteId          站点ID
   * @throws RemoteException rmi远程调用发生的异常
   */
  void login(int siteId) throws RemoteException;

  /**
   * 通过站点名称登录
   *
   * @param siteName        站点名称
   * @throws RemoteException rmi远程调用发生的异常
   * @return  站点id
   */
  int login(String siteName) throws RemoteException;

  /**
   * 登出指定站点
   *
   * @param siteId          站点ID
   * @throws RemoteException rmi远程调用发生的异常
   */
  void logout(int siteId) throws RemoteException;

  /**
   * 列出所有已登录站点
   *
   * @throws RemoteException rmi远程调用发生的异常
   * @return 已登录的站点列表
   */
  List<Site> listLoginSite() throws RemoteException;

  /**
   * 查询文件
   *
   * @param siteId           站点ID
   * @param remotePath       远程路径
   * @throws RemoteException rmi远程调用发生的异常
   * @return 文件列表
   */
  List<ListDirectoryResponse.File> listFile(int siteId, String remotePath) throws RemoteException;

  /* SiteService */

  /**
   * 列出所有站点
   *
   * @throws RemoteException rmi远程调用发生的异常
   * @return 响应对象
   */
  OperateResponse<List<Site>> listSites() throws RemoteException;

  /**
   * 添加站点
   *
   * @param site            站点
   * @throws RemoteException rmi远程调用发生的异常
   * @return 响应对象
   */
  OperateResponse addSite(Site site) throws RemoteException;

  /**
   * 修改站点信息
   *
   * @param params          修改条件
   * @throws RemoteException rmi远程调用发生的异常
   * @return 响应对象
   */
  OperateResponse updateSite(Map<String, Object> params) throws RemoteException;

  /**
   * 删除站点信息
   *
   * @param siteId          站点id
   * @throws RemoteException rmi远程调用发生的异常
   * @return 响应对象
   */
  OperateResponse deleteSite(int siteId) throws RemoteException;

  /**
   * 修改客户端密钥信息
   *
   * @param siteId                    站点id
   * @param privateKeyPath            客户端私钥路径
   * @throws RemoteException          rmi远程调用发生的异常
   * @return 响应对象
   */
  OperateResponse updatePrivateKey(int siteId, String privateKeyPath) throws RemoteException;

  /**
   * 更换客户端密钥信息
   *
   * @param siteId                站点id
   * @throws RemoteException rmi远程调用发生的异常
   * @return 响应对象
   */
  OperateResponse changeKeyPair(int siteId) throws RemoteException;

  /**
   * 修改密码
   *
   * @param id                站点id
   * @param oldPassword       旧密码
   * @param newPassword       新密码
   * @throws RemoteException  rmi远程调用发生的异常
   * @return 响应对象
   */
  OperateResponse changePassword(int id, String oldPassword, String newPassword)
      throws RemoteException;

  /**
   * 根据id查询站点信息
   *
   * @param id                站点id
   * @throws RemoteException  rmi远程调用发生的异常
   * @return 站点对象
   */
  GetSiteResponse getSite(int id) throws RemoteException;

  /**
   * 根据站点名称获取站点id
   *
   * @param siteName         站点name
   * @throws RemoteException rmi远程调用发生的异常
   * @return 站点id
   */
  int getSiteIdByName(String siteName) throws RemoteException;

  /**
   * 根据站点名称获取站点信息
   *
   * @param siteName         站点name
   * @throws RemoteException rmi远程调用发生的异常
   * @return 站点对象
   */
  Site getSiteByName(String siteName) throws RemoteException;

  /* UpdateModule */

  /**
   * 获取当前客户端类型
   *
   * @throws RemoteException rmi远程调用发生的异常
   * @return 客户端类型
   */
  String getCurrentClientType() throws RemoteException;

  /**
   * 获取当前客户端版本
   *
   * @throws RemoteException rmi远程调用发生的异常
   * @return 客户端版本
   */
  String getCurrentClientVersion() throws RemoteException;

  /**
   * 获取最新客户端版本请求
   *
   * @param siteId              站点id
   * @throws RemoteException    rmi远程调用发生的异常
   * @return 响应对象
   */
  OperateResponse<VersionFile> getLatestVersion(int siteId) throws RemoteException;

  /**
   * 更新客户端版本
   *
   * @param siteId              站点id
   * @throws RemoteException    rmi远程调用发生的异常
   * @return 响应对象
   */
  OperateResponse<Void> updateVersion(int siteId) throws RemoteException;
}
