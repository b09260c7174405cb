/*
 * Runs one favorites sync each time the service is created; syncFavorities returns at once and the
 * work goes on in its own thread.
 */
package core.primadesk.com.sync;

import android.content.Intent;
import android.os.IBinder;

import citrixSuper.android.app.Service;

public class SyncService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void ctx_onCreate() {
        super.ctx_onCreate();
        startSync();
    }

    private void startSync() {
        SyncManager.getInstance().syncFavorities();
    }
}
