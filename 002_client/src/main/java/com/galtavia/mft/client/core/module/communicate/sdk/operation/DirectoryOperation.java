/*
 * Offers three server-side directory actions (create, list and delete), each following one path:
 * check the params object and its server directory path with AssertUtil, copy fields into a
 * request object, call the matching inherited api method, then copy part of the response into a
 * fresh result object. No state is kept here beyond what the constructor passes to BaseOperation,
 * so the methods need no particular call order. Each result carries only one piece of the
 * response: a success flag for create and delete, the file list for list.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation;

import com.galtavia.mft.client.core.module.communicate.sdk.auth.ISecurityTokenManager;
import com.galtavia.mft.client.core.module.communicate.sdk.config.MFTConfiguration;
import com.galtavia.mft.client.core.module.communicate.sdk.http.request.HttpClient;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.CreateDirectoryRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.DeleteDirectoryRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.request.ListDirectoryRequest;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.CreateDirectoryResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.DeleteDirectoryResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.ListDirectoryResponse;
import com.galtavia.mft.client.core.module.communicate.sdk.params.CreateDirectoryParams;
import com.galtavia.mft.client.core.module.communicate.sdk.params.DeleteDirectoryParams;
import com.galtavia.mft.client.core.module.communicate.sdk.params.ListDirectoryParams;
import com.galtavia.mft.client.core.module.communicate.sdk.result.CreateDirectoryResult;
import com.galtavia.mft.client.core.module.communicate.sdk.result.DeleteDirectoryResult;
import com.galtavia.mft.client.core.module.communicate.sdk.result.ListDirectoryResult;
import com.galtavia.mft.client.core.module.communicate.sdk.utils.AssertUtil;

/**
 * 文件目录操作相关类
 *  
 */
public class DirectoryOperation extends BaseOperation {

    /**
     * All three collaborators go to BaseOperation unchanged, and the inherited api calls below use
     * them.
     */
    public DirectoryOperation( MFTConfiguration mftConfiguration, HttpClient httpClient,
                              ISecurityTokenManager securityTokenManager) {
        super(mftConfiguration, httpClient, securityTokenManager);
    }

    /**
     * 创建文件夹
     *
     * @param createDirectoryParams    创建文件夹相关数据参数
     * @return 文件夹创建操作信息，{@link CreateDirectoryResult}部分成员变量结果说明如下：
     *     success：     是否创建成功
     */
    public CreateDirectoryResult createDirectory(CreateDirectoryParams createDirectoryParams) throws Exception {
        // The params object is checked first because the path check on the next line dereferences
        // it.
        AssertUtil.assertParameterNotNull(createDirectoryParams, "createDirectoryParams");
        AssertUtil.assertValidPath(createDirectoryParams.getServerDirectoryPath(), "serverDirectoryPath");
        CreateDirectoryRequest createDirectoryRequest = new CreateDirectoryRequest();
        // The target is sent as a parent path plus a separate directory name; only the path is
        // validated, and the name is passed on as given.
        createDirectoryRequest.setDstPath(createDirectoryParams.getServerDirectoryPath());
        createDirectoryRequest.setDirectoryName(createDirectoryParams.getDirectoryName());

        CreateDirectoryResponse createDirectoryResponse =
                apiCreateDirectory(createDirectoryRequest);

        CreateDirectoryResult directoryResult = new CreateDirectoryResult();
        // Only the success flag is carried over to the result; any other data in the response is
        // dropped.
        directoryResult.setSuccess(createDirectoryResponse.isSuccess());
        return directoryResult;
    }

    //查看文件列表 接口

    /**
     * 查看文件列表
     *
     * @param listDirectoryParams     查看文件列表相关参数
     * @return 文件列表相关信息，{@link ListDirectoryResult}部分成员变量结果说明如下：
     *     files：      文件列表数组
     */
    public ListDirectoryResult listDirectory(ListDirectoryParams listDirectoryParams) throws Exception {
        AssertUtil.assertParameterNotNull(listDirectoryParams, "listDirectoryParams");
        AssertUtil.assertValidPath(listDirectoryParams.getServerDirectoryPath(), "serverDirectoryPath");
        // Unlike create and delete, the list request gets no directory name, so the server path
        // alone chooses the directory whose contents come back.
        ListDirectoryRequest listDirectoryRequest = new ListDirectoryRequest();
        // 设置文件所在服务器目录中的绝对路径
        listDirectoryRequest.setDstPath(listDirectoryParams.getServerDirectoryPath());


        ListDirectoryResponse listDirectoryResponse =
                apiListDirectory(listDirectoryRequest);

        ListDirectoryResult directoryResult = new ListDirectoryResult();
        // The result holds whatever the response gives for files, so an empty directory's response
        // value passes through as it is.
        directoryResult.setFiles(listDirectoryResponse.getFiles());
        return directoryResult;
    }

    /**
     * 删除文件夹
     *
     * @param deleteDirectoryParams   删除文件夹相关参数
     * @return 文件夹删除操作信息，{@link DeleteDirectoryResult}部分成员变量结果说明如下：
     *     success：     文件夹删除是否成功
     */
    public DeleteDirectoryResult deleteDirectory(DeleteDirectoryParams deleteDirectoryParams) throws Exception {
        AssertUtil.assertParameterNotNull(deleteDirectoryParams, "deleteDirectoryParams");
        AssertUtil.assertValidPath(deleteDirectoryParams.getServerDirectoryPath(), "serverDirectoryPath");
        DeleteDirectoryRequest deleteDirectoryRequest = new DeleteDirectoryRequest();
        // As with create, the location is split into path and name: params with path /a and name b
        // set dstPath /a and directoryName b.
        deleteDirectoryRequest.setDstPath(deleteDirectoryParams.getServerDirectoryPath());
        deleteDirectoryRequest.setDirectoryName(deleteDirectoryParams.getDirectoryName());

        DeleteDirectoryResponse deleteDirectoryResponse =
                apiDeleteDirectory(deleteDirectoryRequest);


        DeleteDirectoryResult directoryResult = new DeleteDirectoryResult();
        directoryResult.setSuccess(deleteDirectoryResponse.isSuccess());
        return directoryResult;
    }

}
