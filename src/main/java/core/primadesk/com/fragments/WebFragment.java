package core.primadesk.com.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows a web page (help, the site) that the host names.
 */
public class WebFragment extends BaseFragment {

    /** Names the page to show; it may be null, and then nothing loads. */
    public interface GetURLDelegate {
        String getUrlToLoad();
    }

    private GetURLDelegate urlDelegate;

    public void setUrlDelegate(GetURLDelegate delegate) {
        urlDelegate = delegate;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof GetURLDelegate) {
            urlDelegate = (GetURLDelegate) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = citrix.android.webkit.WebView.createObject(getActivity());
        String url = urlDelegate != null ? urlDelegate.getUrlToLoad() : null;
        if (url != null) {
            citrix.android.webkit.WebView.loadUrl(webView, url);
        }
        return webView;
    }
}
