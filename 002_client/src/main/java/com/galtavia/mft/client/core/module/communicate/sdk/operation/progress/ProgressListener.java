/*
 * A single-method callback, so a lambda can receive each long progress value.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.progress;

@FunctionalInterface
public interface ProgressListener {
    /**
     * 监听数据传输事件状态变化
     */
    void progressChange(long progress);
}
