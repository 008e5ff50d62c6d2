package com.galtavia.mft.client.core.module.communicate.sdk.stream;

import com.galtavia.mft.client.core.module.communicate.sdk.utils.AssertUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.apache.commons.lang3.StringUtils;

/**
 * 重写反序列化的解析类的方法，防止任意代码执行漏洞.
 *
 */
public class SecureObjectInputStream extends ObjectInputStream {
    private Class<?> clazz;
    private boolean check = false;

    public SecureObjectInputStream(InputStream in, Class<?> clazz) throws IOException {
        super(in);
        AssertUtil.assertParameterNotNull(clazz, "clazz");
        this.clazz = clazz;
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc)
            throws IOException, ClassNotFoundException {
        if (!check && !StringUtils.equals(desc.getName(), clazz.getName())) {
            throw new IOException(String.format("read unexpected class: %s (expected %s)",
                    desc.getName(), clazz.getName()));
        }
        check = true;

        return super.resolveClass(desc);
    }
}
