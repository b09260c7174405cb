/*
 * Shows the providers a user can add, loaded from the network each time the view is created,
 * inside a list with a header and footer. A progress dialog covers the load. Tapping an item hands
 * that account to the host activity through OnAddProviderCLick. The host must implement that
 * interface, since onAttach casts to it.
 */
package core.primadesk.com.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import core.primadesk.com.R;
import core.primadesk.com.adapters.ProvidersListAdapter;
import core.primadesk.com.network.NetworkManager;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.network.ResponseListener;
import core.primadesk.com.provider.DocumentAccount;

import java.util.ArrayList;

public class AddProviderFragment extends ValtarenBaseFragment {


    private ProvidersListAdapter providersListAdapter;

    private OnAddProviderCLick providerClickListener;


    /**
     * Implemented by the host activity; receives the account the user tapped.
     */
    public interface OnAddProviderCLick {
        public void startAddActivity(DocumentAccount provider);
    }


    public AddProviderFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host activity does not implement the interface.
        providerClickListener = (OnAddProviderCLick) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.addprovider_fragment, container, false);

        ListView providerListView = (ListView) citrix.android.view.View.findViewById(v, R.id.providerListView);

        View header = inflater.inflate(R.layout.addprovider_page_header, null);
        View footer = inflater.inflate(R.layout.addprovider_page_footer, null);

        // The header is not selectable and takes list position 0, shifting every adapter item down
        // by one.
        providerListView.addHeaderView(header, null, false);
        providerListView.addFooterView(footer);

        providersListAdapter = new ProvidersListAdapter(getActivity(), R.layout.provider_list_item, new ArrayList<DocumentAccount>());
        providerListView.setAdapter(providersListAdapter);

        providerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so tapping position 3 opens adapter item 2.
                if (providerClickListener != null && position > 0) {
                    providerClickListener.startAddActivity(providersListAdapter.getItem(position - 1));
                }
            }
        });

        // Stays visible until the provider response arrives.
        showProgressDialog(null);

        ValtarenNetworkManager.getInstanceSharedManager().getAllContentPlanProviders(new ResponseListener(getActivity()) {
            @Override
            public void onResponse(NetworkManager.NetworkResult response) {
                // The dialog is dismissed only while the fragment is still attached to its
                // activity.
                if (isAdded()) {
                    dismissProgressDialog();
                }
                if (response.isSucces()) {
                    // The adapter is updated even after detachment, since it is held in a field;
                    // the result object is cast to an ArrayList of accounts.
                    providersListAdapter.setObjects((ArrayList<DocumentAccount>) response.getResultObj());
                } else if (isAdded()) {
                    Toast.makeText(AddProviderFragment.this.getActivity(), response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });

        return v;
    }
}
