package com.pelvaro.APIContainment.helper;

import android.content.Context;
import android.util.Log;

import com.pelvaro.APIContainment.policies.PolicyManager;

import java.io.File;
import java.lang.reflect.InvocationHandler;

/**
 * Builds a runtime subclass of a class with dexmaker, whose every call goes to getHandler().
 */
public abstract class DexMakerObject {

    public abstract InvocationHandler getHandler();

    /**
     * Returns a new proxy of the class built with the given constructor, or null when dexmaker is
     * not available or the class cannot be proxied.
     */
    public Object createProxy(Class<?> superclass, Class<?>[] constructorTypes, Object[] constructorArgs) {
        try {
            Class<?> builderClass = ProxyBuilderInterface.proxyBuilderClass();
            Object builder = builderClass.getMethod("forClass", Class.class).invoke(null, superclass);
            builder = builderClass.getMethod("handler", InvocationHandler.class).invoke(builder, getHandler());
            builder = builderClass.getMethod("dexCache", File.class).invoke(builder, PolicyManager.getAppContext().getDir("dx", Context.MODE_PRIVATE));
            builder = builderClass.getMethod("constructorArgTypes", Class[].class).invoke(builder, (Object) constructorTypes);
            builder = builderClass.getMethod("constructorArgValues", Object[].class).invoke(builder, (Object) constructorArgs);
            return builderClass.getMethod("build").invoke(builder);
        } catch (Throwable e) {
            Log.w("DexMakerObject", "No proxy for " + superclass.getName() + ": " + e);
            return null;
        }
    }
}
