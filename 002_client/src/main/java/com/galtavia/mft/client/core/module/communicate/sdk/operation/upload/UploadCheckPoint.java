/*
 * Holds the resumable state of one multipart upload: the server's upload id, the local file's size
 * and modification time when the upload began, an optional whole-file checksum, and a status for
 * each part. It is serialized to a file after each change and read back on a later attempt, and
 * isValid decides whether that saved state still matches the file on disk.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.operation.upload;

import com.galtavia.mft.client.core.module.communicate.sdk.operation.multipart.PartStatus;
import com.galtavia.mft.client.core.module.communicate.sdk.stream.SecureObjectInputStream;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ToString
@EqualsAndHashCode
public class UploadCheckPoint implements Serializable {

    public static final String DEFAULT_SUFFIX = ".ucp";

    @Setter
    @Getter
    private transient volatile boolean failed;

    @Setter
    @Getter
    private String uploadId;

    @Setter
    @Getter
    private String localFilePath;

    @Setter
    @Getter
    private long fileSize;

    @Setter
    @Getter
    private long lastModifiedTime;

    @Setter
    @Getter
    private boolean enableCheckSum;

    @Setter
    @Getter
    private String cCheckSum;

    @Getter
    @Setter
    private List<PartStatus> uploadStatus;


    /**
     * Instances come only from create or load.
     */
    private UploadCheckPoint() {}

    /**
     * Reads back an object written by persist; the stream is given the three classes that the
     * saved graph is made of. Opening a missing file throws IOException.
     */
    public static UploadCheckPoint load(String checkPointFile) throws IOException, ClassNotFoundException {
        try (FileInputStream file = new FileInputStream(checkPointFile);
             SecureObjectInputStream in = new SecureObjectInputStream(file,
                     UploadCheckPoint.class, ArrayList.class, PartStatus.class)) {
            return (UploadCheckPoint) in.readObject();
        }
    }

    /**
     * Overwrites the whole file with the current state; because it is synchronized with update, a
     * snapshot never sees a part with its checksum set but its completed flag not yet set.
     */
    public synchronized void persist(String checkPointFile) throws IOException {
        try (FileOutputStream file = new FileOutputStream(checkPointFile);
             ObjectOutputStream out = new ObjectOutputStream(file)) {
            out.writeObject(this);
        }
    }

    public synchronized boolean isValid() {
        File local = new File(localFilePath);
        // Any change in length or modification time since the upload began, such as the file being
        // edited after some parts were sent, makes the saved parts unusable.
        return local.exists() && local.isFile() && local.lastModified() == lastModifiedTime && local.length() == fileSize;
    }

    public synchronized void update(int partIndex, String sPartCheckSum, boolean completed) {
        // Looks the part up by its position in the list, so partIndex must equal that position in
        // uploadStatus.
        PartStatus partStatus = uploadStatus.get(partIndex);
        partStatus.setSPartCheckSum(sPartCheckSum);
        partStatus.setCompleted(completed);
    }

    public static UploadCheckPoint create(){
        return new UploadCheckPoint();
    }
}
