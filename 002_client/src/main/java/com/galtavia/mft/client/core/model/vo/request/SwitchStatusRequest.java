/*
 * Lombok bean naming a timing task by id, together with the status to switch it to.
 */
package com.galtavia.mft.client.core.model.vo.request;

import java.io.Serializable;

import lombok.Data;

/**
 * 切换定时任务状态：1-运行，0-停止
 */
@Data
public class SwitchStatusRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;

    private int status;
}
