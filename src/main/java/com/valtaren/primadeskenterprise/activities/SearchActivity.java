/*
 * Hosts a single SearchFragment under SEARCH_TAG and configures it from the extras of a search
 * intent. The activity also acts as the fragment's swipe-action listener. Sharing hands the
 * selected documents to ShareActivity. Adding to favorites shows a progress dialog, sends the
 * request through the shared network manager, and dismisses the dialog and shows a toast when the
 * response arrives. The activity registers itself as the update callback, so shouldUpdate
 * refreshes the fragment held in the container.
 */
package com.valtaren.primadeskenterprise.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.Toast;

import citrix.android.app.Activity;

import com.valtaren.primadeskenterprise.R;

import core.primadesk.com.activities.DocumentBaseActivity;
import core.primadesk.com.fragments.SearchFragment;
import core.primadesk.com.fragments.customClasses.SwipeDocumentsListListner;
import core.primadesk.com.models.Document;
import core.primadesk.com.network.NetworkManager;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.network.ResponseListener;

import java.util.ArrayList;

public class SearchActivity extends DocumentBaseActivity implements DocumentBaseActivity.ShoudUpdateFragment, SwipeDocumentsListListner {
	
	public static final String SEARCH_TYPE="SEARCH_TYPE";
	public static final String SEARCH_MODE="SEARCH_MODE";
	public static final String SEARCH_TAG="SEARCH_TAG";
	public static final String ROWS_NUMBER="ROWS_NUMBER";

	@Override
	protected void ctx_onCreate(Bundle savedInstanceState) {
		super.ctx_onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		 // Show the Up button in the action bar.
        if(getActionBar() != null){
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        Intent intent = getIntent();
        String query = "";
    	// Defaults stay in effect unless the intent action is ACTION_SEARCH: an empty query,
    	// search type 4, not recent, and 0 rows; each extra also falls back to these same values
    	// if it is absent.
    	int searchType = 4;
    	boolean isRecent =false;
    	int rowsNumber = 0;
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
        	query = intent.getStringExtra(SearchManager.QUERY);
        	searchType = intent.getIntExtra(SEARCH_TYPE, 4);
        	isRecent = intent.getBooleanExtra(SEARCH_MODE, false);
        	rowsNumber = intent.getIntExtra(ROWS_NUMBER, 0);
        }  
        setCurrentFragment(query, searchType, isRecent, rowsNumber);
        setmShoudUpdateFragment(this);
	
	}

	@Override
	public void onDocumentItemClick(Document doc) {
		// Delegates to the base activity's context menu for the tapped document, passing an empty
		// string and this activity.
		showFileContextMenu(doc, "", this);		
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:   
        	finish();                     
            break;
        default:
            break;
        }
		
		// The menu is invalidated for every item, including Up after finish has already been
		// called.
		invalidateOptionsMenu();
		return super.onOptionsItemSelected(item);
	}	
	
	private void setCurrentFragment(String query, int searchType, boolean isRecent, int rowsNumber){
		FragmentManager fm = getSupportFragmentManager();
		// A fragment found under the tag, for example after recreation, is reused and given the
		// new values instead of creating a second instance.
		SearchFragment f =(SearchFragment) fm.findFragmentByTag(SEARCH_TAG);
		if(f == null){
			f = new SearchFragment();
		}
		FragmentTransaction ft = fm.beginTransaction();
		f.setSearchString(query);
		f.setSearchType(searchType);
		f.setRecent(isRecent);
		f.setRowsNumber(rowsNumber);
		f.setSwipeDocumentsListListner(this);
		// Replace removes whatever fragment occupies the container and re-adds this one under the
		// same tag, so the lookup above finds it next time.
		ft.replace(R.id.container, f, SEARCH_TAG);
		ft.commit();
	}

	@Override
	public void deleteDocuments(ArrayList<Document> selectedEntities) {
		
	}

	@Override
	public void copyDocuments(ArrayList<Document> selectedDocuments) {
		
	}

	@Override
	public void shareDocuments(ArrayList<Document> docs, boolean IsLocal) {
		Intent intent = new Intent(this, ShareActivity.class);
		// ShareActivity reads this list back under DOCUMENTS_ARRAY in its ctx_onCreate.
		intent.putParcelableArrayListExtra(ShareActivity.DOCUMENTS_ARRAY, docs);
		Activity.startActivity(this, intent);
	}


	@Override
	public void addToFavorites(ArrayList<Document> docs) {
		 showProgressDialog(null);
		 // The callback first dismisses the dialog shown above, then toasts either the success
		 // string or the server's error message.
		 ResponseListener listener = new ResponseListener(this) {
			
			@Override
			public void onResponse(NetworkManager.NetworkResult response) {
				SearchActivity.this.dismissProgressDialog();
				if(response.isSucces()){
			    	Toast.makeText(SearchActivity.this, R.string.favorites_add_succes, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(SearchActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
				
			}
		};
		
		ValtarenNetworkManager.getInstanceSharedManager().addDocumentsTofavorites(docs, "", listener);		
	}

	@Override
	public void shouldUpdate() {
		// Looks up by container id rather than by tag; setCurrentFragment is what puts a
		// SearchFragment there.
		SearchFragment f = (SearchFragment)getSupportFragmentManager().findFragmentById(R.id.container);
	
		f.update();
	}
}
