/*
 * Applies logging settings carried as intent extras: onReceive checks the action, then
 * TakeActionOnIntent handles each extra it recognises on its own, so one broadcast may change any
 * subset of settings. Extras are applied in a fixed order: clearing logs, then enabling, file
 * count and size limits, level, targets and perf level, and finally the refresh time.
 */
package com.pelvaro.worx.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Listens for policy change broadcasts that update the logging configuration. Only intents whose
 * action matches SettingPreferences.GetReciverFilterTag are handled.
 */
public class CtxPolicyChangeReceiver extends BroadcastReceiver {
	private static final String TAG = CtxPolicyChangeReceiver.class.getName();
	
	private void TakeActionOnIntent(Context context, Intent intent)
	{
		if (intent.hasExtra("CtxLogClearingTime")) {
			// Because of the hasExtra check, the 0 default applies only when the extra holds a
			// non-long value, since getLongExtra returns the default on a type mismatch.
			long TimeOfPreviousClear = intent.getLongExtra("CtxLogClearingTime", 0);
			CtxLog.clearLogs(TimeOfPreviousClear);
			Log.v(TAG, "clearlog");
		}
		if (intent.hasExtra("CtxLogEnable")) {
			Log.v(TAG, "LogEnabled");
			// Only the value 1 enables logging; any other integer, including 0, disables it.
			CtxLog.enable(intent.getIntExtra("CtxLogEnable", 0) == 1, true);
		}
		if(intent.hasExtra("CtxLogMaxFileCount"))
		{
			Log.v(TAG, "file count");
			CtxLog.setMaxFileCount(intent.getIntExtra("CtxLogMaxFileCount", 5), true);
		}
		if(intent.hasExtra("CtxLogMaxFileSize"))
		{
			Log.v(TAG, "File Size");
			CtxLog.setMaxFileSize(intent.getIntExtra("CtxLogMaxFileSize", 2), true);
		}
		
		if (intent.hasExtra("CtxLogLevel")) {
			Log.v(TAG, "log level");
			CtxLog.setLevel(intent.getIntExtra("CtxLogLevel", CtxLog.LEVEL_DEBUG10), true);
		}
		
		if (intent.hasExtra("CtxLogTarget")) {
			Log.v(TAG, "log target");
			CtxLog.setTargets(intent.getIntExtra("CtxLogTarget", CtxLog.TARGET_CONSOLE | CtxLog.TARGET_FILE), true);
		}
		
		if (intent.hasExtra("CtxPerfLoggerLevel")) {
			Log.v(TAG, "perf logging");
			CtxLog.PerfLoggerInit(intent.getIntExtra("CtxPerfLoggerLevel", 0), true);
		}
		if (intent.hasExtra("CtxLogRefreshTime")) {
			Log.v(TAG, "refresh");
			CtxLog.refreshFileLogger(intent.getLongExtra("CtxLogRefreshTime", 0));
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		  // The null check on getAction comes first so that an intent with no action does not
		  // throw a NullPointerException.
		  if (intent.getAction() != null && intent.getAction().equals(SettingPreferences.GetReciverFilterTag())) 
		  {
			  TakeActionOnIntent(context, intent);
		  }else 
		  {
			  Log.v(TAG, "Got an invalid intent for setting changes.");
		  }
	}
}
