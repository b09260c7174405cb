/*
 * Casts the receiver to android.view.ViewGroup for the child queries; since this class extends
 * View, findViewById can also be called through it.
 */
package citrix.android.view;

import citrix.InterceptMethod;

/**
 * Static forwarders for android.view.ViewGroup calls.
 */
public class ViewGroup extends View {

    @InterceptMethod
    public static int getChildCount(Object inst) {
        return ((android.view.ViewGroup) inst).getChildCount();
    }

    @InterceptMethod
    public static android.view.View getChildAt(Object inst, int index) {
        return ((android.view.ViewGroup) inst).getChildAt(index);
    }
}
