/*
 * Main screen after login: a sliding-menu activity that swaps a home fragment and an add-provider
 * fragment in its content area and sends menu, action bar and list taps to other activities.
 * setCurrentFragment is the one switch point for the content area. It tags each fragment with its
 * enum name and sets menuChecked, which the add button colour, the back key and the menu's first
 * row all read. Results from the add-provider and settings activities come back through
 * ctx_onActivityResult, and a successful add sets isAdded so that the next resume returns to the
 * home fragment.
 */
package com.valtaren.primadeskenterprise.activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import citrix.android.app.Activity;
import citrix.android.content.pm.PackageManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.valtaren.primadeskenterprise.R;

import core.primadesk.com.ValtarenCoreApplication;
import core.primadesk.com.datebase.PDFileDao;
import core.primadesk.com.fragments.AddProviderFragment;
import core.primadesk.com.fragments.HomeFragment;
import core.primadesk.com.fragments.ValtarenBaseFragment;
import core.primadesk.com.network.NetworkManager;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.network.ResponseListener;
import core.primadesk.com.provider.DocumentAccount;
import core.primadesk.com.user.UserMgr;
import core.primadesk.com.utils.CopyPasteManager;

public class HomeActivity extends SlidingFragmentActivity implements
		AdapterView.OnItemClickListener, HomeFragment.OnSectionClick,
		AddProviderFragment.OnAddProviderCLick {

	/**
	 * Intent extra key that ctx_onCreate reads to choose the first fragment on a fresh start.
	 */
	private static final String CONTENT_TYPE = "content_type";

	/**
	 * Values for the CONTENT_TYPE extra; LoginActivity passes HOME after a login.
	 */
	public static final int HOME = 0;
	public static final int ADD = 1;

	/**
	 * True only while the add-provider fragment is current, as set at the end of
	 * setCurrentFragment.
	 */
	boolean menuChecked = false;

	/**
	 * Set when the add-provider activity returns RESULT_OK and consumed in ctx_onResume, which
	 * runs after the result has been delivered.
	 */
	private boolean isAdded;
	
	/**
	 * Builds the intent that opens this activity on a given screen; on a fresh start only HOME or
	 * ADD place a fragment, and other values leave the content area empty.
	 */
	public static Intent getHomeActivity(Context context, int contentType) {
		Intent intent = new Intent(context, HomeActivity.class);
		intent.putExtra(CONTENT_TYPE, contentType);
		return intent;
	}

	@Override
	protected void ctx_onResume() {
		super.ctx_onResume();

		// The switch waits for the resume, and the flag is cleared so that later resumes keep
		// whatever screen is current.
		if (isAdded) {
			setCurrentFragment(FRAGMENTS.HomeFragment);
			isAdded = false;
		}
	}

	@Override
	public void ctx_onCreate(Bundle savedInstanceState) {
		super.ctx_onCreate(savedInstanceState);
		setSlidingActionBarEnabled(true);
		setContentView(R.layout.activity_home);

		if (getActionBar() != null) {
			getActionBar().setHomeButtonEnabled(true);
		}

		// After recreation the fragment manager has already restored the shown fragment, so only
		// menuChecked and the menu need resyncing; valueOf works because setCurrentFragment uses
		// the enum name as the tag.
		if (savedInstanceState != null) {
			ValtarenBaseFragment fm = (ValtarenBaseFragment) getSupportFragmentManager()
					.findFragmentById(R.id.content);

			if (fm != null) {
				setCurrentFragment(FRAGMENTS.valueOf(fm.getTag()));
			}
		} else if (getIntent() != null) {
			// A missing extra yields 2, which matches neither case, so no fragment is placed.
			switch (getIntent().getIntExtra(CONTENT_TYPE, 2)) {
			case HOME:
				setCurrentFragment(FRAGMENTS.HomeFragment);
				break;
			case ADD:
				setCurrentFragment(FRAGMENTS.AddProviderFragment);
				break;
			default:
				break;
			}
		}

		// Handle sliding menu initialization start
		View view = View.inflate(this, R.layout.sliding_menu, null);

		// Shows the installed package's version name in the menu header; if the lookup fails, the
		// text is simply left unset.
		TextView appVersion = (TextView) citrix.android.view.View.findViewById(view, R.id.appVersion);
		
		try {
			appVersion.setText(PackageManager.getPackageInfo(Activity.getPackageManager(this),
					Activity.getPackageName(this), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setBehindContentView(view);

		SlidingMenu mSlidingMenu = getSlidingMenu();
		// The menu slides in from the left, can be dragged open only from the screen edge, and
		// leaves 100 pixels of content visible.
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setBehindOffset(100);

		String[] mMenuTitles = Activity.getResources(this).getStringArray(R.array.menu_items);

		ListView mMenuList = (ListView) citrix.android.view.View.findViewById(
				mSlidingMenu.getMenu(), R.id.menu_list);
		mMenuList
				.setAdapter(new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, mMenuTitles));

		mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions follow the order of the menu_items string array, so reordering that
				// array changes which action each row triggers.
				switch (position) {
				case 0:
					// Choosing Home while the home fragment is already current does nothing except
					// close the menu.
					if (menuChecked)
						setCurrentFragment(FRAGMENTS.HomeFragment);

					break;
				case 1:
					setCurrentFragment(FRAGMENTS.AddProviderFragment);
					break;
				case 2:
					Intent intent = new Intent(HomeActivity.this,
							SettingsActivity.class);

					// Started for a result so that a SHOULD_UPDATE reply can reload the home
					// documents.
					startActivityForResult(intent, SettingsActivity.SETTING_ACTIVITY);
					break;
				case 3:

					Activity.startActivity(HomeActivity.this, WebActivity
									.getWebIntent(HomeActivity.this, "https://support.vendor.example"));

					break;
				case 4:

					Activity.startActivity(HomeActivity.this, WebActivity
							.getWebIntent(HomeActivity.this, "https://www.vendor.example/"));

					break;

				case 5:

					// Logout ends the session, deletes the local file table and clears cookies. It
					// then sets WAS_LOGGED to false, opens the login screen, resets the SSL and
					// autosync preferences and finishes this activity.
					UserMgr.getInstance().logoutUser();

					// Delete local db
					PDFileDao.getInstance().deleteTable();

					// clear cookies

					UserMgr.getInstance().getCredentials().getCookieManager()
							.getCookieStore().removeAll();

					citrix.android.content.Context.getSharedPreferences(
							ValtarenCoreApplication.getAppContext(),
							"ValtarenCore",
							android.content.Context.MODE_PRIVATE)
							.edit()
							.putBoolean(LoginActivity.WAS_LOGGED, false)
							.apply();

					Intent startLaunchIntent = new Intent(HomeActivity.this,
							LoginActivity.class);

					Activity.startActivity(HomeActivity.this, startLaunchIntent);

					// reset the SSL and autosync settings
					SharedPreferences settings = citrix.android.content.Context
							.getSharedPreferences(
									ValtarenCoreApplication.getAppContext(),
									"ValtarenCore",
									android.content.Context.MODE_PRIVATE);

					settings.edit().putBoolean("ALLOW_SSL", false).apply();
					settings.edit().putBoolean("AUTOSYNC", false).apply();

					finish();

					break;
				default:
					Toast.makeText(HomeActivity.this,
							R.string.not_implement_yet, Toast.LENGTH_SHORT)
							.show();
					break;
				}

				// Runs after every row, including the not-implemented toast, so the sliding menu
				// always closes after a choice.
				showContent();
			}
		});

		// Inform the user about copied content
		if (CopyPasteManager.getInstanceSharedManager()
				.getCopiedDocumentsCount() > 0) {
			// Files that other apps handed over in LoginActivity.handleIntent are held by
			// CopyPasteManager; this dialog only informs the user, and OK just dismisses it.
			new AlertDialog.Builder(this)
					.setTitle(R.string.upload)
					.setMessage(R.string.documents_copy)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setIcon(android.R.drawable.ic_dialog_alert).show();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		hideKeyboard();

		boolean flag;
		// The title and home items both toggle the sliding menu.
		switch (item.getItemId()) {
		case android.R.id.title:
		case android.R.id.home:
			toggle();
			flag = true;
			break;
		// The add button works as a toggle: on the add screen it returns home, and elsewhere it
		// opens the add screen.
		case R.id.addButton:
			if (menuChecked)
				setCurrentFragment(FRAGMENTS.HomeFragment);
			else
				setCurrentFragment(FRAGMENTS.AddProviderFragment);

			flag = true;
			break;

		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}

		// Rebuilds the options menu so that onPrepareOptionsMenu repaints the add button for the
		// new menuChecked value.
		invalidateOptionsMenu();

		return flag;

	}

	@Override
	public boolean ctx_onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.home_activity_menu, menu);

		final Menu m = menu;

		final MenuItem addItem = menu.findItem(R.id.addButton);
		// The add item uses a custom action view, which takes the tap itself; forwarding it
		// through performIdentifierAction sends it to onOptionsItemSelected like any other item.
		addItem.getActionView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				m.performIdentifierAction(addItem.getItemId(), 0);
			}
		});

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		final MenuItem item = menu.findItem(R.id.addButton);

		// The add button shows the selected colour while the add-provider screen is current.
		if (menuChecked)
			item.getActionView().setBackgroundColor(
					Activity.getResources(this).getColor(R.color.home_add_provider_selected));
		else
			item.getActionView().setBackgroundColor(
					Activity.getResources(this).getColor(R.color.home_add_provider_unselected));
		
		MenuItem searchViewMenuItem = menu.findItem(R.id.searchButton);
		final SearchView mSearchView = (SearchView) searchViewMenuItem.getActionView();
		// Looks up the platform's internal search button id by name so that its icon can be
		// replaced with the app's own.
		int searchImgId = Activity.getResources(this).getIdentifier("android:id/search_button", null, null);
		ImageView v = (ImageView) mSearchView.findViewById(searchImgId);
		v.setImageResource(R.drawable.search_icon);
		
		SearchManager searchManager = (SearchManager) Activity.getSystemService(this,Context.SEARCH_SERVICE);
		// Binds the view to this activity's searchable configuration, so a submitted query is
		// delivered as a search intent.
		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Clearing focus hides the keyboard, and returning false leaves the query to the
				// SearchView's default submission.
				mSearchView.clearFocus();
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Items in the clicked list are DocumentAccount objects; provider id 42 opens the search
		// screen through sectionClicked(0), and any other provider opens its documents.
		DocumentAccount ob = (DocumentAccount) parent.getAdapter().getItem(
				position);

		if (ob.getUniqueProviderId() == 42) {
			sectionClicked(0);
		} else {
			Intent intent = new Intent(this, DocumentsActivity.class);
			intent.putExtra("PARENT_OBJECT", ob);
			Activity.startActivity(this, intent);
		}
	}

	@Override
	public void startAddActivity(DocumentAccount documentAccount) {

		Intent intent = new Intent(this, AddProviderActivity.class);
		intent.putExtra("SELECTED_PROVIDER", documentAccount);

		// The request code 100 is matched in ctx_onActivityResult.
		startActivityForResult(intent, 100);

	}

	@Override
	protected void ctx_onActivityResult(int requestCode, int resultCode,
			Intent data) {

		if (requestCode == 100) {
			// On success only a toast is shown here; the switch to home waits for ctx_onResume.
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, R.string.provider_add_succes,
						Toast.LENGTH_SHORT).show();

				isAdded = true;
			} else if (data != null) {
				// Delete the provider if it was not deleted
				final int providerId = data.getIntExtra("PROVIDER_ID", -1);

				// The add screen may return a provider id when it does not succeed; the -1 default
				// together with this check skips the server call when no id came back.
				if (providerId > 0) {
					// The progress dialog stays up until the delete request answers, whatever the
					// outcome.
					showProgressDialog(null);
					
					ValtarenNetworkManager.getInstanceSharedManager()
							.deleteProviderById(providerId,
									new ResponseListener(this) {

										@Override
										public void onResponse(
												NetworkManager.NetworkResult response) {
											dismissProgressDialog();
										}
									});
				}
			}
		} else if (requestCode == SettingsActivity.SETTING_ACTIVITY) {
			// Only a current home fragment reloads its documents; when the add screen is shown,
			// the update is ignored.
			if (resultCode == SettingsActivity.SHOULD_UPDATE) {
				Fragment bs = getSupportFragmentManager()
						.findFragmentById(R.id.content);
				if (bs instanceof HomeFragment) {
					((HomeFragment) bs).getUserDocuments(this);
				}
			}
		} else
			super.ctx_onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void sectionClicked(int number) {
		switch (number) {
		case 0:
			// Opens a document search with fixed extras: 50 rows, search mode on and search type
			// 4.
			Intent intent = new Intent(this, SearchActivity.class);
			intent.setAction(Intent.ACTION_SEARCH);
			intent.putExtra("ROWS_NUMBER", 50);
			intent.putExtra("SEARCH_MODE", true);
			intent.putExtra("SEARCH_TYPE", 4);
			Activity.startActivity(this, intent);
			break;
		case 1:
			Fragment bs = getSupportFragmentManager()
					.findFragmentById(R.id.content);
			// The favourite account comes from the home fragment's header adapter; if the home
			// fragment is not current or has no favourite, nothing opens.
			if (bs instanceof HomeFragment) {
				DocumentAccount docAc = ((HomeFragment) bs).headerGridViewAdapter
						.getFavoriteAccount();
				if (docAc != null) {
					Intent intent1 = new Intent(this, DocumentsActivity.class);
					intent1.putExtra("PARENT_OBJECT", docAc);
					Activity.startActivity(this, intent1);
				}
			}
			break;
		}
	}

	@Override
	public void ctx_onBackPressed() {
		// On the add screen, back returns home instead of leaving the activity.
		if (menuChecked)
			setCurrentFragment(FRAGMENTS.HomeFragment);
		else
			super.ctx_onBackPressed();
	}

	/**
	 * Reuses a fragment already registered under the enum name; otherwise it creates one and
	 * replaces the content with it. commitAllowingStateLoss lets the change run even after state
	 * is saved. In every case menuChecked and the menu are refreshed. Example: calling with
	 * HomeFragment while the home fragment is shown finds it by tag, commits nothing and sets
	 * menuChecked to false.
	 */
	final void setCurrentFragment(FRAGMENTS typeOfFragment) {
		// get fragments manager
		FragmentManager fm = getSupportFragmentManager();

		String tag = typeOfFragment.toString();

		ValtarenBaseFragment fragment = (ValtarenBaseFragment) fm
				.findFragmentByTag(tag);

		if (fragment == null) {
			switch (typeOfFragment) {
			case HomeFragment:
				fragment = new HomeFragment();
				break;
			case AddProviderFragment:
				fragment = new AddProviderFragment();
				break;
			default:
				break;
			}

			// update fragment
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.content, fragment, tag);
			transaction.commitAllowingStateLoss();
		}

		menuChecked = tag
				.equals(FRAGMENTS.AddProviderFragment.toString());
		invalidateOptionsMenu();
	}

	/**
	 * The constant names double as fragment tags, so renaming one breaks restoring a saved
	 * fragment in ctx_onCreate.
	 */
	enum FRAGMENTS {
		AddProviderFragment, HomeFragment,
	}

}
