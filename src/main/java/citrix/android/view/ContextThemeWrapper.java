package citrix.android.view;

import citrix.android.content.ContextWrapper;

/**
 * Parent of the Activity forwarders, as android.view.ContextThemeWrapper is of Activity; the
 * ContextWrapper statics reach activities through it.
 */
public class ContextThemeWrapper extends ContextWrapper {
}
