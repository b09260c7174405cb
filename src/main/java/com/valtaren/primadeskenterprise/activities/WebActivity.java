package com.valtaren.primadeskenterprise.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valtaren.primadeskenterprise.R;

import core.primadesk.com.activities.BaseActivity;
import core.primadesk.com.fragments.WebFragment;

/**
 * Web Activity will host the WebFragment, which loads the URL passed in the starting intent.
 * 
 */
public class WebActivity extends BaseActivity implements WebFragment.GetURLDelegate{

	 /**
	  * Stays "" only without an intent. getStringExtra returns null when WEB_ACTIVITY_URL is
	  * missing, so getUrlToLoad can return null.
	  */
	 private String url = "";
	 /**
	  * Intent extra key for the URL to load
	  */
	 public static final String WEB_ACTIVITY_URL = "WEB_ACTIVITY_URL";
	 private static final String WEB_TAG ="WEB_TAG";
	 public static final String TERMS_AND_CONDITIONS = "https://www.vendor.example/";
	 public static final String HELP = "https://support.vendor.example";
	 public static final String FEEDBACK_URL = "https://www.vendor.example/";
	 
	 
	 /** 
	  * This function will create a new intent to start the activity
	  * @param context -> context activity that will start the WebActivity Page
	  * @param url -> the url that will read and give back so WebFragment will load it
	  * @return intent -> what to start next
	  * @see WebFragment.GetURLDelegate
	  */
	 public static Intent getWebIntent(Context context, String url){
		 Intent intent = new Intent(context, WebActivity.class);
		 // Read back in ctx_onCreate and returned to WebFragment through getUrlToLoad.
		 intent.putExtra(WEB_ACTIVITY_URL, url);
		 return intent;
		
	 }
	 
	@Override
	protected void ctx_onCreate(Bundle savedInstanceState) {
		super.ctx_onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		
		if(getIntent() != null){
			url = getIntent().getStringExtra(WEB_ACTIVITY_URL);
		}
		
		// Created once. A fragment restored under WEB_TAG is kept, not replaced.
		Fragment curFragment = getSupportFragmentManager().findFragmentByTag(WEB_TAG);
		if(curFragment == null){
			WebFragment webFragment = new WebFragment();
			webFragment.setUrlDelegate(this);
			getSupportFragmentManager().beginTransaction().replace(R.id.container_webactivity, webFragment, WEB_TAG).commit();
		}
		
	}


	@Override
	public String getUrlToLoad() {
		
		return url;
	}
	

}
