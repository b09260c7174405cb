/*
 * After boot completes, starts the file-watching service, but only when the AUTOSYNC flag in the
 * app's private "ValtarenCore" preferences is true; other actions are ignored.
 */
package core.primadesk.com.sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import citrixSuper.android.content.BroadcastReceiver;

import core.primadesk.com.ValtarenCoreApplication;

public class SyncReceiver extends BroadcastReceiver {
    @Override
    public void ctx_onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case Intent.ACTION_BOOT_COMPLETED:
                startSyncService(context);
                break;
        }
    }

    private void startSyncService(Context context) {
        SharedPreferences sharedPref = citrix.android.content.Context.getSharedPreferences(ValtarenCoreApplication.getAppContext(), "ValtarenCore", Context.MODE_PRIVATE);
        // A missing flag reads as false, so the service stays off until the flag is set.
        boolean isSyncStart = sharedPref.getBoolean("AUTOSYNC", false);
        if (!isSyncStart) return;
        citrix.android.content.Context.startService(context, new Intent(context, FileService.class));
    }
}
