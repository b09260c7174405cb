package citrix.android.widget;

import citrix.android.view.ViewGroup;

/**
 * Parent of the WebView forwarders, as android.widget.AbsoluteLayout is of WebView.
 */
public class AbsoluteLayout extends ViewGroup {
}
