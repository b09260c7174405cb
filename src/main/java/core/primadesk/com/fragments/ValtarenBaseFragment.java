package core.primadesk.com.fragments;

/**
 * Base of the fragments that add accounts and show the user's documents.
 */
public class ValtarenBaseFragment extends BaseFragment {

    /** Only the OAuth screen has a listener to hand the result to. */
    public void setOAuthSuccesListener(AddProviderOAuthFragment.OAuthSuccesListener listener) {
    }
}
