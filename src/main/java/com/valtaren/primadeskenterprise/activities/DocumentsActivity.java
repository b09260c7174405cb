/*
 * Browses the folders of one document account. Each opened folder pushes a new list fragment onto
 * the back stack. The path is mirrored in a crumb label and in a folder stack whose last element
 * is the current folder. Fragments pull the account and current folder back through
 * getDocumentAccount and getFolder, and call back for clicks, view mode, sharing, favourites and
 * starting OAuth via AddProviderActivity. The crumb, current folder and folder stack survive
 * recreation through the saved-state bundle. The back handler trims the crumb and stack before
 * popping a fragment, so these must stay in step with onItemClick.
 */
package com.valtaren.primadeskenterprise.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import citrix.android.app.Activity;

import com.valtaren.primadeskenterprise.R;

import core.primadesk.com.activities.DocumentBaseActivity;
import core.primadesk.com.fragments.BaseFragment;
import core.primadesk.com.fragments.DocumentsListFragment;
import core.primadesk.com.fragments.customClasses.SwipeDocumentsListListner;
import core.primadesk.com.models.Document;
import core.primadesk.com.network.NetworkManager;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.network.ResponseListener;
import core.primadesk.com.provider.DocumentAccount;

import java.util.ArrayList;

public class DocumentsActivity extends DocumentBaseActivity implements AdapterView.OnItemClickListener, DocumentsListFragment.ViewModeDelegate, SwipeDocumentsListListner, DocumentBaseActivity.ShoudUpdateFragment,
		DocumentsListFragment.StartActivityListener, BaseFragment.GetDataFromActivity {

	private boolean isGridView = false;
	private TextView mCrumbTextView;
	private String mCrumb = "/";
	private DocumentAccount account;
	private Document folder;
	/**
	 * Bundle keys for the three values written in ctx_onSaveInstanceState and read back in
	 * ctx_onCreate.
	 */
	private String CRUMB_KEY = "CRUMB_KEY";
	private String FOLDER_KEY = "FOLDER_KEY";
	private String FOLDERS_KEY = "FOLDERS_KEY";

	/**
	 * Stack of opened folders, root excluded. Its last element is the same object as folder.
	 */
	private ArrayList<Document> folders = new ArrayList<Document>();

	@Override
	protected void ctx_onCreate(Bundle savedInstanceState) {

		super.ctx_onCreate(savedInstanceState);

		setContentView(R.layout.activity_documents);
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		mCrumbTextView = (TextView) findViewById(R.id.documentFolderCrumb);
		account = getIntent().getParcelableExtra("PARENT_OBJECT");
		// The root fragment is built only on first creation. On recreation the fragment manager
		// restores the fragments, so only this activity's own fields come from the bundle.
		if (savedInstanceState == null) {
			DocumentsListFragment documentsListFragment = new DocumentsListFragment();
			documentsListFragment.setGridView(isGridView);
			if (account != null) {
				documentsListFragment.setCurentAccount(account);
				// The crumb starts as the account name, and each opened folder appends "/" plus
				// its name.
				mCrumb = account.getName();
				// A display name of "SDCard" marks the list as local. onItemClick repeats the same
				// check for every subfolder fragment.
				if (account.getDisplayName().equals("SDCard"))
					documentsListFragment.setLocal(true);
			}
			documentsListFragment.setDocumentClickListner(this);
			documentsListFragment.setStartActivityListner(this);
			documentsListFragment.setViewModeDelegate(this);
			documentsListFragment.setGetDataFromActivity(this);
			documentsListFragment.setSwipeDocumentsListListner(this);

			getSupportFragmentManager().beginTransaction().replace(R.id.container, documentsListFragment).commit();
		} else {
			folders = savedInstanceState.getParcelableArrayList(FOLDERS_KEY);
			folder = savedInstanceState.getParcelable(FOLDER_KEY);
			mCrumb = savedInstanceState.getString(CRUMB_KEY);
		}
		// Registers this activity for the base activity's shouldUpdate callback.
		setmShoudUpdateFragment(this);

		mCrumbTextView.setText(mCrumb);
	}

	@Override
	protected void ctx_onSaveInstanceState(Bundle outState) {

		outState.putString(CRUMB_KEY, mCrumb);
		outState.putParcelable(FOLDER_KEY, folder);
		outState.putParcelableArrayList(FOLDERS_KEY, folders);

		super.ctx_onSaveInstanceState(outState);
	}

	@Override
	public void onDocumentItemClick(Document document) {

	}

	@Override
	public void ctx_onBackPressed() {
		// Example: "Drive/A/B" gives index 7 and becomes "Drive/A". A root crumb such as "Drive"
		// gives -1 and the default "/" gives 0; neither is above 0, so both stay as they are.
		int index = mCrumb.lastIndexOf("/");
		if (index > 0)
			mCrumb = mCrumb.substring(0, index);
		// Dropping the last folder makes the new last element current. An empty stack means the
		// root, with folder null.
		if (folders != null) {
			int size = folders.size();
			if (size == 0) {
				folder = null;
			} else {
				folders.remove(size - 1);
				size = folders.size();
				if (size == 0) {
					folder = null;
				} else {
					folder = folders.get(size - 1);
				}
			}
		}

		mCrumbTextView.setText(mCrumb);

		// Each opened folder added one back-stack entry, so popping one returns to the parent
		// listing. With no entries left, the default back handling runs.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
			getSupportFragmentManager().popBackStack();
		else
			super.ctx_onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Document document = (Document) parent.getAdapter().getItem(position);
		// Folders open a new list fragment. Files get a context menu from the base activity, with
		// the crumb passed as their path.
		if (document.isFolder()) {
			folder = document;
			folders.add(document);
			DocumentsListFragment documentsListFragment = new DocumentsListFragment();
			if (account.getDisplayName().equals("SDCard"))
				documentsListFragment.setLocal(true);
			documentsListFragment.setGridView(isGridView);
			documentsListFragment.setDocumentClickListner(this);
			documentsListFragment.setGetDataFromActivity(this);
			documentsListFragment.setCurentFolder(document);
			documentsListFragment.setViewModeDelegate(this);
			documentsListFragment.setStartActivityListner(this);
			documentsListFragment.setSwipeDocumentsListListner(this);
			// The back-stack entry is what ctx_onBackPressed pops to return to this level.
			getSupportFragmentManager().beginTransaction().replace(R.id.container, documentsListFragment).addToBackStack(null).commit();

			mCrumb += "/" + document.getName();
			mCrumbTextView.setText(mCrumb);
		} else {
			showFileContextMenu(document, mCrumb, this);
		}
	}

	@Override
	public boolean ctx_onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.documents_activity_menu, menu);
		final MenuItem addItem = menu.findItem(R.id.switchViewButton);
		// The custom action view takes the clicks itself, so the listener forwards them to
		// performIdentifierAction, which routes to onOptionsItemSelected as a normal tap would.
		addItem.getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.performIdentifierAction(addItem.getItemId(), 0);
			}
		});
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem item = menu.findItem(R.id.switchViewButton);
		// Shows the icon of the mode a tap switches to: the list icon while in grid, the grid icon
		// while in list.
		if (isGridView) {
			((ImageView) citrix.android.view.View.findViewById(item.getActionView(), R.id.menuItemImage)).setImageResource(R.drawable.list_ico);
		} else {
			((ImageView) citrix.android.view.View.findViewById(item.getActionView(), R.id.menuItemImage)).setImageResource(R.drawable.grid_ico);
		}

		MenuItem searchViewMenuItem = menu.findItem(R.id.searchButton);
		SearchView mSearchView = (SearchView) searchViewMenuItem.getActionView();

		// Looks up the platform's internal search button id by name so its icon can be replaced.
		int searchImgId = Activity.getResources(this).getIdentifier("android:id/search_button", null, null);

		((ImageView) mSearchView.findViewById(searchImgId)).setImageResource(R.drawable.search_icon);
		SearchManager searchManager = (SearchManager) Activity.getSystemService(this, Context.SEARCH_SERVICE);
		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation goes through the same crumb and stack trimming as the back button.
			onBackPressed();
			result = super.onOptionsItemSelected(item);
			break;
		case R.id.switchViewButton:
			// Only the visible fragment is switched here. Fragments created later read isGridView
			// when they are built.
			isGridView = !isGridView;
			DocumentsListFragment fragment = (DocumentsListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
			fragment.setGridView(isGridView);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		// Runs after every item so onPrepareOptionsMenu redraws the switch icon.
		invalidateOptionsMenu();
		return result;
	}

	@Override
	public boolean isGridView() {

		return isGridView;
	}

	@Override
	public void deleteDocuments(ArrayList<Document> documents) {

	}

	@Override
	public void copyDocuments(ArrayList<Document> documents) {

	}

	@Override
	public void shareDocuments(ArrayList<Document> documents, boolean IsLocal) {
		// Local sharing passes only the first document. Remote sharing hands the whole list to
		// ShareActivity.
		if (documents != null && documents.size() > 0) {
			if (IsLocal) {
				doLocalShare(documents.get(0));
			} else {
				Intent intent = new Intent(this, ShareActivity.class);
				intent.putParcelableArrayListExtra("DOCUMENTS_ARRAY", documents);
				Activity.startActivity(this, intent);
			}
		} else
			Toast.makeText(this, R.string.no_selected_documents, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void addToFavorites(ArrayList<Document> documents) {

		// Accounts with these two provider ids are refused with an error toast before any other
		// check.
		if (account.getUniqueProviderId() == 167 || account.getUniqueProviderId() == 165) {
			Toast.makeText(this, Activity.getString(this, R.string.add_to_fav_error), Toast.LENGTH_SHORT).show();
			return;
		}

		// A single folder in the selection blocks the whole request.
		boolean canAdd = true;
		for (Document current : documents) {
			if (current.isFolder()) {
				canAdd = false;
				break;
			}
		}

		if (canAdd) {
			showProgressDialog(null);
			// The crumb text currently displayed is sent as the documents' path.
			ValtarenNetworkManager.getInstanceSharedManager().addDocumentsTofavorites(documents, mCrumbTextView.getText().toString(),
					new ResponseListener(this) {

						@Override
						public void onResponse(NetworkManager.NetworkResult response) {
							dismissProgressDialog();
							if (response.isSucces())
								Toast.makeText(DocumentsActivity.this, R.string.favorites_add_succes, Toast.LENGTH_SHORT).show();
							else {
								Toast.makeText(DocumentsActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					});
		} else {
			Toast.makeText(DocumentsActivity.this, R.string.error_add_to_fav_folder, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void shouldUpdate() {
		// Reached through the base activity's update hook. It reloads the list of whichever
		// fragment is in the container.
		DocumentsListFragment documentsListFragment = (DocumentsListFragment) getSupportFragmentManager().findFragmentById(R.id.container);

		documentsListFragment.updateDocumentsList();
	}

	@Override
	public void shouldStartActivityListener(String url) {
		// Opens AddProviderActivity directly in its OAuth branch with this account and URL. The
		// result comes back under ADD_PROVIDER_TASK.
		Intent intent = new Intent(DocumentsActivity.this, AddProviderActivity.class);
		intent.putExtra(AddProviderActivity.START_FRAGMENT, AddProviderActivity.START_OAUTH);
		intent.putExtra(AddProviderActivity.SELECTED_PROVIDER, account);
		intent.putExtra(AddProviderActivity.URL, url);
		startActivityForResult(intent, AddProviderActivity.ADD_PROVIDER_TASK);
	}

	@Override
	public DocumentAccount getDocumentAccount() {
		return account;
	}

	@Override
	public Document getFolder() {
		return folder;
	}

	@Override
	protected void updateBottomActionBar() {
		Fragment fm = getSupportFragmentManager().findFragmentById(R.id.container);
		// The instanceof check means the action bar is refreshed only when the container holds a
		// list fragment.
		if (fm instanceof DocumentsListFragment)
			((DocumentsListFragment) fm).updateActionBar();
	}

}
