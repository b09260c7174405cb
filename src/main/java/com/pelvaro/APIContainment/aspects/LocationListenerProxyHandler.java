package com.pelvaro.APIContainment.aspects;

import android.location.LocationListener;

import com.pelvaro.APIContainment.policies.PolicyManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stands in front of the caller's LocationListener: every callback is handed on, except location
 * updates while the Location policy blocks them.
 */
public class LocationListenerProxyHandler implements InvocationHandler {

    private final LocationListener listener;

    public LocationListenerProxyHandler(LocationListener listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getName().equals("onLocationChanged") && PolicyManager.isBlocked("Location", true)) {
            return null;
        }
        try {
            return method.invoke(listener, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
