package com.valtaren.primadeskenterprise.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import citrix.android.app.Activity;

import com.valtaren.primadeskenterprise.R;

import core.primadesk.com.activities.BaseActivity;
import core.primadesk.com.fragments.SettingsFragment;

/**
 * SettingsActivity class, the class hosts the SettingsFragment.
 * 
 */
public class SettingsActivity extends BaseActivity implements SettingsFragment.OnClickAddNew{

	private static final String SETTINGS_TAG = "SETTINGS_TAG";
	
	/**
	 * <p>static field for onActivity Result to check where is comming from (SettingsActivity) to update or no.
	 */
	public static final int SETTING_ACTIVITY = 4242;
	/**
	 * Result codes for a caller that started this screen with SETTING_ACTIVITY. Neither equals
	 * RESULT_OK (-1) or RESULT_CANCELED (0).
	 */
	public static final int SHOULD_UPDATE = 42;
	public static final int SHOULD_NOT_UPDATE = -42;

	
	@Override
	protected void ctx_onCreate(Bundle savedInstanceState) {
		super.ctx_onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		//get current fragment by tag
		Fragment curfragment = getSupportFragmentManager().findFragmentByTag(SETTINGS_TAG);
		
		//check if we will create the fragment, so we will do a new instance
		if (curfragment == null) {
            // Only on first creation. A fragment restored by the manager is left as is, and the
            // default result is not set again.
            curfragment = new SettingsFragment(); 
            
            ((SettingsFragment) curfragment).setOnClickAddNew(this); // set the add-new listener
            
            /*
             * start the fragment after the instance has been created and the listener has been set
             */
            getSupportFragmentManager().beginTransaction().add(R.id.container, curfragment, SETTINGS_TAG).commit();
            
            //set the result for this activity: nothing to update yet.
            setResult(SHOULD_NOT_UPDATE);
        }
	}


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
	public void onClickAddnewListner() {
		Activity.startActivity(this, HomeActivity.getHomeActivity(this, 1));
		
	}


	/**
	 * Called by the fragment after a successful delete,
	 * so the result tells the caller to update.
	 */
	@Override
	public void onDeleteSuccess() {
		// Replaces the SHOULD_NOT_UPDATE default. Later calls leave SHOULD_UPDATE in place until
		// the activity finishes.
		setResult(SHOULD_UPDATE);		
	}

}
