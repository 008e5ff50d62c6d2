/*
 * Exposes a byte range of a file, `length` bytes starting at `offset`, as a repeatable Apache
 * HttpClient entity, so that one part of a file can be sent as a request body. The constructor
 * checks the range against the file's size at that moment. `getContent` and `writeTo` each open a
 * fresh stream on the file and skip to the offset, which is why the entity can report itself
 * repeatable and not streaming. `getContentLength` reports only the part length, never the whole
 * file size.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.http.entity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.util.Args;

/**
 * 文件部分实体.
 */
public class FilePartEntity extends AbstractHttpEntity {

    /**
     * 文件对象.
     */
    private final File file;

    /**
     * 偏移量.
     */
    private final long offset;

    /**
     * 长度.
     */
    private final long length;

    /**
     * 构造.
     *
     * @param file   文件
     * @param offset 开始位置
     * @param length 文件块长度
     */
    public FilePartEntity(File file, long offset, long length) {
        this(file, offset, length, ContentType.APPLICATION_OCTET_STREAM);
    }

    /**
     * 构造.
     *
     * @param file        文件
     * @param offset      开始位置
     * @param length      文件块长度
     * @param contentType 内容类型
     */
    public FilePartEntity(File file, long offset, long length, ContentType contentType) {
        this.file = Args.notNull(file, "File");
        Args.check(offset >= 0, "offset less than zero");
        Args.check(length >= 0, "length less than zero");
        // Rejects a range that runs past the end of the file as measured now: for a 10-byte file,
        // offset 6 with length 4 passes but length 5 fails. Later changes to the file are not
        // checked again.
        Args.check(file.length() >= offset + length, "file length less than offset + length");
        this.offset = offset;
        this.length = length;
        // A null content type leaves the Content-Type unset instead of failing.
        if (contentType != null) {
            setContentType(contentType.toString());
        }
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        return this.length;
    }

    @Override
    public InputStream getContent() throws IOException, UnsupportedOperationException {
        InputStream inputStream = new FileInputStream(this.file);
        // The skip count is compared with `offset` because `skip` may move fewer bytes than asked.
        // The returned stream is the caller's to close; it starts at the part but reads on to the
        // end of the file rather than stopping after `length` bytes.
        long skipBytes = inputStream.skip(this.offset);
        if (skipBytes != offset) {
            throw new IOException(String.format("skip bytes[%d] not equals offset[%d]", skipBytes, offset));
        }
        return inputStream;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        Args.notNull(out, "Output stream");
        try (FileInputStream in = new FileInputStream(file)) {
            long skipBytes = in.skip(this.offset);
            if (skipBytes != this.offset) {
                throw new IOException(String.format("skip bytes[%d] not equals offset[%d]", skipBytes, this.offset));
            }
            byte[] buffer = new byte[4096];
            if (this.length >= 0) {
                long remaining = this.length;
                while (remaining > 0) {
                    // Each read asks for at most the bytes still owed, so no more than `length`
                    // bytes are copied: a length of 5000 reads 4096, then 904. The int cast is
                    // bounded by the 4096 minimum.
                    int l = in.read(buffer, 0, (int) Math.min(4096, remaining));
                    // An early end of file ends the copy without an error, so fewer than `length`
                    // bytes may be written.
                    if (l == -1) {
                        break;
                    }
                    out.write(buffer, 0, l);
                    remaining -= l;
                }
            } else {
                int l;
                while ((l = in.read(buffer)) != -1) {
                    out.write(buffer, 0, l);
                }
            }
        }
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

}
