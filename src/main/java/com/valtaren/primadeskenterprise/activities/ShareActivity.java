/*
 * Shows a ShareFragment for the documents passed in the starting intent and supplies them to the
 * fragment through getDocs. On first creation, a missing or empty list shows a toast and finishes
 * instead of adding a fragment. The list is saved in the instance state and restored on
 * recreation, so getDocs keeps returning it. A successful share finishes the activity, and the
 * other data getters return null.
 */
package com.valtaren.primadeskenterprise.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.valtaren.primadeskenterprise.R;

import core.primadesk.com.activities.BaseActivity;
import core.primadesk.com.fragments.BaseFragment;
import core.primadesk.com.fragments.ShareFragment;
import core.primadesk.com.models.Document;
import core.primadesk.com.provider.DocumentAccount;
import core.primadesk.com.provider.Provider;

import java.util.ArrayList;

public class ShareActivity extends BaseActivity implements ShareFragment.OnSharedSuccess, BaseFragment.GetDataFromActivity{

	public static final String DOCUMENTS_ARRAY = "DOCUMENTS_ARRAY";
	private ArrayList<Document> documents;
	

	@Override
	protected void ctx_onCreate(Bundle savedInstanceState) {
		super.ctx_onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_login);
		 if(getActionBar() != null){
	            getActionBar().setDisplayHomeAsUpEnabled(true);
	        }
		
		// A null bundle means first creation; only then is the intent read and a fragment added.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			documents= intent.getParcelableArrayListExtra(DOCUMENTS_ARRAY);
			// For example, a list of size 0 or no extra at all shows the toast and finishes
			// without adding a fragment.
			if(documents!= null && documents.size()>0){
				ShareFragment sf = new ShareFragment(); 
	            sf.setOnSharedSuccess(this);        
	            sf.setGetDataFromActivity(this);
	            getSupportFragmentManager().beginTransaction().replace(R.id.container, sf).commit();
			}else{
				Toast.makeText(this, R.string.no_selected_documents, Toast.LENGTH_SHORT).show();
				finish();
			}
        }else{
        	// Restores the list written in ctx_onSaveInstanceState, so getDocs still answers after
        	// recreation.
        	documents = savedInstanceState.getParcelableArrayList(DOCUMENTS_ARRAY);
        }
	}

	@Override
	public void onSharedListner() {
		// The fragment calls this after a successful share, closing the screen.
		finish();
		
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
		
		invalidateOptionsMenu();
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	protected void ctx_onSaveInstanceState(Bundle outState) {
		// Saved under the same key as the intent extra, before the super call.
		outState.putParcelableArrayList(DOCUMENTS_ARRAY, documents);
		super.ctx_onSaveInstanceState(outState);
	}

	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public ArrayList<Document> getDocs() {
		return documents;
	}

	@Override
	public Document getFolder() {
		return null;
	}

	@Override
	public DocumentAccount getDocumentAccount() {
		return null;
	}

	@Override
	public Provider getProvider() {
		return null;
	}

}
