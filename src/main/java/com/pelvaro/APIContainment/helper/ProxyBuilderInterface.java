package com.pelvaro.APIContainment.helper;

import com.pelvaro.APIContainment.policies.PolicyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches dexmaker's ProxyBuilder, which is not linked but loaded at run time from
 * assets/dexmaker.jar through PolicyManager's secondary class loader.
 */
public class ProxyBuilderInterface {

    static final String PROXY_BUILDER = "com.google.dexmaker.stock.ProxyBuilder";

    static Class<?> proxyBuilderClass() throws ClassNotFoundException {
        ClassLoader loader = PolicyManager.getSecondaryDexLoader();
        if (loader == null) {
            throw new ClassNotFoundException(PROXY_BUILDER);
        }
        return loader.loadClass(PROXY_BUILDER);
    }

    /**
     * Runs the superclass's own implementation of the method on a generated proxy.
     */
    public static Object callSuper(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        try {
            Method callSuper = proxyBuilderClass().getMethod("callSuper", Object.class, Method.class, Object[].class);
            return callSuper.invoke(null, proxy, method, args);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            throw new IllegalStateException("dexmaker is not available", e);
        }
    }
}
