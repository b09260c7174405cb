/*
 * Hands a network result to a subclass's onResponse. When a still-living activity was supplied,
 * the call is posted to its UI thread; otherwise onResponse runs at once on whatever thread called
 * deliverResult.
 */
package core.primadesk.com.network;

import android.app.Activity;

import java.lang.ref.WeakReference;

public abstract class ResponseListener<T> {

    /**
     * Held weakly so a pending request does not keep a finished activity from being garbage
     * collected.
     */
    private WeakReference<Activity> mActivity;

    public ResponseListener() {
    }

    public ResponseListener(Activity activity) {
        if (activity != null) {
            mActivity = new WeakReference<>(activity);
        }
    }

    public final void deliverResult(final NetworkManager.NetworkResult<T> response) {
        if (mActivity != null) {
            Activity activity = mActivity.get();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onResponse(response);
                    }
                });
            } else {
                onResponse(response);
            }
        } else {
            onResponse(response);
        }
    }

    public abstract void onResponse(NetworkManager.NetworkResult<T> response);

}
