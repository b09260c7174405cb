package citrixSuper.android.content;

import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's receivers. The platform's onReceive calls ctx_onReceive, which the app
 * overrides.
 */
public abstract class BroadcastReceiver extends android.content.BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        ctx_onReceive(context, intent);
    }

    public abstract void ctx_onReceive(Context context, Intent intent);
}
