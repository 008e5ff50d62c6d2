package com.galtavia.mft.client.core.module.communicate.sdk.operation.response;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ListDirectoryResponse {
    private List<File> files;

    /**
     * One entry of a remote directory; it crosses RMI, so it is Serializable.
     */
    @Data
    public static class File implements Serializable {
        private static final long serialVersionUID = 1L;
        private String fileName;
        private long fileSize;
        /**
         * epoch milliseconds
         */
        private long lastModified;
        private boolean directory;
    }
}
