/*
 * Holds app-management state in static fields (a policy map, clipboard text and a parcelable clip,
 * and a network location) and exposes it as a content provider whose URIs sit under an authority
 * ending in the host package name. The static helpers publishPolicies and updateNetworkLocation
 * serialize their data and send it through the ContentResolver to update, which decodes and stores
 * it, and query hands stored values back as single-row MatrixCursors. Some query URIs return no
 * data and instead show a restriction notification, a restriction dialog activity or an
 * authenticate notification. onCreate must run first, because it registers the URIs and caches the
 * Resources that the message and notification code reads.
 */
package com.pelvaro.MAM.Android.ManagedApp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import com.pelvaro.APIContainment.policies.PolicyManager;
import com.pelvaro.MAM.Android.ManagedAppHelper.Interface.MAMAppInfo;
import com.pelvaro.mdx.lib.MDXProvider;
import com.pelvaro.worx.sdk.CtxLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The state lives in static fields, so every instance and every caller in the process shares one
 * policy map, one clipboard and one network location.
 */
public class ManagedAppInfoProvider extends ContentProvider {
    /**
     * Filled by onCreate with codes 1 to 7; a URI that matches none yields NO_MATCH, so query
     * returns null and insert and update do nothing.
     */
    static final private UriMatcher uriMatcher;
    static private Resources resources;

    /**
     * insert writes its text and data fields, and query reads them back for the clipboard URIs.
     */
    static private ClipboardHolder clipboard = new ClipboardHolder();
    /**
     * Keys are policy names such as "DisableCamera" or "proxyId". setPolicies replaces the whole
     * map, while the network access toggles edit it in place.
     */
    static private HashMap policies = new HashMap();
    /**
     * Maps a feature name to the string resource id of its display name. The keys match the part
     * of a policy key after "Disable", so "DisableCamera" gives "Camera".
     */
    static private Hashtable featureNameIds = new Hashtable();
    /**
     * Once set, this flag makes every later setPolicies report DisableNetworkAccess as "true" and
     * strip the VPN keys, whatever the incoming policies say.
     */
    static private boolean networkAccessDisabled = false;
    /**
     * Resource ids listed here get the plural restriction message; only the clipboard id is added.
     * The stored value is just a presence marker.
     */
    static private Hashtable restrictedFeatureIds;

    static private MAMAppInfo.NetworkLocation networkLocation = MAMAppInfo.NetworkLocation.Unknown;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        featureNameIds.put("Sms", RHelper.CITRIX_MAM_FeatureSms());
        featureNameIds.put("Microphone",RHelper.CITRIX_MAM_FeatureMicrophone());
        featureNameIds.put("Sensor", RHelper.CITRIX_MAM_FeatureSensor());
        featureNameIds.put("Camera", RHelper.CITRIX_MAM_FeatureCamera());
        featureNameIds.put("Location", RHelper.CITRIX_MAM_FeatureLocation());
        featureNameIds.put("ScreenCapture", RHelper.CITRIX_MAM_FeatureScreenCapture());
        featureNameIds.put("NetworkAccess", RHelper.CITRIX_MAM_FeatureNetworkAccess());
        featureNameIds.put("CutAndCopy", RHelper.CITRIX_MAM_FeatureClipboard());
        featureNameIds.put("DocumentExchange", RHelper.CITRIX_MAM_FeatureOpenin());
        featureNameIds.put("Printing", RHelper.CITRIX_MAM_FeaturePrinting());

        restrictedFeatureIds = new Hashtable();
        restrictedFeatureIds.put(RHelper.CITRIX_MAM_FeatureClipboard(), true);
    }

    /**
     * Falls back to the package name when the package lookup throws, so a notification title is
     * never null.
     */
    private CharSequence getAppLabel(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
        }

        return ai != null ? pm.getApplicationLabel(ai) : ctx.getPackageName();
    }

    /**
     * Removes the same three VPN keys that setPolicies strips when access is not tunneled, so a
     * query after this call sees no VPN settings.
     */
    static public void disableNetworkAccess() {
        policies.put("DisableNetworkAccess", "true");

        policies.remove("PreferredVpnMode");
        policies.remove("EnableVPNModeSwitch");
        policies.remove("CertificateLabel");
        NetworkAccessControl.setNetworkAccessDisabled(PolicyManager.getAppContext(), true);
        networkAccessDisabled = true;
        CtxLog.Detail("MDX-ManagedAppInfoProvider", "disabled network access");
    }

    /**
     * The VPN keys removed by disableNetworkAccess are not put back here; they return only with a
     * later setPolicies whose NetworkAccess is "NetworkAccessTunneled".
     */
    static public void enableNetworkAccess() {
        policies.put("DisableNetworkAccess", "false");
        NetworkAccessControl.setNetworkAccessDisabled(PolicyManager.getAppContext(), false);
        networkAccessDisabled = false;
        CtxLog.Detail("MDX-ManagedAppInfoProvider", "enabled network access");
    }

    /**
     * Sends the location through the ContentResolver to this provider's update (code 6), which
     * parses it with NetworkLocation.valueOf, so the name must be an exact enum constant name. A
     * null name is ignored.
     */
    public static void updateNetworkLocation(String name) {
        if (name != null) {
            ContentValues values = new ContentValues();
            values.put("NetworkLocation", name);

            Uri uri = Uri.parse("content://com.pelvaro.MAM.Android.ManagedApp.ManagedAppInfoProvider." + PolicyManager.getPackageName() + "/NetworkLocation");

            ContentResolver resolver = PolicyManager.getCtxContentResolver();
            // If no resolver is available, the update is dropped without any error.
            if (resolver != null) {
                resolver.update(uri, values, null, null);
            }
        }
    }

    /**
     * Encodes the whole map as a marshalled Parcel in Base64 and sends it to update (code 1),
     * which reverses both steps and passes the map to setPolicies.
     */
    static public void publishPolicies(HashMap policyInfo) {
        ContentValues values = new ContentValues();

        // turn the policyinfo object map into a base64 encoded parcel
        Parcel parcel = Parcel.obtain();
        parcel.writeValue(policyInfo);
        values.put("policyinfo", Base64.encodeToString(parcel.marshall(), Base64.NO_PADDING));

        Uri uri = Uri.parse("content://com.pelvaro.MAM.Android.ManagedApp.ManagedAppInfoProvider." + PolicyManager.getPackageName() + "/policyinfo");
        ContentResolver resolver = PolicyManager.getCtxContentResolver();
        if (resolver != null) {
            resolver.update(uri, values, null, null);
        }

        // Recycling is safe once the marshalled bytes have been copied into the Base64 string.
        parcel.recycle();
    }

    /**
     * A null or empty feature gives the plural message filled with the summary of every disabled
     * feature. A known feature gives the singular or plural message with its display name. An
     * unknown name gives null.
     */
    private String getFeatureMessage(String feature) {
        String message = null;

        if (feature == null || feature.equals("")) {
            String summary = getDisabledFeaturesSummary();
            message = String.format(resources.getString(RHelper.CITRIX_MAM_FeatureAppRestrictionsPluralMsg()), summary);
        }
        else {
            // "Camera" finds its id and is absent from restrictedFeatureIds, so it gets the
            // singular message; "CutAndCopy" maps to the clipboard id, which is listed there, so
            // it gets the plural one.
            Integer id = (Integer) featureNameIds.get(feature);
            // Work out message
            if (id != null) {
                // Fill in the feature name...
                if (restrictedFeatureIds.get(id) == null) {
                    message = String.format(resources.getString(RHelper.CITRIX_MAM_FeatureAppRestrictionsMsg()), resources.getString(id));
                }
                else {
                    message = String.format(resources.getString(RHelper.CITRIX_MAM_FeatureAppRestrictionsPluralMsg()), resources.getString(id));
                }
            }
        }

        return message;
    }

    /**
     * Opens the authenticate intent with a "Force" extra set to true. Posting with id 1 and no tag
     * means repeated calls replace one notification instead of stacking.
     */
    private void showAuthenticateNotification() {
        CtxLog.Detail("MDX-ManagedAppInfoProvider", "Sending notification");

        Context context = getContext();
        Intent launchIntent = MDXProvider.createAuthenticateIntent();
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle(1);
        bundle.putBoolean("Force", true);
        launchIntent.putExtras(bundle);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        CharSequence appLabel = getAppLabel(context);
        builder.setContentTitle(appLabel)
                .setContentText(resources.getString(RHelper.CITRIX_MAM_NOTIFICATION()))
                .setContentIntent(pendingIntent)
                .setSmallIcon(RHelper.appIcon());

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The builder sets no lights or vibration, so the defaults are ORed onto the built
        // notification.
        Notification notification = builder.getNotification();
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(1, notification);
    }

    /**
     * Builds one row with one column per requested name. A name missing from policies yields null,
     * so a projection of {"proxyId", "DisableCamera"} gives the stored proxy id and either the
     * stored value or null.
     */
    public Cursor buildPolicyCursor(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection);

        List<Object> rowValues = new ArrayList<Object>();
        for (int i = 0; i < projection.length; i++) {
            rowValues.add(policies.get(projection[i]));
        }

        Object[] values = rowValues.toArray();
        cursor.addRow(values);

        return cursor;
    }

    @Override
    public boolean onCreate() {
        // The matcher is static, so each onCreate call adds these paths to it again.
        ProviderInitializer.initialize(getContext(), "ManagedAppInfoProvider");

        String authority = "com.pelvaro.MAM.Android.ManagedApp.ManagedAppInfoProvider." + getContext().getPackageName();

        // Codes: 1 policies, 2 clip text, 3 clip data, 4 restriction notification, 7 restriction
        // dialog, 5 authenticate notification, 6 network location.
        uriMatcher.addURI(authority, "policyinfo", 1);
        uriMatcher.addURI(authority, "clipboard/CLIPTEXT", 2);
        uriMatcher.addURI(authority, "clipboard/CLIPDATA", 3);
        uriMatcher.addURI(authority, "CONTAINMENT/DIALOG", 4);
        uriMatcher.addURI(authority, "CONTAINMENT/DIALOGBOX", 7);
        uriMatcher.addURI(authority, "NETWORKACCESS/SB", 5);
        uriMatcher.addURI(authority, "NetworkLocation", 6);

        resources = getContext().getResources();

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case 1: {
                // A null projection returns a null cursor. Only the first column is checked for
                // "proxyId", and then a CtxAppManager service is started with an empty action
                // before the row is built.
                if (projection != null) {
                    if (projection[0].equals("proxyId")) {
                        Intent intent = new Intent(getContext(), CtxAppManager.class);
                        intent.setAction("");
                        getContext().startService(intent);
                    }

                    cursor = buildPolicyCursor(projection);
                }
                break;
            }

            case 2: {
                // The text may be null if nothing has been inserted yet.
                MatrixCursor cursor2 = new MatrixCursor(new String[]{"CLIPTEXT"});
                cursor = cursor2;
                cursor2.addRow(new Object[]{clipboard.text});
                break;
            }
            case 3: {
                // Mirrors insert case 3: the stored Parcelable is written with writeValue,
                // marshalled and Base64-encoded into a single "CLIPDATA" cell.
                Parcel parcel = Parcel.obtain();
                parcel.writeValue(clipboard.data);
                String clipData = Base64.encodeToString(parcel.marshall(), Base64.NO_PADDING);

                MatrixCursor cursor2 = new MatrixCursor(new String[]{"CLIPDATA"});
                cursor = cursor2;
                cursor2.addRow(new Object[]{clipData});

                parcel.recycle();
                break;
            }
            // Cases 4, 7 and 5 only cause side effects and return a null cursor. For 4 and 7 the
            // selection argument carries the feature name, and nothing is shown while
            // DataContainmentActivity reports it is shown or silenced.
            case 4: {
                if (!DataContainmentActivity.isShownOrSilenced()) {
                    showFeatureNotification(selection);
                }
                break;
            }
            case 7: {
                if (!DataContainmentActivity.isShownOrSilenced()) {
                    showFeatureDialog(getContext(), selection);
                }
                break;
            }
            case 5: {
                showAuthenticateNotification();
                break;
            }
            case 6: {
                MatrixCursor cursor2 = new MatrixCursor(new String[]{"NetworkLocation"});
                cursor = cursor2;
                // Returns the enum constant name, for example "Unknown" before any update.
                cursor2.addRow(new Object[]{networkLocation.name()});
                break;
            }
        }

        return cursor;
    }

    /**
     * Shows nothing when getFeatureMessage returns null, so an unknown feature name produces no
     * dialog, whereas showFeatureNotification falls back to the raw name.
     */
    public void showFeatureDialog(Context context, String feature) {
        CtxLog.Detail("MDX-ManagedAppInfoProvider", "showDialog() called, feature: " + feature);
        String message = getFeatureMessage(feature);
        CtxLog.Debug10("MDX-ManagedAppInfoProvider", "message is " + message);

        if (message != null) {
            Intent launchIntent = new Intent(context, DataContainmentActivity.class);
            launchIntent.putExtra("contentText", message);
            // NEW_TASK is needed because the provider's context is not an Activity.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(launchIntent);
        }
    }

    /**
     * For an unknown feature the singular message is filled with the raw feature string. A null or
     * empty feature still gets the plural summary message from getFeatureMessage.
     */
    public void showFeatureNotification(String feature) {
        CtxLog.Detail("MDX-ManagedAppInfoProvider", "showNotification() called, feature: " + feature);

        String message = getFeatureMessage(feature);
        // Unknown feature: put its raw name into the message
        if (message == null) {
            message = String.format(resources.getString(RHelper.CITRIX_MAM_FeatureAppRestrictionsMsg()), feature);
        }

        String title = resources.getString(RHelper.CITRIX_MAM_FeatureAppRestrictionsTitle());


        Notification notification;
        NotificationCompat.Builder builder;
        // The large-icon branch runs only above LOLLIPOP, from API 22 on. decodeResource returns
        // null when the app icon is not a bitmap, and then the builder omits the large icon.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // Also set the app icon as large icon when it can be decoded
            Bitmap icon = BitmapFactory.decodeResource(getContext().getResources(), RHelper.appIcon());
            if (icon != null) {
                builder = new NotificationCompat.Builder(getContext())
                        .setContentText(message)
                        .setContentTitle(title)
                        .setSmallIcon(RHelper.appIcon())
                        .setAutoCancel(true)
                        .setLargeIcon(icon);
            } else {
                builder = new NotificationCompat.Builder(getContext())
                        .setContentText(message)
                        .setContentTitle(title)
                        .setSmallIcon(RHelper.appIcon())
                        .setAutoCancel(true);
            }
        } else {
            builder = new NotificationCompat.Builder(getContext())
                    .setContentText(message)
                    .setContentTitle(title)
                    .setSmallIcon(RHelper.appIcon())
                    .setAutoCancel(true);
        }

        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notification = builder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Tag "mdx" with id 1000 keeps this notification apart from the authenticate notification
        // (id 1, no tag), and a newer restriction notice replaces the previous one.
        notificationManager.notify("mdx", 1000, notification);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the two clipboard URIs store anything, and the method returns null for every URI.
        switch (uriMatcher.match(uri)) {

            case 2: {
                // Overwrites the text, which becomes null when the values lack "CLIPTEXT".
                clipboard.text = values.getAsString("CLIPTEXT");
                break;
            }

            case 3: {
                String data = values.getAsString("CLIPDATA");
                byte[] buff;
                // A missing "CLIPDATA" value leaves the previously stored clip data untouched.
                if (data != null && (buff = Base64.decode(data, Base64.DEFAULT)) != null) {
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(buff, 0, buff.length);
                    // The position must be rewound after unmarshall, or readValue would start
                    // reading at the end of the data.
                    parcel.setDataPosition(0);
                    clipboard.data = (Parcelable) parcel.readValue(Parcelable.class.getClassLoader());
                    parcel.recycle();
                }

                break;
            }

        }

        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Always reports 0 rows, whether or not anything was stored.
        switch (uriMatcher.match(uri)) {
            case 1: {
                CtxLog.Detail("MDX-ManagedAppInfoProvider", "Update policies");

                String policy = values.getAsString("policyinfo");
                byte[] buff;
                if (policy != null && (buff = Base64.decode(policy, Base64.DEFAULT)) != null) {
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(buff, 0, buff.length);
                    parcel.setDataPosition(0);

                    // Passes the decoded map to setPolicies, which copies it and derives the
                    // network keys.
                    setPolicies((HashMap) parcel.readValue(HashMap.class.getClassLoader()));
                    parcel.recycle();
                }
                break;
            }
            case 6: {
                String name = values.getAsString("NetworkLocation");
                if (name != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a constant of
                    // the enum.
                    networkLocation = MAMAppInfo.NetworkLocation.valueOf(name);

                    // Only the Inside location also notifies NetworkAccessControl; other values
                    // just update the stored field.
                    if (networkLocation.equals(MAMAppInfo.NetworkLocation.Inside)) {
                        NetworkAccessControl.setNetworkLocation(getContext(), -1);
                    }
                }
                break;
            }
        }

        return 0;
    }

    /**
     * A null map leaves the policies unchanged. Otherwise the map is copied, the earlier proxyId
     * is kept ("" if there was none), and DisableNetworkAccess and the VPN keys are derived.
     * "NetworkAccessTunneled" with the flag clear gives "false" and keeps the VPN keys;
     * "NetworkAccessBlocked" gives "true" and removes them.
     */
    public void setPolicies(HashMap policyMap) {
        if (policyMap != null) {
            // Preserve any proxy ID that was set
            String key = "proxyId";
            String proxyId = "";
            if (policies.containsKey(key)) {
                proxyId = (String) policies.get(key);
            }

            policies = new HashMap(policyMap);
            // A proxyId inside the incoming map is overwritten by the kept value, so only the
            // provider's earlier value survives.
            policies.put(key, proxyId);

            String networkAccess = (String) policyMap.get("NetworkAccess");

            if (networkAccessDisabled || (networkAccess != null && networkAccess.equals("NetworkAccessBlocked"))) {
                policies.put("DisableNetworkAccess", "true");
            } else {
                policies.put("DisableNetworkAccess", "false");
            }

            if (networkAccessDisabled || !"NetworkAccessTunneled".equals(networkAccess)) {
                policies.remove("PreferredVpnMode");
                policies.remove("EnableVPNModeSwitch");
                policies.remove("CertificateLabel");
            }
        }
    }

    /**
     * Collects feature names from policies whose key starts with "Disable", whose value is "true",
     * whose key lacks "Logging" and whose suffix is in featureNameIds. Each display name is quoted
     * and joined with the delimiter, and the last delimiter goes before the final one. For A, B
     * and C this gives "A", delimiter, "B", last delimiter, "C". One feature gives just "A", and
     * none gives an empty string. The order follows HashMap iteration.
     */
    public String getDisabledFeaturesSummary() {
        List disabledFeatureNames = new ArrayList();
        Set entries = policies.entrySet();
        Iterator i = entries.iterator();
        String summary = "";
        int lastIndex;
        int size = 0;
        Map.Entry entry;
        Resources res = getContext().getResources();

        while (i.hasNext()) {
            entry = (Map.Entry) i.next();
            if (((String) entry.getKey()).startsWith("Disable") && ((String) entry.getValue()).equals("true") && (! ((String) entry.getKey()).contains("Logging"))
                    && featureNameIds.get(((String) entry.getKey()).substring("Disable".length())) != null) {
                disabledFeatureNames.add(((String) entry.getKey()).substring("Disable".length()));
            }
        }

        size = disabledFeatureNames.size();
        lastIndex = size - 1;
        for (int n=0; n<=lastIndex; n++) {
            Integer id = (Integer) featureNameIds.get(disabledFeatureNames.get(n));

            // The filter above already required an id, so this check does not skip any collected
            // name.
            if (id != null) {
                // The last-delimiter branch needs lastIndex above 0, so a single feature gets no
                // delimiter.
                if ((n == lastIndex) && (lastIndex > 0)) {
                    summary += res.getString(RHelper.CITRIX_MAM_FeatureLastDelimiter());
                }
                else {
                    if (n > 0)
                        summary += res.getString(RHelper.CITRIX_MAM_FeatureDelimiter());
                }

                summary += "\"" + res.getString(id) + "\"";
            }
        }

        return summary;
    }

    //
    // Not implemented
    //

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports 0 rows for every URI.
        return 0;
    }


}
