/*
 * Builds and caches the TransferClientFactory subclass named in configuration. Each getInstance
 * call loads the configuration, reads the factory class name, and passes it to createFactory.
 * createFactory returns the cached factory when that name equals the one it was built from;
 * otherwise create loads the class by reflection and instantiates it. The cached instance and its
 * class name are static state, and all methods that touch them synchronize on the class.
 */
package com.galtavia.mft.api.xfer.factory;

import com.galtavia.mft.api.common.IConst;
import com.galtavia.mft.api.common.MftUnitedApiErrorCode;
import com.galtavia.mft.api.config.TransferConfig;
import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.xfer.TransferClient;

/**
 * 传输工具工厂类
 * 
 */
public abstract class TransferClientFactory {

    // 需要调用实现类名
    private static String factoryClassName;

    /** 传输工具工厂实例 **/
    private static TransferClientFactory transferClientFactory;

    public abstract TransferClient createTransferClient() throws MftUnitedApiException;

    /**
     * Configuration is reloaded from the path on every call, even when a cached factory is
     * returned.
     */
    public static synchronized TransferClientFactory getInstance(String configPath) throws MftUnitedApiException {
        // 加载指定路径的配置文件
        TransferConfig.load(configPath);
        // This local variable hides the static field of the same name; the static field is set
        // only in create.
        String factoryClassName = TransferConfig.getConfig(IConst.CONFIG_XFER_TOOL_FACTORY);
        return createFactory(factoryClassName);
    }
    
    public static synchronized TransferClientFactory getInstance() throws MftUnitedApiException {
        // 加载默认配置文件
        TransferConfig.load();
        String factoryClassName = TransferConfig.getConfig(IConst.CONFIG_XFER_TOOL_FACTORY);
        return createFactory(factoryClassName);
    }

    private static TransferClientFactory createFactory(String factoryClassName) throws MftUnitedApiException {

        // 参数检查
        if (null == factoryClassName || "".equals(factoryClassName)) {
            // A missing or empty class name fails with ERR_FACTORY_LOAD_ERROR before any class
            // loading.
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_FACTORY_LOAD_ERROR);
        }

        // factory实例如果存在， 且配置的同样的文件传输工具类，不重新加载类
        if (null != transferClientFactory && factoryClassName.equals(TransferClientFactory.factoryClassName)) {
            // Calling getInstance twice with the same configured class returns the same object; a
            // different name builds a new one.
            return transferClientFactory;
        }

        return create(factoryClassName);
    }

    /**
     * Loads the factory class named by factoryClassName and returns a new instance of it.
     * 
     * @param factoryClassName
     * @return
     */
    private static synchronized TransferClientFactory create(String factoryClassName) throws MftUnitedApiException {
        // Clear up
        transferClientFactory = null;
        // Clearing the instance first means that a failed load leaves no cached factory, so the
        // next call tries again.
        try {
            Class<?> clazz = Class.forName(factoryClassName);
            // The class needs an accessible no-argument constructor and must extend
            // TransferClientFactory. A missing class, a failing constructor or a failed cast all
            // become ERR_CLASSLOAD_ERROR, and the original cause is dropped.
            transferClientFactory = (TransferClientFactory) clazz.newInstance();

            // Remembers which class the cached factory was made from.
            TransferClientFactory.factoryClassName = factoryClassName;
        } catch (Exception e) {
            throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_CLASSLOAD_ERROR);
        }

        return transferClientFactory;
    }
}
