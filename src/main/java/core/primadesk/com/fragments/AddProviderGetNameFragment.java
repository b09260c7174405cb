/*
 * Asks for an account name, plus a tenant for one provider, for the provider that the host
 * activity supplies. Then it hands the add-provider parameters back to the host. The host must
 * implement both BaseFragment.GetDataFromActivity and GetProviderParamsDelegate, as onAttach casts
 * to each. onCreateView reads the provider and wires the next button. onClick validates the input,
 * builds an AddProviderParams on the shared network manager and passes it to the delegate.
 */
package core.primadesk.com.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import core.primadesk.com.R;
import core.primadesk.com.fragments.customClasses.GetProviderParamsDelegate;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.provider.Provider;

public class AddProviderGetNameFragment extends ValtarenBaseFragment implements View.OnClickListener {

    private EditText accountName;
    private EditText accountTenant;
    private Provider mProvider;
    /**
     * Source of the provider shown; set in onAttach from the host.
     */
    private BaseFragment.GetDataFromActivity msetGetDataFromActivity;
    private GetProviderParamsDelegate mProviderParamsDelegate;


    public AddProviderGetNameFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        msetGetDataFromActivity = (BaseFragment.GetDataFromActivity) activity;
        mProviderParamsDelegate = (GetProviderParamsDelegate) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.get_provider_name_fragment, container, false);

        // Once attached, the host's provider replaces any value given to setProvider, even when
        // the host returns null.
        if (msetGetDataFromActivity != null) {
            mProvider = msetGetDataFromActivity.getProvider();
        }

        // Without a provider the title, fields and next button stay unset, so onClick is never
        // wired.
        if (mProvider != null) {
            // The add_account_title format string receives the provider's display name.
            String titleText = String.format(getResources().getString(R.string.add_account_title), mProvider.getDisplayName());

            TextView title = (TextView) citrix.android.view.View.findViewById(v, R.id.add_account_title);
            title.setText(titleText);

            // provider 168 also needs a tenant
            if (mProvider.getUniqueProviderId() == 168) {
                // The tenant row is shown and its field kept only for this provider; for any other
                // provider accountTenant stays null.
                LinearLayout linearLayout = (LinearLayout) citrix.android.view.View.findViewById(v, R.id.tenant_layout);
                linearLayout.setVisibility(View.VISIBLE);
                accountTenant = (EditText) citrix.android.view.View.findViewById(v, R.id.add_account_tenant);
            }
            accountName = (EditText) citrix.android.view.View.findViewById(v, R.id.add_account_name);
            // Prefills the name field with the provider's name.
            accountName.setText(mProvider.getName());
            Button nextButton = (Button) citrix.android.view.View.findViewById(v, R.id.add_account_next);
            nextButton.setOnClickListener(this);
        }
        return v;
    }

    public void setProvider(Provider provider) {
        mProvider = provider;
    }

    @Override
    public void onClick(View v) {

        String name = accountName.getText().toString();
        // Only an empty name is rejected; a name of spaces passes, unlike the tenant, which is
        // trimmed before its check.
        if (name.length() == 0) {
            Toast.makeText(getActivity(), R.string.empty_name_error, Toast.LENGTH_SHORT).show();
            return;
        } else {
            String tenant = null;
            // Tenant stays null for every other provider, or when the tenant field was never set
            // up.
            if (mProvider.getUniqueProviderId() == 168 && accountTenant != null) {
                tenant = accountTenant.getText().toString();
                if(tenant.trim().length() == 0) {
                    Toast.makeText(getActivity(), R.string.empty_tenant_error, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // AddProviderParams is an inner class, so it is created on the shared manager
            // instance; it is filled with the name, the provider id and auth type as strings, and
            // the tenant, while the remaining slots get empty strings or null.
            ValtarenNetworkManager.AddProviderParams params = ValtarenNetworkManager.getInstanceSharedManager().new AddProviderParams(name,
                    "",
                    "",
                    "",
                    String.valueOf(mProvider.getId()),
                    String.valueOf(mProvider.getAuthType()),
                    null,
                    null,
                    tenant,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
            // Without a delegate the built parameters are dropped.
            if (mProviderParamsDelegate != null) {
                mProviderParamsDelegate.onParamsGet(params);
            }
        }
    }
}
