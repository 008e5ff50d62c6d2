/*
 * Result holding only a success flag for a directory creation.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.result;

import lombok.Data;

@Data
public class CreateDirectoryResult {
    private boolean success;
}
