/*
 * Deserializes only classes on an allow list: the expected top-level class plus any nested classes
 * given at construction. Any other class name in the stream stops reading with an IOException
 * before that class is loaded.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.stream;

import com.galtavia.mft.client.core.module.communicate.sdk.utils.AssertUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 重写反序列化的解析类的方法，防止任意代码执行漏洞.
 *
 */
public class SecureObjectInputStream extends ObjectInputStream {
    private Class<?> clazz;
    private List<Class<?>> nested;

    /**
     * The top object must be of clazz; every object it holds must be of one of the nested classes.
     */
    public SecureObjectInputStream(InputStream in, Class<?> clazz, Class<?>... nested) throws IOException {
        super(in);
        AssertUtil.assertParameterNotNull(clazz, "clazz");
        this.clazz = clazz;
        // With no nested classes the list is empty, so only clazz is accepted.
        this.nested = Arrays.asList(nested);
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc)
            throws IOException, ClassNotFoundException {
        // Names must match exactly, so a serializable superclass or field type in the stream is
        // rejected unless it is listed in nested.
        if (!StringUtils.equals(desc.getName(), clazz.getName())
                && nested.stream().noneMatch(c -> StringUtils.equals(desc.getName(), c.getName()))) {
            throw new IOException(String.format("read unexpected class: %s (expected %s)",
                    desc.getName(), clazz.getName()));
        }

        return super.resolveClass(desc);
    }
}
