package core.primadesk.com.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import core.primadesk.com.activities.BaseActivity;
import core.primadesk.com.models.Document;
import core.primadesk.com.provider.DocumentAccount;
import core.primadesk.com.provider.Provider;

/**
 * Base of the app's fragments: the data the host activity hands them, and the host's progress
 * dialog (null means the default text). A host that is not a BaseActivity shows no dialog.
 */
public class BaseFragment extends Fragment {

    /** What a host activity gives its fragments. */
    public interface GetDataFromActivity {
        Provider getProvider();

        ArrayList<Document> getDocs();

        String getUrl();

        DocumentAccount getDocumentAccount();

        Document getFolder();
    }

    protected GetDataFromActivity mGetDataFromActivity;

    public void setGetDataFromActivity(GetDataFromActivity getDataFromActivity) {
        mGetDataFromActivity = getDataFromActivity;
    }

    /**
     * The manager for this fragment's dialogs and parts. The support library in use has no nested
     * fragments, so it is the host's.
     */
    public FragmentManager getChildFragmentManager() {
        return getFragmentManager();
    }

    public BaseActivity getBaseActivity() {
        Activity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    public void showProgressDialog(String message) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showProgressDialog(message);
        }
    }

    public void dismissProgressDialog() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.dismissProgressDialog();
        }
    }
}
