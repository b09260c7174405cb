package com.pelvaro.MAM.Android.ManagedApp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The layer's app manager service, started when a policy query asks for the proxy id. It holds
 * no proxy of its own here, so each start ends at once.
 */
public class CtxAppManager extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
