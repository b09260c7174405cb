/*
 * Runs the add-provider flow in a single container. It shows a local registration form, a name
 * form or an OAuth page, depending on what the selected account supports. If the account supports
 * none of these, it opens the web login in a browser instead. Forms hand their collected
 * parameters to onParamsGet, which sends them through the shared network manager. A successful
 * reply either finishes with RESULT_OK (local) or stores the returned URL and swaps in the OAuth
 * fragment, which reads the URL through getUrl and calls onSucces once authorised.
 */
package com.valtaren.primadeskenterprise.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import citrix.android.app.Activity;

import com.valtaren.primadeskenterprise.R;

import core.primadesk.com.activities.DocumentBaseActivity;
import core.primadesk.com.fragments.AddProviderGetNameFragment;
import core.primadesk.com.fragments.AddProviderLocalyFragment;
import core.primadesk.com.fragments.AddProviderOAuthFragment;
import core.primadesk.com.fragments.BaseFragment;
import core.primadesk.com.fragments.ValtarenBaseFragment;
import core.primadesk.com.fragments.customClasses.GetProviderParamsDelegate;
import core.primadesk.com.network.NetworkManager;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.network.ResponseListener;
import core.primadesk.com.provider.DocumentAccount;
import core.primadesk.com.provider.Provider;

import org.json.JSONException;
import org.json.JSONObject;

public class AddProviderActivity extends DocumentBaseActivity implements AddProviderOAuthFragment.OAuthSuccesListener, GetProviderParamsDelegate {

	public static final String START_FRAGMENT = "start_fragment";
	public static final String SELECTED_PROVIDER = "SELECTED_PROVIDER";
	public static final String PROVIDER_ID = "PROVIDER_ID";
	public static final int START_ADDPROVIDER = 0;
	public static final int START_OAUTH = 1;
	public static final String URL = "url";
	public static final int ADD_PROVIDER_TASK = 100;
	/**
	 * Static, so every instance shares it. The OAuth fragment reads it back through getUrl.
	 */
	public static String url = "";

	private DocumentAccount mProvider;
	/**
	 * Taken from the "providerId" field of a successful add reply. It stays -1 when the field is
	 * missing or the reply does not parse as JSON.
	 */
	private int newAccountID = -1;
	/**
	 * Decides what a successful add does: true finishes at once, false continues to OAuth.
	 */
	private boolean isLocal = false;

	@Override
	protected void ctx_onCreate(Bundle savedInstanceState) {
		super.ctx_onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_provider);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra defaults to 0, which is START_ADDPROVIDER. START_OAUTH (1) takes the
			// else branch with a URL supplied by the caller.
			if (intent.getIntExtra(START_FRAGMENT, 0) == START_ADDPROVIDER) {
				// Set first so that backing out at any step reports cancellation to the caller.
				setResult(RESULT_CANCELED);
				mProvider = (DocumentAccount) intent.getParcelableExtra(SELECTED_PROVIDER);
				BaseFragment fm = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
				// After recreation the container already holds a fragment whose tag is an enum
				// name, so valueOf maps it back and setCurrentFragment finds it by tag and adds
				// nothing.
				if (fm != null && fm.getTag() != null) {
					setCurrentFragment(FRAGMENTS.valueOf(fm.getTag()));
				} else {
					if (mProvider.canRegisterProviderLocally()) {
						isLocal = true;
						setCurrentFragment(FRAGMENTS.AddProviderLocalFragment);
					} else if (mProvider.canRegisterProviderWithOAuth()) {
						isLocal = false;
						setCurrentFragment(FRAGMENTS.AddProviderGetNameFragment);
					} else {
						isLocal = false;
						Intent webViewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ValtarenNetworkManager.WEB_LOGIN_URL()));
						Activity.startActivity(this, webViewIntent);
					}
				}
			} else {
				url = intent.getStringExtra(URL);
				mProvider = (DocumentAccount) intent.getParcelableExtra(SELECTED_PROVIDER);
				// The OAuth page is shown only when the caller passed a nonempty URL.
				if (!url.equals("")) {
					setCurrentFragment(FRAGMENTS.AddProviderOAuthFragment);
				}
			}
		}
	}

	public void addProvider(ValtarenNetworkManager.AddProviderParams params) {
		showProgressDialog(null);
		ValtarenNetworkManager.getInstanceSharedManager().addProvider(params, new ResponseListener(this) {

			@Override
			public void onResponse(NetworkManager.NetworkResult response) {
				dismissProgressDialog();
				if (response.isSucces()) {
					try {
						JSONObject result = new JSONObject(response.getResponseString());
						newAccountID = result.optInt("providerId", -1);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (isLocal) {
						onSucces();
					} else {
						Intent data = new Intent();
						data.putExtra(PROVIDER_ID, newAccountID);
						// The result is still RESULT_CANCELED but now carries the new provider id,
						// so the caller gets the id even if OAuth is abandoned. onSucces later
						// replaces it with RESULT_OK and no data.
						setResult(RESULT_CANCELED, data);
						// The reply's result object serves as the OAuth URL that the fragment
						// fetches through getUrl.
						url = (String) response.getResultObj();
						setCurrentFragment(FRAGMENTS.AddProviderOAuthFragment);
					}
				} else {
					Toast.makeText(AddProviderActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onSucces() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onParamsGet(ValtarenNetworkManager.AddProviderParams params) {
		addProvider(params);

	}

	private void setCurrentFragment(FRAGMENTS typeOfFragment) {
		FragmentManager fm = getSupportFragmentManager();
		String tag = typeOfFragment.toString();
		// Looking up by tag first leaves a fragment that is already present untouched, with no new
		// transaction.
		ValtarenBaseFragment fragment = (ValtarenBaseFragment) fm.findFragmentByTag(tag);

		if (fragment == null) {
			switch (typeOfFragment) {
			case AddProviderLocalFragment:
				fragment = new AddProviderLocalyFragment();
				break;
			case AddProviderGetNameFragment:
				fragment = new AddProviderGetNameFragment();
				break;
			case AddProviderOAuthFragment:
				fragment = new AddProviderOAuthFragment();
				break;
			default:
				break;

			}
			FragmentTransaction transaction = fm.beginTransaction();
			// Only the OAuth fragment reports success back, so only it gets this activity as
			// listener.
			if (tag.equals(FRAGMENTS.AddProviderOAuthFragment.toString())) {
				fragment.setOAuthSuccesListener(this);
			}
			transaction.replace(R.id.container, fragment, tag);
			transaction.commit();
		}
	}

	@Override
	public Provider getProvider() {
		return mProvider;
	}

	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * Each constant's name doubles as the fragment tag used in the container.
	 */
	private enum FRAGMENTS {
		AddProviderLocalFragment, AddProviderGetNameFragment, AddProviderOAuthFragment
	}
}
