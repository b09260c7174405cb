package com.valtaren.primadeskenterprise.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import citrix.android.app.Activity;
import citrix.android.content.Context;

import com.valtaren.primadeskenterprise.R;
import com.viewpagerindicator.CirclePageIndicator;

import core.primadesk.com.ValtarenCoreApplication;
import core.primadesk.com.activities.BaseActivity;
import core.primadesk.com.fragments.BaseFragment;
import core.primadesk.com.fragments.CreateAccountFragment;
import core.primadesk.com.fragments.RecoveryAccountFragment;
import core.primadesk.com.fragments.WelcomeFragment;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.sync.FileService;
import core.primadesk.com.sync.SyncService;
import core.primadesk.com.user.UserMgr;
import core.primadesk.com.utils.Utils;

import java.io.File;

/**
 * Welcome Activity: forwards a logged in user to the home screen, otherwise
 * contains the viewpager and pager indicator with the welcome fragments,
 * the create account fragment and the recovery account fragment.
 * @see WelcomeFragment
 * @see CreateAccountFragment
 * @see RecoveryAccountFragment
 */
public class WelcomeActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, CreateAccountFragment.RegisterResultListner{


	/**
	 * Members of the activity is: this member controls how many pages to display in the ViewPager
	 */
	private static final int FRAGMENTS_COUNT = 4;
	

		@Override
        protected void ctx_onCreate(Bundle savedInstanceState) {
                super.ctx_onCreate(savedInstanceState);
                
                //getting the global variables
                SharedPreferences settings   = Context.getSharedPreferences(
                    ValtarenCoreApplication.getAppContext(),
                    "ValtarenCore", 
                    0);
                //check if the user is logged in then start the app.
               
                if( UserMgr.getInstance().isLogged() && settings.getBoolean("AUTOLOGIN", true)){
                          
                	// Sync runs only with AUTOSYNC set. FileService is started only if not already
                	// running, after making sure the favorites folder exists.
                	if(settings.getBoolean("AUTOSYNC", false)){
                			Activity.startService(this,new Intent(this, SyncService.class));
                			if(!Utils.isServiceRunning(FileService.class)){
                				// The favorites folder is created first so it exists before
                				// FileService starts.
                				File f = new File(ValtarenNetworkManager.FAVORIATES_DOCUMENT_FOLDER);
                               	if(!f.exists()){
                               		f.mkdirs();
                               	}
                   				Activity.startService(this, new Intent(this, FileService.class));
                        	}
                	}
                	
                	Activity.startActivity(this, HomeActivity.getHomeActivity(this, 0));
                }else if(settings.getBoolean("WAS_LOGGED", false)){
                	/*
                	 * So if the user was logged but not a auto login then we will start LoginActivity
                	 */
                	Intent intent = new Intent(this,LoginActivity.class);

                	Activity.startActivity(this, intent);
                }
                //End check if the user is logged in
                
                setContentView(R.layout.activity_welcome);
                //find viewpager
                ViewPager mViewPager = (ViewPager) findViewById(R.id.welcomeViewPager);
                //init view pager adapter and pass the fragment manager as the constructor , set adapter
                WelcomePagerAdapter mViewPagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager());
                // The adapter must be set before the indicator is bound, since CirclePageIndicator
                // rejects a ViewPager without an adapter.
                mViewPager.setAdapter(mViewPagerAdapter); 
                
                //find view pager indicator and set viewpager to it
                CirclePageIndicator mPageIndicator = (CirclePageIndicator) findViewById(R.id.welcomePageIndicator);
                mPageIndicator.setViewPager(mViewPager);
                
                
                //find the skip to final screen TextView and set the click listener
                TextView mWelcomeSkipTextView = (TextView) findViewById(R.id.welcomeSkip);
                mWelcomeSkipTextView.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
							// Skip goes straight to login, bypassing the remaining pages.
							Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);

                        	Activity.startActivity(WelcomeActivity.this, intent);
                              
                        }
                });
                //finally set the indicator's listener to the current listener class.
                mPageIndicator.setOnPageChangeListener(this);
                
                
         
        }

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Hides the soft keyboard whenever another page is selected.
		hideKeyboard();
	}

	/**
	 * ViewPagerAdapter for the WelcomeActivity to switch between welcome screens, create account and recovery screens
	 */
	private class WelcomePagerAdapter extends FragmentStatePagerAdapter {
                public WelcomePagerAdapter(FragmentManager fm) {
                        super(fm);
                }

                @Override
                public BaseFragment getItem(int position) {
                	WelcomeFragment wf;
                	BaseFragment fragment;
                    switch (position) {
                    case 0:
                    	wf = new WelcomeFragment();
                        wf.setTitleText(R.string.welcome_fragment_title);
                        wf.setSubtitleText(R.string.welcome_fragment_subtitle);
                        wf.setLogoImage(R.drawable.valtaren_enterprise_logo);
                        fragment = wf;
                    	break;
                    case 1:
	                	wf = new WelcomeFragment();
	                    wf.setTitleText(R.string.promote_fragment_title);
	                    wf.setSubtitleText(R.string.promote_fragment_subtitle);
	                    wf.setLogoImage(R.drawable.cloud_welcome_screen);
	                    fragment = wf;
						break;
                    case 2:
                    	CreateAccountFragment cf = new CreateAccountFragment();
                    	cf.setRegisterResultListner(WelcomeActivity.this);
                    	fragment = cf;
						break;
                    case 3:
                    	RecoveryAccountFragment raf = new RecoveryAccountFragment();
                    	fragment = raf;
						break;
					// Unreachable while getCount returns 4. It repeats page 0.
					default:
						wf = new WelcomeFragment();
	                    wf.setTitleText(R.string.welcome_fragment_title);
	                    wf.setSubtitleText(R.string.welcome_fragment_subtitle);
	                    wf.setLogoImage(R.drawable.valtaren_enterprise_logo);
	                    fragment = wf;
						break;
					}
                    return fragment;
                }

                @Override
                public int getCount() {
                        // Must match the cases 0 to 3 above. A larger count shows extra pages
                        // built by the default branch.
                        return FRAGMENTS_COUNT;
                }
        }

	@Override
	public void registerDone() {
		Toast.makeText(this, R.string.registration_success, Toast.LENGTH_SHORT).show();
		// After registering, the user goes home the same way as an auto-login, with argument 0.
		Activity.startActivity(this, HomeActivity.getHomeActivity(this, 0));
	}
        
      
        

}
