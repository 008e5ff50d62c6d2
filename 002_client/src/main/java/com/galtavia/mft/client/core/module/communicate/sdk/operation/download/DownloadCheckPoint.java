/*
 * Holds the resumable state of one download (server download id, temp and final local paths, file
 * size, server checksum and a per-part status list) and writes it to or reads it from a file with
 * Java serialization. Worker threads call update and then persist on one shared instance. Both
 * methods are synchronized, so a part change never interleaves with writing the object.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.download;

import com.galtavia.mft.client.core.module.communicate.sdk.operation.multipart.PartStatus;
import com.galtavia.mft.client.core.module.communicate.sdk.stream.SecureObjectInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Setter
class DownloadCheckPoint implements Serializable {

    public static final String DEFAULT_SUFFIX = ".dcp";

    @Getter
    private transient volatile boolean failed;

    @Getter
    private String downloadId;
    @Getter
    private String localFileTempPath;
    @Getter
    private String localFileDstPath;

    @Getter
    private long fileSize;
    @Getter
    private boolean enableCheckSum;
    @Getter
    private String sCheckSum;
    @Getter
    private List<PartStatus> downloadStatus;

    private DownloadCheckPoint() {

    }


    public static DownloadCheckPoint load(String checkPointFile) throws IOException, ClassNotFoundException {
        try (FileInputStream file = new FileInputStream(checkPointFile);
             SecureObjectInputStream in = new SecureObjectInputStream(
                     file, DownloadCheckPoint.class, ArrayList.class, PartStatus.class)) {
            return (DownloadCheckPoint)in.readObject();
        }
    }

    public synchronized void persist(String checkPointFile) throws IOException {
        try (FileOutputStream file = new FileOutputStream(checkPointFile);
             ObjectOutputStream out = new ObjectOutputStream(file)) {
            out.writeObject(this);
        }
    }

    /**
     * Only checks that the temp file still exists as a regular file. Its length and contents are
     * never compared with the parts recorded as completed.
     */
    public synchronized boolean isValid() {
        File local = new File(this.localFileTempPath);
        if (!local.exists() || !local.isFile()) {
            return false;
        }
        return true;
    }

    public synchronized void update(int partIndex, String sPartCheckSum, boolean completed) {
        // partIndex is a position in downloadStatus, so an index outside the list throws
        // IndexOutOfBoundsException from List.get.
        PartStatus partStatus = this.downloadStatus.get(partIndex);
        partStatus.setSPartCheckSum(sPartCheckSum);
        partStatus.setCompleted(completed);
    }

    public static DownloadCheckPoint create() {
        return new DownloadCheckPoint();
    }
}
