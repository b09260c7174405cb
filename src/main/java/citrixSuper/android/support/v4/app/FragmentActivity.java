package citrixSuper.android.support.v4.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.pelvaro.APIContainment.policies.PolicyManager;
import com.pelvaro.MAM.Android.ManagedApp.RHelper;

/**
 * Base of the app's activities. Each platform callback runs the layer's step and then the ctx_
 * method the app overrides, whose default runs the platform behaviour. onCreate first runs the
 * inbound open-in check, so a document the policy refuses never reaches the app.
 */
public class FragmentActivity extends android.support.v4.app.FragmentActivity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        PolicyManager.setLocalizedBlockedStrings(getString(RHelper.CITRIX_MAM_OPENIN_BLOCKED_NOSOURCE()),
                getString(RHelper.CITRIX_MAM_OPENIN_BLOCKED_BYPOLICY()), getString(RHelper.CITRIX_MAM_AlertButtonOK()));
        PolicyManager.onCreate(this);
        ctx_onCreate(savedInstanceState);
    }

    @Override
    protected final void onResume() {
        ctx_onResume();
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        ctx_onSaveInstanceState(outState);
    }

    @Override
    public final void onBackPressed() {
        ctx_onBackPressed();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        ctx_onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return ctx_onCreateOptionsMenu(menu);
    }

    protected void ctx_onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void ctx_onResume() {
        super.onResume();
    }

    protected void ctx_onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void ctx_onBackPressed() {
        super.onBackPressed();
    }

    protected void ctx_onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean ctx_onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
}
