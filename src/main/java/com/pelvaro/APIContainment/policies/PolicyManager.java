/*
 * Keeps process-wide static state for a containment layer that checks PolicyProviderInterface
 * before allowing clipboard, open-in and other features. initialize must run first, with a
 * non-null context. It copies a bundled dex asset into private storage and builds a DexClassLoader
 * over it. It also records the application context, content resolver and package name, and
 * registers the local and platform clipboards in a map keyed by name. The copy, paste and clear
 * getters turn the current policy into lists drawn from that map. onCreate checks an activity's
 * incoming intent and strips shared content when the inbound open-in policy rejects the sender.
 */
package com.pelvaro.APIContainment.policies;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelvaro.APIContainment.aspects.CSAPIWrap;
import com.pelvaro.APIContainment.clipboard.AndroidNewClipboard;
import com.pelvaro.APIContainment.clipboard.AndroidOldClipboard;
import com.pelvaro.APIContainment.clipboard.CtxClipboardImpl;
import com.pelvaro.APIContainment.clipboard.CtxLocalClipboard;
import com.pelvaro.APIContainment.helper.CtxDialogs;
import com.pelvaro.APIContainment.helper.ILogMapper;
import com.pelvaro.APIContainment.openin.CtxApplicationChooser;
import com.pelvaro.APIContainment.policies.PolicyProviderConstants.ClipboardPolicyValues;
import com.pelvaro.APIContainment.policies.PolicyProviderConstants.InboundOpenInPolicyValues;
import com.pelvaro.APIContainment.policies.PolicyProviderConstants.OpenInPolicyValues;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PolicyManager {
	
    /**
     * Map key for the receiver clipboard, which only registerReceiverClipboard stores; until then
     * the copy, paste and clear lists get null in its slot.
     */
    private static final String 	ReceiverClipboard = "receiver";
    
    /**
     * Extra key removed along with the standard stream, text and HTML extras when inbound content
     * is stripped.
     */
    private static final String EXTRA_ISHTML = "ishtml";
    /**
     * Both the asset name that prepareDex copies and the file name inside the private "dex"
     * directory that the DexClassLoader loads.
     */
    private static final String SECONDARY_DEX_NAME = "dexmaker.jar";
    private static final String TAG = "Containment-PolicyManager";
    /**
     * Calling package that shouldRemoveExtrasFromIntent always lets through, just like the app's
     * own package.
     */
    private static final String WORX_HOME_PACKAGE_NAME = "com.zenprise";

    /**
     * Context as passed to initialize, which may be an activity; the application context derived
     * from it is kept separately.
     */
    private static Context callingContext = null;
    private static DexClassLoader secondaryDexLoader;
    private static CtxClipboardImpl ctxLocalClipboard = null;
    private static CtxClipboardImpl ctxReceiverClipboard = null;
    /**
     * Registry of clipboard implementations keyed by name; the map is raw, so every read casts its
     * value to CtxClipboardImpl.
     */
    private static Map clipboards = new HashMap();
    private static Context appContext = null;
    private static String packageName;
    /**
     * Also works as the "already initialized" flag: initialize does nothing once this is non-null.
     */
    private static ContentResolver contentResolver = null;
    private static ILogMapper sLogMapper;

    // Localized strings
    private static String sBlockedNoSource;
    /**
     * Dialog and toast text, set through setLocalizedBlockedStrings; while a message is null or
     * empty, showMessage shows no dialog.
     */
    private static String sBlockedByPolicy;
    private static String sOk;
    
   /**
     * Gets the application context
     */
    public static Context getAppContext() {
        return appContext;
    }


    /**
     * Gets the certificate label assigned to the application
     */
    public static String getCertLabel() {
        return PolicyProviderInterface.getCertLabel();
    }
      

    /**
     * Gets the clipboard object from clipboard name
     */
    public static Object getClipboard(String name) {
        return clipboards.get(name);
    }

    /**
     * Gets the list of clipboards to be cleared on copy operation
     * as per the Security Policies
     */
    public static List getClipboardsToClearOnCopy() {
    	// Reads the cut/copy policy without notifying. BLOCKED clears the receiver and platform
    	// clipboards, RESTRICTED clears only the platform one, and any other value gives an empty
    	// list.
    	ArrayList<CtxClipboardImpl> results = new ArrayList<CtxClipboardImpl>();
    	
        final ClipboardPolicyValues cutAndCopyPolicy = getCutAndCopyPolicy(false);
        switch (cutAndCopyPolicy)
        {
        case BLOCKED:
        	// If blocked, we clean up the 2 clipboards we monitor
        	results.add((CtxClipboardImpl) clipboards.get(ReceiverClipboard));
        	results.add(getPublicClipboard());
        	break;

        case RESTRICTED:
        	// If restricted, we clean up the public one
        	results.add(getPublicClipboard());
        	break;

        default:
        	// If unrestricted, we won't clean up
        	break;
        }
        
        return results;
    }


    /**
     * Gets context of calling activity
     */
    public static Context getContext() {
        return callingContext;
    }


    /**
     * Gets the list of clipboards to copy to as per the security policies
     */
    public static List getCopyClipboards() {
        // The local clipboard is copied to in every listed case. RESTRICTED adds the receiver
        // clipboard, and UNRESTRICTED adds the receiver and platform clipboards; a value outside
        // these cases leaves the list empty.
        final ClipboardPolicyValues cutAndCopyPolicy = getCutAndCopyPolicy(false);
        List<CtxClipboardImpl> list = new ArrayList<CtxClipboardImpl>();
        switch (cutAndCopyPolicy) {
            case BLOCKED:
                list.add((CtxClipboardImpl) clipboards.get(CtxLocalClipboard.NAME));
                break;
                
            case UNRESTRICTED:
                list.add((CtxClipboardImpl) clipboards.get(CtxLocalClipboard.NAME));
                list.add((CtxClipboardImpl) clipboards.get(ReceiverClipboard));
                list.add(getPublicClipboard());
                break;

            case RESTRICTED:
                list.add((CtxClipboardImpl) clipboards.get(CtxLocalClipboard.NAME));
                list.add((CtxClipboardImpl) clipboards.get(ReceiverClipboard));
                break;
        }
        return list;
    }

	/**
     * Returns the content resolver of the calling context
     */
    public static ContentResolver getCtxContentResolver() {
        return contentResolver;
    }


    /**
     * Queries the cut and copy policy and notifies the user if the feature has been blocked by policy
     */
    public static ClipboardPolicyValues getCutAndCopyPolicy(boolean showNotifications) {
        ClipboardPolicyValues policyValue = ClipboardPolicyValues.UNRESTRICTED;
        policyValue = PolicyProviderInterface.getCutAndCopyPolicy();
        // Only a BLOCKED result raises the notification, keyed by the "CutAndCopy" feature name.
        if (showNotifications && ClipboardPolicyValues.BLOCKED == policyValue) {
            CtxDialogs.showNotification("CutAndCopy");
        }
        return policyValue;
    }


    /**
     * Gets the Log Mapper
     */
    public static ILogMapper getLogMapper() {
        return sLogMapper;
    }


    /**
     * Gets the list of excluded apps for open-in
     */
    public static String getOpenInFilter() {
        return PolicyProviderInterface.getOpenInFilter();
    }

    /**
     * Queries the open-in policy and notifies the user if the feature has been blocked by policy
     */
    public static OpenInPolicyValues getOpenInPolicy(boolean showNotifications) {
        final OpenInPolicyValues openInPolicy = PolicyProviderInterface.getOpenInPolicy();
        if (showNotifications && OpenInPolicyValues.BLOCKED == openInPolicy) {
            CtxDialogs.showNotification("DocumentExchange");
        }

        return openInPolicy;
    }


    public static String getPackageName() {
        return packageName;
    }


    /**
     * Gets the list of clipboards for paste as per the Security Policies
     */
    public static List getPasteClipboards() {
        // Paste sources run from most public to most private. UNRESTRICTED reads platform,
        // receiver, then local; RESTRICTED drops the platform clipboard; BLOCKED keeps only the
        // local one.
        final ClipboardPolicyValues pastePolicy = getPastePolicy();
        List<CtxClipboardImpl> list = new ArrayList<CtxClipboardImpl>();
        switch (pastePolicy) {
            case BLOCKED:
                list.add((CtxClipboardImpl) clipboards.get(CtxLocalClipboard.NAME));
                break;

            case UNRESTRICTED:
            	list.add(getPublicClipboard());
                list.add((CtxClipboardImpl) clipboards.get(ReceiverClipboard));
                list.add((CtxClipboardImpl) clipboards.get(CtxLocalClipboard.NAME));
                break;

            case RESTRICTED:
                list.add((CtxClipboardImpl) clipboards.get(ReceiverClipboard));
                list.add((CtxClipboardImpl) clipboards.get(CtxLocalClipboard.NAME));
                break;
        }
        return list;
    }


    /*
     * Query for the clipboard paste policy
     */
    public static ClipboardPolicyValues getPastePolicy() {
        return PolicyProviderInterface.getPastePolicy();
    }

    public static CtxClipboardImpl getPublicClipboard()
    {
    	// Picks whichever entry initialize registered for the running API level. HONEYCOMB and
    	// later use the new-clipboard key and older levels the old one, so the other key is never
    	// filled by initialize.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    		return (CtxClipboardImpl) clipboards.get(AndroidNewClipboard.NAME);
    	else
    		return (CtxClipboardImpl) clipboards.get(AndroidOldClipboard.NAME);
    }


    /**
     * Gets the secondary class loader for dexmaker.jar
     */
    public static DexClassLoader getSecondaryDexLoader() {
        return secondaryDexLoader;
    }


    /**
     * Initializes the DexClassLoader, received content resolver and application context
     */
    public static void initialize(Context context) {
    	// Runs once: a non-null content resolver turns later calls into no-ops, and a null context
    	// is ignored, leaving every static field unset.
    	if (contentResolver == null && context != null) {
	        File outdex, dexoutdex;
	        appContext = context.getApplicationContext();
	        // The dex file goes into the private "dex" directory, while the loader's optimized
	        // output goes into a separate "outdex" directory.
	        outdex = appContext.getDir("dex", Context.MODE_PRIVATE);
	        dexoutdex = new File(outdex, SECONDARY_DEX_NAME);
	
	        // The asset must be copied out before the loader below is built over the copied file's
	        // path.
	        prepareDex(appContext, dexoutdex);
	        outdex = appContext.getDir("outdex", Context.MODE_PRIVATE);
	        // The parent is the app's class loader, so classes not found in the jar resolve from
	        // the app; no native library path is given.
	        secondaryDexLoader = new DexClassLoader(
	                dexoutdex.getAbsolutePath(),
	                outdex.getAbsolutePath(),
	                null,
	                appContext.getClassLoader());
	
	        callingContext = context;
	        contentResolver = context.getContentResolver();
	        packageName = appContext.getPackageName();
	        
	        // Only the local and platform clipboards are registered here; the receiver one comes
	        // later from registerReceiverClipboard.
	        clipboards.put(CtxLocalClipboard.NAME, new CtxLocalClipboard());
	        
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        	clipboards.put(AndroidNewClipboard.NAME, AndroidNewClipboard.createInstance(context));
	        else
	        	clipboards.put(AndroidOldClipboard.NAME, AndroidOldClipboard.createInstance(context));
    	}
    }


    /**
     * Checks blocking for any feature
     */
    public static boolean isBlocked(String feature, boolean displayDialog) {
        // In this two-argument form the flag controls only the notification; no dialog box is ever
        // shown.
        return isBlocked(feature, displayDialog, false);
    }

    	
	/**
	 * Asks the provider whether feature is blocked; if it is, shows a notification, a dialog box,
	 * or both, as the two flags say.
	 */
	public static boolean isBlocked(String feature, boolean displayNotification, boolean displayDialog) {
        final boolean blockingEnabled = PolicyProviderInterface.isBlocked(feature);
        if ( blockingEnabled && displayNotification) {
            CtxDialogs.showNotification(feature);
        }

        if (blockingEnabled && displayDialog) {
            CtxDialogs.showDialogBox(feature);
        }

        return blockingEnabled;
    }


    /**
     * Queries the Authorization policy for its feature status
     * @return true if the auth policy is enabled and the network is not inside. False otherwise.
     */
    public static boolean isMITMNeeded() {
        // True only when the auth policy is on and the provider reports the network as not inside.
        // For example, auth on and outside gives true, while auth on and inside gives false.
        if (PolicyProviderInterface.getAuthPolicy() && !PolicyProviderInterface.isNetworkInside()) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether MITM is needed and a port is set
     */
    public static boolean isSBRunning() {
        // A port of -1 from CSAPIWrap.getPort counts as no port set, so the result is then false.
        return isMITMNeeded() && CSAPIWrap.getPort() != -1;
    }
    
    /**
     * Checks if system logs should be redirected
     */
    public static boolean redirectSystemLogs() {
        return PolicyProviderInterface.getValue("RedirectSystemLogs");
    }

    /**
     * Updates the local clipboard
     */
    public static void registerAndroidClipboard(CtxClipboardImpl clipboard) {
        // Stores into its own field, not into the clipboards map that the copy and paste lists
        // read.
        ctxLocalClipboard = clipboard;
    }

    /**
     * Updates the receiver clipboard
     */
    public static void registerReceiverClipboard(CtxClipboardImpl clipboard) {
        // Replaces any earlier receiver clipboard; this is the same as setClipboard with the
        // receiver key.
        clipboards.put(ReceiverClipboard, clipboard);
    }

    // Replaces the clipboard registered under the given name
    public static void setClipboard(String name, CtxClipboardImpl clipboard)
    {
    	// Overwrites any entry with the same name, including those initialize registered.
    	clipboards.put(name, clipboard);
    }


    /**
     * Sets Log Mapper type
     */
    public static void setLogMapper(ILogMapper logMapper) {
        sLogMapper = logMapper;
    }

	// Called to set the localized strings we need to show user dialog or notification
	public static void setLocalizedBlockedStrings(String blockedNoSource, String blockedByPolicy, String ok)
	{
		sBlockedNoSource = blockedNoSource;
		sBlockedByPolicy = blockedByPolicy;
		sOk = ok;
	}

    
    /**
     * During inbound open-in, identifies the caller package and checks policies
     */
    public static void onCreate(Activity activity) {
        // The intent is changed in place, so the activity sees the stripped version only if this
        // runs before it reads its extras.
        Intent intent = activity.getIntent();

        Log.i(TAG, "Intent:" + intent);
        if (intent != null) {
            if (shouldRemoveExtrasFromIntent(activity, intent)) {
                Log.i(TAG, "Removing extras from the intent");

                // These keys cover single and multiple streams, plain text, HTML text and the HTML
                // flag.
                String[] extraKeys = {
                        Intent.EXTRA_STREAM,
                        Intent.EXTRA_TEXT,
                        Intent.EXTRA_HTML_TEXT,
                        EXTRA_ISHTML,
                };
                for (String key : extraKeys) {
                    if (intent.hasExtra(key)) {
						intent.removeExtra(key);
						Log.i(TAG, "Removed extra from intent: " + key);
                    }
                }

                // Also clears the data URI and MIME type, so a VIEW intent no longer points at the
                // shared content.
                intent.setDataAndType(Uri.parse(""), "");
				Log.i(TAG, "Removed data and type from the intent: " + intent);
                // This toast on the application context is shown in addition to any dialog that
                // showMessage raised.
                Toast.makeText(activity.getApplicationContext(), sBlockedByPolicy, Toast.LENGTH_LONG).show();
            }

            // The package-name extra is removed whether or not content was stripped, so the
            // activity never sees it after this check.
            if (intent.hasExtra("MDX-PackageName")) {
            	intent.removeExtra("MDX-PackageName");
            	Log.i(TAG, "Removed extra from intent: MDX-PackageName");
            }
        }
    }


    /**
     * Copies the asset into file in 8 KiB chunks. Returns true on success; on any IOException it
     * closes both streams and returns false.
     */
    private static boolean prepareDex(Context context, File file) {
        BufferedInputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(context.getAssets().open(SECONDARY_DEX_NAME));
            out = new BufferedOutputStream(new FileOutputStream(file));

            int nb = 0;
            byte[] buffer = new byte[8 * 1024];
            // read returns -1 at end of stream, and the > 0 test ends the loop there.
            while ((nb = in.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, nb);
            }
            out.flush();
            out.close();
            in.close();
        } catch (IOException ignored) {
            if (null != out) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
            return false;
        }
        return true;
    }

    private static boolean shouldRemoveExtrasFromIntent(Activity activity, Intent intent) {
        // Checks run in this order. Unmonitored actions and UNRESTRICTED pass, then the sender is
        // identified. The special package and the app itself pass, as do whitelist matches. Any
        // policy other than RESTRICTED then blocks, and RESTRICTED passes only callers in the same
        // security group.
        String action = intent.getAction();
        final List<String> handledIntentActions = new ArrayList<String>();
        handledIntentActions.add(Intent.ACTION_SEND);
        handledIntentActions.add(Intent.ACTION_SEND_MULTIPLE);
        handledIntentActions.add(Intent.ACTION_VIEW);
        // Only SEND, SEND_MULTIPLE and VIEW are checked; a null action or a MAIN launch returns
        // false and keeps its extras.
        if (!handledIntentActions.contains(action)) {
            Log.d(TAG, action + " not monitored");
            return false;
        }

        InboundOpenInPolicyValues policy = PolicyProviderInterface.getInboundOpenInPolicy();
        if (policy == InboundOpenInPolicyValues.UNRESTRICTED)
        {
			Log.i(TAG, "shouldRemoveExtrasFromIntent: Inbound open-in is unrestricted; let it through");
        	return false;
        }

        String packageName = null;
        // getCallingActivity is non-null only when the activity was started for a result;
        // otherwise the sender comes from the package-name extra.
        ComponentName callingActivity = activity.getCallingActivity();
        if (callingActivity == null) {
			// With neither a caller nor the extra, the source is unknown, so the content is
			// blocked and the no-source message is shown.
			if (!intent.hasExtra("MDX-PackageName"))
			{
				showMessage(activity, sBlockedNoSource);
				Log.w(TAG, "shouldRemoveExtrasFromIntent: No component name, can't tell what this is, assuming it's bad");
				return true;
			}
			else
			{
				packageName = intent.getExtras().getString("MDX-PackageName");
			}
        }
		else
			packageName = callingActivity.getPackageName();

		Log.i(TAG, "shouldRemoveExtrasFromIntent: package name is " + packageName);
		
		// Check for special cases. Always allow from WH and from self
		if (WORX_HOME_PACKAGE_NAME.equals(packageName) || activity.getPackageName().equals(packageName))
		{
			Log.i(TAG, "shouldRemoveExtrasFromIntent: always allow from WH and myself");
			return false;
		}

		// If whitelisted, then we're good
		final String applicationsWhitelist = PolicyProviderInterface.getInboundOpenInWhitelistPolicy();
		if (!TextUtils.isEmpty(applicationsWhitelist)) {
			// Entries are split on commas and trimmed, so "a.b, c.d" matches both "a.b" and "c.d";
			// a null or empty whitelist skips this step.
			String[] whitelistedPackages = applicationsWhitelist.split(",");
			for (String packageFromWhitelist : whitelistedPackages)
			{
                if (packageFromWhitelist.trim().equals(packageName)) {
                    Log.i(TAG, "shouldRemoveExtrasFromIntent: Found package name in whitelist; we're good");
                    return false;
                }
            }
		}

		// UNRESTRICTED has already returned, so any value other than RESTRICTED that reaches here
		// is blocked.
		if (policy != InboundOpenInPolicyValues.RESTRICTED)
		{
			showMessage(activity, sBlockedByPolicy);
			Log.w(TAG, "shouldRemoveExtrasFromIntent: policy is " + policy.toString());
			return true;
		}

		// if restricted, then check if caller and callee are in the same security group.
		// If yes, then we're good
		if (CtxApplicationChooser.isAppInSameSecurityGroup(packageName))
		{
			Log.i(TAG, "shouldRemoveExtrasFromIntent: same security group; we're good");
			return false;
		}

		showMessage(activity, sBlockedByPolicy);
		Log.w(TAG, "shouldRemoveExtrasFromIntent: not whitelisted, not in same security group. Block.");
        return true;
    }

    // Shows the given message in a dialog, if there is one
    private static void showMessage(Activity activity, String message) {
        // A null or empty message shows nothing; the OK button only dismisses the dialog.
        if (!TextUtils.isEmpty(message)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            builder.setPositiveButton(sOk, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            Log.w(TAG, "Showed message: " + message);
        }
    }
}
