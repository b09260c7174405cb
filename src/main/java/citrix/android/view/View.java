/*
 * Forwards findViewById on the receiver cast to android.view.View, returning the platform's match
 * or null.
 */
package citrix.android.view;

import citrix.InterceptMethod;

/**
 * Static forwarders for android.view.View calls.
 */
public class View {

    @InterceptMethod
    public static android.view.View findViewById(Object inst, int id) {
        return ((android.view.View) inst).findViewById(id);
    }
}
