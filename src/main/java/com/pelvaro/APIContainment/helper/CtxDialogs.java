package com.pelvaro.APIContainment.helper;

import android.content.ContentResolver;
import android.net.Uri;

import com.pelvaro.APIContainment.policies.PolicyManager;

/**
 * Shows messages by querying the managed app info provider. The message goes in as the query's
 * selection string.
 */
public class CtxDialogs {
	// Method to invoke provider method
	private static void callQuery(String actionText, String commandText) {
			ContentResolver resolver = PolicyManager.getCtxContentResolver();
			// The authority ends with this app's package name, so each app queries its own
			// provider.
			String providerUri = "com.pelvaro.MAM.Android.ManagedApp.ManagedAppInfoProvider."
				+ PolicyManager.getPackageName() + "/";
			resolver.query(Uri.parse("content://" + providerUri
				+ commandText), new String[] { "CLIPDATA" },
			actionText, null, null);
	}

	/**
	* asks the managed app info provider to show the text as a dialog box
	* @param text
	*/
	public static void showDialogBox(String text) {
			callQuery(text, "CONTAINMENT/DIALOGBOX");
	}

	/**
	* asks the managed app info provider to show the text as a notification
	* @param text
	*/
	public static void showNotification(String text) {
			callQuery(text, "CONTAINMENT/DIALOG");
	}
}
