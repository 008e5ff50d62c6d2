/*
 * Base response for client operations: a success flag, a message and a payload of type T. Lombok
 * supplies a no-argument constructor and one that takes all three.
 */
package com.galtavia.mft.client.core.model.vo.response;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 操作结果：是否成功、消息及数据
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OperateResponse<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean success;

    private String message;

    private T data;
}
