/*
 * Base FragmentActivity that adds keyboard hiding and one lazily created progress dialog, which
 * the show, dismiss and cancelable methods share through the mProgressDialog field.
 */
package core.primadesk.com.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import citrix.android.app.Activity;

import citrixSuper.android.support.v4.app.FragmentActivity;

import core.primadesk.com.R;

public class BaseActivity extends FragmentActivity {

	// Consts
	public static final int VIEW_FILE = 1;
	public static final int EDIT_FILE = 2;
	public static final int EDIT_WITH_XENAPP = 3;
	protected static final String PARENT_OBJECT_KEY = "PARENT_OBJECT";
	
	// Members
	private ProgressDialog mProgressDialog = null;

	/**
	 * Hide the keyboard if opened
	 */
	public final void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)Activity.getSystemService(this, Context.INPUT_METHOD_SERVICE);
		View v = this.getCurrentFocus();
		// With no focused view there is no window token, so nothing is hidden.
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		
	}

	public void showProgressDialog(String displayString){
		
		// The dialog is created once and kept, so later calls change the message of the same
		// dialog.
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(this);
		}
		
		if(displayString!=null)
			mProgressDialog.setMessage(displayString);
		else
			mProgressDialog.setMessage(Activity.getResources(this).getString(R.string.default_wait_dialog));
		
		// Skipping show when the dialog is already visible lets callers update the message of an
		// open dialog.
		if(!mProgressDialog.isShowing())
			mProgressDialog.show();
	}
	
	public void dismissProgressDialog(){
		
		if(mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}
	
	public void setProgressDialogCancelble(boolean isCancelble){
		
		// Before the first showProgressDialog call no dialog exists, so this does nothing.
		if(mProgressDialog!=null)
			mProgressDialog.setCancelable(isCancelble);
	}
	
}
