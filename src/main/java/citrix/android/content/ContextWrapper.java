/*
 * Stands in for calls on the platform android.content.ContextWrapper: each public static method
 * takes the receiver as its first argument, casts it to the platform ContextWrapper and forwards
 * the call. Three groups go through a private advice method first. getSystemService may wrap the
 * extended clipboard service in a proxy. The broadcast senders drop media-scanner scan-file
 * broadcasts when PolicyManager blocks "Gallery". The two single-intent startActivity overloads
 * resolve and tag the intent before starting it. Each advice ends in its matching private Direct
 * method, which makes the one real platform call, and StartActivityAspect's cflow counter is the
 * state shared between the startActivity wrappers and their advice.
 */
package citrix.android.content;

import android.content.Intent;
import android.util.Log;

import citrix.InterceptMethod;

import com.pelvaro.APIContainment.aspects.ClipboardAspect;
import com.pelvaro.APIContainment.aspects.SendBroadcastAspect;
import com.pelvaro.APIContainment.aspects.StartActivityAspect;
import com.pelvaro.APIContainment.clipboard.SamsungClipboardProxy;
import com.pelvaro.APIContainment.openin.CtxApplicationChooser;
import com.pelvaro.APIContainment.policies.PolicyManager;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * This class contains advices redefinition, and redefined
 * api methods to which original aspect method's logic was moved.
 */
public class ContextWrapper extends Context{

    /**
     * Every lookup goes through the advice, which fetches the platform service itself and may
     * replace it with a proxy. A caller can therefore receive an object other than the platform's
     * own service instance.
     */
    @InterceptMethod
    public static Object getSystemService(Object inst, String p0){
        return getSystemServiceAdvice(inst, p0, ClipboardAspect.aspectOf(), null);
    }

    @InterceptMethod
    public static void startActivity(Object inst, android.content.Intent p0){
        // Skip the advice when already running inside it
        if (!StartActivityAspect.ajc$cflowCounter$0.isValid()) {
            // The advice's Object result, which is null, is dropped here. The advice raises the
            // counter itself, so any startActivity call on this thread made while it runs takes
            // the else branch. AspectJ keeps the counter per thread, so a start on another thread
            // still runs the advice.
            startActivityAdvice(inst, p0, StartActivityAspect.aspectOf(), inst, p0, null);
        } else {
            // Goes straight to the platform without resolving, logging or tagging the intent.
            startActivityDirect(inst, p0);
        }
    }

    /**
     * Casts the receiver and returns the platform result unchanged. A receiver of any other type
     * throws ClassCastException before any platform work happens. Apart from createObject, the
     * methods from here to getSharedPreferences have this same shape and differ only in their
     * arguments.
     */
    @InterceptMethod
    public static boolean bindService(Object inst,android.content.Intent p0, android.content.ServiceConnection p1, int p2){
        return ((android.content.ContextWrapper) inst).bindService(p0,p1,p2);
    }
    @InterceptMethod
    public static int checkCallingOrSelfPermission(Object inst,String p0){
        // Returns the platform verdict, PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, as
        // is. No containment policy is consulted.
        return ((android.content.ContextWrapper) inst).checkCallingOrSelfPermission(p0);
    }
    @InterceptMethod
    public static int checkCallingOrSelfUriPermission(Object inst,android.net.Uri p0,int p1){
        // The mode flags in p1 are forwarded untouched. Nothing here narrows which URI permissions
        // are reported.
        return ((android.content.ContextWrapper) inst).checkCallingOrSelfUriPermission(p0,p1);
    }
    @InterceptMethod
    public static int checkCallingPermission(Object inst,String p0){
        return ((android.content.ContextWrapper) inst).checkCallingPermission(p0);
    }
    @InterceptMethod
    public static int checkCallingUriPermission(Object inst,android.net.Uri p0,int p1){
        return ((android.content.ContextWrapper) inst).checkCallingUriPermission(p0,p1);
    }
    @InterceptMethod
    public static int checkPermission(Object inst,String p0,int p1,int p2){
        // p1 and p2 are the pid and uid being checked, in the platform's argument order.
        return ((android.content.ContextWrapper) inst).checkPermission(p0,p1,p2);
    }
    @InterceptMethod
    public static int checkUriPermission(Object inst,android.net.Uri p0,int p1,int p2,int p3){
        // Argument order is the URI, then pid, uid and mode flags.
        return ((android.content.ContextWrapper) inst).checkUriPermission(p0,p1,p2,p3);
    }
    @InterceptMethod
    public static int checkUriPermission(Object inst,android.net.Uri p0,String p1,String p2,int p3,int p4,int p5){
        // The two strings are the read and write permissions, followed by pid, uid and mode flags.
        return ((android.content.ContextWrapper) inst).checkUriPermission(p0,p1,p2,p3,p4,p5);
    }
    /**
     * An IOException from the platform propagates to the caller unchanged.
     */
    @InterceptMethod
    public static void clearWallpaper(Object inst)throws java.io.IOException{
        ((android.content.ContextWrapper) inst).clearWallpaper();
    }
    @InterceptMethod
    public static android.content.Context createConfigurationContext(Object inst,android.content.res.Configuration p0){
        return ((android.content.ContextWrapper) inst).createConfigurationContext(p0);
    }
    @InterceptMethod
    public static android.content.Context createDisplayContext(Object inst,android.view.Display p0){
        return ((android.content.ContextWrapper) inst).createDisplayContext(p0);
    }
    /**
     * Replaces the constructor call, so it takes no receiver. The result is a plain platform
     * ContextWrapper around p0, not an instance of this class.
     */
    @InterceptMethod
    public static android.content.ContextWrapper createObject(android.content.Context p0){
        return new android.content.ContextWrapper(p0);
    }
    /**
     * NameNotFoundException for an unknown package name propagates unchanged.
     */
    @InterceptMethod
    public static android.content.Context createPackageContext(Object inst,String p0,int p1)throws android.content.pm.PackageManager.NameNotFoundException{
        return ((android.content.ContextWrapper) inst).createPackageContext(p0,p1);
    }
    @InterceptMethod
    public static String[] databaseList(Object inst){
        return ((android.content.ContextWrapper) inst).databaseList();
    }
    @InterceptMethod
    public static boolean deleteDatabase(Object inst,String p0){
        // Returns the platform's boolean: true only when the database was removed.
        return ((android.content.ContextWrapper) inst).deleteDatabase(p0);
    }
    @InterceptMethod
    public static boolean deleteFile(Object inst,String p0){
        return ((android.content.ContextWrapper) inst).deleteFile(p0);
    }
    /**
     * Like the other enforce methods below, this returns normally when the permission is held and
     * otherwise lets the platform's SecurityException reach the caller.
     */
    @InterceptMethod
    public static void enforceCallingOrSelfPermission(Object inst,String p0,String p1){
        ((android.content.ContextWrapper) inst).enforceCallingOrSelfPermission(p0,p1);
    }
    @InterceptMethod
    public static void enforceCallingOrSelfUriPermission(Object inst,android.net.Uri p0,int p1,String p2){
        ((android.content.ContextWrapper) inst).enforceCallingOrSelfUriPermission(p0,p1,p2);
    }
    @InterceptMethod
    public static void enforceCallingPermission(Object inst,String p0,String p1){
        ((android.content.ContextWrapper) inst).enforceCallingPermission(p0,p1);
    }
    @InterceptMethod
    public static void enforceCallingUriPermission(Object inst,android.net.Uri p0,int p1,String p2){
        ((android.content.ContextWrapper) inst).enforceCallingUriPermission(p0,p1,p2);
    }
    @InterceptMethod
    public static void enforcePermission(Object inst,String p0,int p1,int p2,String p3){
        ((android.content.ContextWrapper) inst).enforcePermission(p0,p1,p2,p3);
    }
    @InterceptMethod
    public static void enforceUriPermission(Object inst,android.net.Uri p0,int p1,int p2,int p3,String p4){
        ((android.content.ContextWrapper) inst).enforceUriPermission(p0,p1,p2,p3,p4);
    }
    @InterceptMethod
    public static void enforceUriPermission(Object inst,android.net.Uri p0,String p1,String p2,int p3,int p4,int p5,String p6){
        ((android.content.ContextWrapper) inst).enforceUriPermission(p0,p1,p2,p3,p4,p5,p6);
    }
    @InterceptMethod
    public static String[] fileList(Object inst){
        return ((android.content.ContextWrapper) inst).fileList();
    }
    @InterceptMethod
    public static android.content.Context getApplicationContext(Object inst){
        // The application context is returned as the platform gives it, not wrapped or proxied.
        return ((android.content.ContextWrapper) inst).getApplicationContext();
    }
    @InterceptMethod
    public static android.content.pm.ApplicationInfo getApplicationInfo(Object inst){
        return ((android.content.ContextWrapper) inst).getApplicationInfo();
    }
    @InterceptMethod
    public static android.content.res.AssetManager getAssets(Object inst){
        return ((android.content.ContextWrapper) inst).getAssets();
    }
    @InterceptMethod
    public static android.content.Context getBaseContext(Object inst){
        // Returns the context this wrapper delegates to, not the receiver itself.
        return ((android.content.ContextWrapper) inst).getBaseContext();
    }
    @InterceptMethod
    public static java.io.File getCacheDir(Object inst){
        return ((android.content.ContextWrapper) inst).getCacheDir();
    }
    @InterceptMethod
    public static ClassLoader getClassLoader(Object inst){
        return ((android.content.ContextWrapper) inst).getClassLoader();
    }
    @InterceptMethod
    public static java.io.File getCodeCacheDir(Object inst){
        return ((android.content.ContextWrapper) inst).getCodeCacheDir();
    }
    @InterceptMethod
    public static android.content.ContentResolver getContentResolver(Object inst){
        // The ContentResolver is returned untouched, so provider queries made through it do not
        // pass through this class.
        return ((android.content.ContextWrapper) inst).getContentResolver();
    }
    @InterceptMethod
    public static java.io.File getDatabasePath(Object inst,String p0){
        return ((android.content.ContextWrapper) inst).getDatabasePath(p0);
    }
    @InterceptMethod
    public static java.io.File getDir(Object inst,String p0,int p1){
        // p1 is the platform file-mode flag for the directory, forwarded as is.
        return ((android.content.ContextWrapper) inst).getDir(p0,p1);
    }
    @InterceptMethod
    public static java.io.File getExternalCacheDir(Object inst){
        // The platform can return null here when external storage is not available, and that null
        // reaches the caller.
        return ((android.content.ContextWrapper) inst).getExternalCacheDir();
    }
    @InterceptMethod
    public static java.io.File[] getExternalCacheDirs(Object inst){
        return ((android.content.ContextWrapper) inst).getExternalCacheDirs();
    }
    @InterceptMethod
    public static java.io.File getExternalFilesDir(Object inst,String p0){
        return ((android.content.ContextWrapper) inst).getExternalFilesDir(p0);
    }
    @InterceptMethod
    public static java.io.File[] getExternalFilesDirs(Object inst,String p0){
        // p0 is the directory type; a null type selects the root files directory.
        return ((android.content.ContextWrapper) inst).getExternalFilesDirs(p0);
    }
    @InterceptMethod
    public static java.io.File[] getExternalMediaDirs(Object inst){
        return ((android.content.ContextWrapper) inst).getExternalMediaDirs();
    }
    @InterceptMethod
    public static java.io.File getFileStreamPath(Object inst,String p0){
        return ((android.content.ContextWrapper) inst).getFileStreamPath(p0);
    }
    @InterceptMethod
    public static java.io.File getFilesDir(Object inst){
        return ((android.content.ContextWrapper) inst).getFilesDir();
    }
    @InterceptMethod
    public static android.os.Looper getMainLooper(Object inst){
        return ((android.content.ContextWrapper) inst).getMainLooper();
    }
    @InterceptMethod
    public static java.io.File getNoBackupFilesDir(Object inst){
        return ((android.content.ContextWrapper) inst).getNoBackupFilesDir();
    }
    @InterceptMethod
    public static java.io.File getObbDir(Object inst){
        return ((android.content.ContextWrapper) inst).getObbDir();
    }
    @InterceptMethod
    public static java.io.File[] getObbDirs(Object inst){
        return ((android.content.ContextWrapper) inst).getObbDirs();
    }
    @InterceptMethod
    public static String getPackageCodePath(Object inst){
        return ((android.content.ContextWrapper) inst).getPackageCodePath();
    }
    @InterceptMethod
    public static android.content.pm.PackageManager getPackageManager(Object inst){
        // The PackageManager is returned directly, so package queries made through it skip the
        // start-activity resolver.
        return ((android.content.ContextWrapper) inst).getPackageManager();
    }
    @InterceptMethod
    public static String getPackageName(Object inst){
        return ((android.content.ContextWrapper) inst).getPackageName();
    }
    @InterceptMethod
    public static String getPackageResourcePath(Object inst){
        return ((android.content.ContextWrapper) inst).getPackageResourcePath();
    }
    @InterceptMethod
    public static android.content.res.Resources getResources(Object inst){
        return ((android.content.ContextWrapper) inst).getResources();
    }
    @InterceptMethod
    public static android.content.SharedPreferences getSharedPreferences(Object inst,String p0,int p1){
        // p1 is the preferences mode, forwarded unchanged.
        return ((android.content.ContextWrapper) inst).getSharedPreferences(p0,p1);
    }

    private static final Object getSystemServiceDirect(Object inst, String p0){
        // This is the only place the platform lookup happens, and the advice always calls it
        // before deciding on a proxy. A null result passes back through the advice unchanged,
        // because the proxy branch requires a non-null service.
        return ((android.content.ContextWrapper) inst).getSystemService(p0);
    }

    /**
     * The advice for getSystemService returns the platform result unchanged, except the vendor
     * clipboard ("clipboardEx"), which is handed back behind a SamsungClipboardProxy when dexmaker
     * can build one.
     */
    private static final Object getSystemServiceAdvice(Object inst, String p0, ClipboardAspect aspect, AroundClosure closure){
        Object service = getSystemServiceDirect(inst,p0);
        // Only the name "clipboardEx" with a non-null service takes the proxy path. For example, a
        // lookup of "clipboard" returns the platform object as is.
        if ("clipboardEx".equals(p0) && service != null) {
            // The proxy is built for the service's runtime class and constructed with one Context
            // argument, the receiver inst.
            Object proxy = new SamsungClipboardProxy().createProxy(service.getClass(), new Class[] { android.content.Context.class }, new Object[] { inst });
            // When createProxy yields null, the caller gets the original service rather than null.
            return proxy != null ? proxy : service;
        }
        return service;

    }

    @InterceptMethod
    public static android.content.res.Resources.Theme getTheme(Object inst){
        return ((android.content.ContextWrapper) inst).getTheme();
    }
    @InterceptMethod
    public static android.graphics.drawable.Drawable getWallpaper(Object inst){
        // Returns the wallpaper drawable from the platform; no policy applies to reading it.
        return ((android.content.ContextWrapper) inst).getWallpaper();
    }
    @InterceptMethod
    public static int getWallpaperDesiredMinimumHeight(Object inst){
        return ((android.content.ContextWrapper) inst).getWallpaperDesiredMinimumHeight();
    }
    @InterceptMethod
    public static int getWallpaperDesiredMinimumWidth(Object inst){
        return ((android.content.ContextWrapper) inst).getWallpaperDesiredMinimumWidth();
    }
    @InterceptMethod
    public static void grantUriPermission(Object inst,String p0,android.net.Uri p1,int p2){
        ((android.content.ContextWrapper) inst).grantUriPermission(p0,p1,p2);
    }
    @InterceptMethod
    public static boolean isRestricted(Object inst){
        return ((android.content.ContextWrapper) inst).isRestricted();
    }
    @InterceptMethod
    public static java.io.FileInputStream openFileInput(Object inst,String p0)throws java.io.FileNotFoundException{
        // FileNotFoundException for a missing private file propagates to the caller.
        return ((android.content.ContextWrapper) inst).openFileInput(p0);
    }
    @InterceptMethod
    public static java.io.FileOutputStream openFileOutput(Object inst,String p0,int p1)throws java.io.FileNotFoundException{
        // p1 is the platform file mode, such as MODE_PRIVATE or MODE_APPEND.
        return ((android.content.ContextWrapper) inst).openFileOutput(p0,p1);
    }
    @InterceptMethod
    public static android.database.sqlite.SQLiteDatabase openOrCreateDatabase(Object inst,String p0,int p1,android.database.sqlite.SQLiteDatabase.CursorFactory p2){
        return ((android.content.ContextWrapper) inst).openOrCreateDatabase(p0,p1,p2);
    }
    @InterceptMethod
    public static android.database.sqlite.SQLiteDatabase openOrCreateDatabase(Object inst,String p0,int p1,android.database.sqlite.SQLiteDatabase.CursorFactory p2,android.database.DatabaseErrorHandler p3){
        // The error handler p3 is handed to the platform as is. Only the platform uses it, when it
        // detects corruption.
        return ((android.content.ContextWrapper) inst).openOrCreateDatabase(p0,p1,p2,p3);
    }
    @InterceptMethod
    public static android.graphics.drawable.Drawable peekWallpaper(Object inst){
        return ((android.content.ContextWrapper) inst).peekWallpaper();
    }
    @InterceptMethod
    public static android.content.Intent registerReceiver(Object inst,android.content.BroadcastReceiver p0,android.content.IntentFilter p1){
        // Receivers are registered without any policy check. The returned Intent is the platform's
        // current sticky match, or null.
        return ((android.content.ContextWrapper) inst).registerReceiver(p0,p1);
    }
    @InterceptMethod
    public static android.content.Intent registerReceiver(Object inst,android.content.BroadcastReceiver p0,android.content.IntentFilter p1,String p2,android.os.Handler p3){
        return ((android.content.ContextWrapper) inst).registerReceiver(p0,p1,p2,p3);
    }
    @InterceptMethod
    public static void removeStickyBroadcast(Object inst,android.content.Intent p0){
        ((android.content.ContextWrapper) inst).removeStickyBroadcast(p0);
    }
    @InterceptMethod
    public static void removeStickyBroadcastAsUser(Object inst,android.content.Intent p0,android.os.UserHandle p1){
        ((android.content.ContextWrapper) inst).removeStickyBroadcastAsUser(p0,p1);
    }
    @InterceptMethod
    public static void revokeUriPermission(Object inst,android.net.Uri p0,int p1){
        ((android.content.ContextWrapper) inst).revokeUriPermission(p0,p1);
    }

    @InterceptMethod
    public static void sendBroadcast(Object inst, android.content.Intent p0) {
        // The policy check runs inside sendBroadcastAdvice before the platform send. This method
        // returns normally whether the broadcast was sent or dropped, so a caller cannot tell the
        // two apart.
        sendBroadcastAdvice(inst, p0, SendBroadcastAspect.aspectOf(), inst, p0, null);
    }

    @InterceptMethod
    public static void sendBroadcast(Object inst, android.content.Intent p0, String p1) {
        // p1 is the receiver permission. It goes to the platform unchanged once the intent passes
        // the check.
        sendBroadcastWithPermissionAdvice(inst, p0, p1, SendBroadcastAspect.aspectOf(), inst, p0, null);
    }

    @InterceptMethod
    public static void sendBroadcastAsUser(Object inst, android.content.Intent p0, android.os.UserHandle p1) {
        // p1 is the target user. Only the intent, not the user, affects whether the broadcast is
        // dropped.
        sendBroadcastAsUserAdvice(inst, p0, p1, SendBroadcastAspect.aspectOf(), inst, p0, null);
    }

    @InterceptMethod
    public static void sendBroadcastAsUser(Object inst, android.content.Intent p0, android.os.UserHandle p1, String p2) {
        // The same user and permission pass-through as the overloads above, with the same
        // scan-file check on the intent.
        sendBroadcastAsUserWithPermissionAdvice(inst, p0, p1, p2, SendBroadcastAspect.aspectOf(), inst, p0, null);
    }

    private static final void sendBroadcastAsUserDirect(Object inst,android.content.Intent p0,android.os.UserHandle p1){
        ((android.content.ContextWrapper) inst).sendBroadcastAsUser(p0,p1);
    }

    /**
     * Logs every intent. For the media-scanner scan-file action it asks PolicyManager about
     * "Gallery" and returns without sending when that is blocked; in every other case it sends
     * through the Direct method. For example, a scan-file intent with Gallery blocked is dropped,
     * while an intent with ACTION_VIEW is sent.
     */
    private static final void sendBroadcastAsUserAdvice(Object inst, android.content.Intent p0, android.os.UserHandle p1, SendBroadcastAspect aspectOf, Object target,Intent intent, AroundClosure closure) {
        // Calling toString on the intent means a null intent throws NullPointerException here,
        // before any policy check or send.
        Log.i("SendBroadcastAspect" , "Entered sendBroadcastAspect: " + intent.toString());
        // Putting the literal first keeps a null action from throwing, so an intent with no action
        // skips the check and is sent.
        if ("android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(intent.getAction())) {
            // The clipboard aspect's counter, not the broadcast aspect's, is raised while the
            // policy is queried. Code that tests that counter sees this thread as inside its flow
            // for the duration of isBlocked.
            ClipboardAspect.ajc$cflowCounter$0.inc();
            try {
                // A true result ends the method before the send. The finally still lowers the
                // counter, so it stays balanced on this return and also if isBlocked throws; in
                // that case the exception propagates and nothing is sent.
                if (PolicyManager.isBlocked("Gallery", true))
                    return;
            } finally {
                ClipboardAspect.ajc$cflowCounter$0.dec();
            }
        }
        // Reached for every action other than scan-file, and for scan-file when Gallery is not
        // blocked.
        sendBroadcastAsUserDirect(target, intent, p1);
    }

    private static final void sendBroadcastAsUserWithPermissionDirect(Object inst,android.content.Intent p0,android.os.UserHandle p1,String p2){
        ((android.content.ContextWrapper) inst).sendBroadcastAsUser(p0,p1,p2);
    }

    /**
     * Same logging, scan-file check and Gallery policy as sendBroadcastAsUserAdvice. The user p1
     * and permission p2 are forwarded untouched.
     */
    private static final void sendBroadcastAsUserWithPermissionAdvice(Object inst, android.content.Intent p0, android.os.UserHandle p1, String p2, SendBroadcastAspect aspectOf, Object target, Intent intent, AroundClosure closure) {
        Log.i("SendBroadcastAspect" , "Entered sendBroadcastAspect: " + intent.toString());
        if ("android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(intent.getAction())) {
            ClipboardAspect.ajc$cflowCounter$0.inc();
            try {
                if (PolicyManager.isBlocked("Gallery", true))
                    return;
            } finally {
                ClipboardAspect.ajc$cflowCounter$0.dec();
            }
        }
        sendBroadcastAsUserWithPermissionDirect(target, intent, p1, p2);
    }

    private static final void sendBroadcastDirect(Object inst,android.content.Intent p0){
        ((android.content.ContextWrapper) inst).sendBroadcast(p0);
    }

    /**
     * Applies the same log, scan-file check and Gallery policy as the other broadcast advices
     * before the plain send.
     */
    private static final void sendBroadcastAdvice(Object inst, android.content.Intent p0, SendBroadcastAspect aspectOf, Object target, Intent intent, AroundClosure closure) {
        Log.i("SendBroadcastAspect" , "Entered sendBroadcastAspect: " + intent.toString());
        if ("android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(intent.getAction())) {
            ClipboardAspect.ajc$cflowCounter$0.inc();
            try {
                if (PolicyManager.isBlocked("Gallery", true))
                    return;
            } finally {
                ClipboardAspect.ajc$cflowCounter$0.dec();
            }
        }
        // The advice sends target and intent rather than inst and p0. The public wrapper
        // passes the same objects for both pairs, so they match.
        sendBroadcastDirect(target, intent);
    }

    private static final void sendBroadcastWithPermissionDirect(Object inst, android.content.Intent p0 , String p1) {
        ((android.content.ContextWrapper) inst).sendBroadcast(p0,p1);
    }

    /**
     * Same check as the other broadcast advices. The permission p1 plays no part in the decision
     * and is forwarded only when the broadcast is sent.
     */
    private static final void sendBroadcastWithPermissionAdvice(Object inst, android.content.Intent p0, String p1, SendBroadcastAspect aspectOf, Object target, Intent intent, AroundClosure closure){
        Log.i("SendBroadcastAspect" , "Entered sendBroadcastAspect: " + intent.toString());
        if ("android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(intent.getAction())) {
            ClipboardAspect.ajc$cflowCounter$0.inc();
            try {
                if (PolicyManager.isBlocked("Gallery", true))
                    return;
            } finally {
                ClipboardAspect.ajc$cflowCounter$0.dec();
            }
        }
        sendBroadcastWithPermissionDirect(target, intent, p1);
    }

    @InterceptMethod
    public static void sendOrderedBroadcast( Object ctxInst, android.content.Intent p0 , String p1) {
        // The ordered-broadcast overloads take the same advice path. The receiver is named ctxInst
        // here but serves the same role as inst elsewhere.
        sendOrderedBroadcastAdvice(ctxInst, p0, p1, SendBroadcastAspect.aspectOf(), ctxInst, p0, null);
    }

    @InterceptMethod
    public static void sendOrderedBroadcast( Object ctxInst, android.content.Intent p0, String p1, android.content.BroadcastReceiver p2, android.os.Handler p3, int p4, String p5, android.os.Bundle p6) {
        // When the advice drops a scan-file broadcast, the platform never runs it, so the result
        // receiver p2 is never called and p4, p5 and p6 are never delivered.
        sendOrderedBroadcastWithOptionsAdvice(ctxInst, p0, p1, p2, p3, p4, p5, p6, SendBroadcastAspect.aspectOf(), ctxInst, p0, null);

    }

    @InterceptMethod
    public static void sendOrderedBroadcastAsUser( Object ctxInst, android.content.Intent p0, android.os.UserHandle p1, String p2, android.content.BroadcastReceiver p3, android.os.Handler p4, int p5, String p6, android.os.Bundle p7) {
        // Carries the user, permission, result receiver, handler, initial code, data and extras
        // through the advice unchanged.
        sendOrderedBroadcastAsUserAdvice(ctxInst, p0, p1, p2, p3, p4, p5, p6, p7, SendBroadcastAspect.aspectOf(), ctxInst, p0, null);
    }

    private static final void sendOrderedBroadcastAsUserDirect(Object inst,android.content.Intent p0,android.os.UserHandle p1,String p2,android.content.BroadcastReceiver p3,android.os.Handler p4,int p5,String p6,android.os.Bundle p7){
        ((android.content.ContextWrapper) inst).sendOrderedBroadcastAsUser(p0,p1,p2,p3,p4,p5,p6,p7);
    }

    /**
     * Same log, scan-file check and Gallery policy. A dropped broadcast also means the result
     * receiver p3 is never called.
     */
    private static final void sendOrderedBroadcastAsUserAdvice(Object inst, android.content.Intent p0, android.os.UserHandle p1, String p2, android.content.BroadcastReceiver p3, android.os.Handler p4, int p5, String p6, android.os.Bundle p7, SendBroadcastAspect aspectOf, Object target, Intent intent, AroundClosure closure) {
        Log.i("SendBroadcastAspect" , "Entered sendBroadcastAspect: " + intent.toString());
        if ("android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(intent.getAction())) {
            ClipboardAspect.ajc$cflowCounter$0.inc();
            try {
                if (PolicyManager.isBlocked("Gallery", true))
                    return;
            } finally {
                ClipboardAspect.ajc$cflowCounter$0.dec();
            }
        }
        sendOrderedBroadcastAsUserDirect(target, intent, p1, p2, p3, p4, p5, p6, p7);
    }

    private static final void sendOrderedBroadcastWithOptionsDirect(Object inst ,android.content.Intent p0 ,String p1 ,android.content.BroadcastReceiver p2 ,android.os.Handler p3 ,int p4 ,String p5 ,android.os.Bundle p6){
        ((android.content.ContextWrapper) inst).sendOrderedBroadcast(p0 ,p1 ,p2 ,p3 ,p4 ,p5 ,p6);
    }

    /**
     * Same check as the other broadcast advices. Only intent.getAction matters to the decision,
     * and the remaining arguments are forwarded as given.
     */
    private static final void sendOrderedBroadcastWithOptionsAdvice(Object inst, android.content.Intent p0, String p1, android.content.BroadcastReceiver p2, android.os.Handler p3, int p4, String p5, android.os.Bundle p6, SendBroadcastAspect aspectOf, Object target, Intent intent, AroundClosure closure) {
        Log.i("SendBroadcastAspect" , "Entered sendBroadcastAspect: " + intent.toString());
        if ("android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(intent.getAction())) {
            ClipboardAspect.ajc$cflowCounter$0.inc();
            try {
                if (PolicyManager.isBlocked("Gallery", true))
                    return;
            } finally {
                ClipboardAspect.ajc$cflowCounter$0.dec();
            }
        }
        sendOrderedBroadcastWithOptionsDirect(target ,intent, p1, p2, p3, p4, p5, p6);
    }

    private static final void sendOrderedBroadcastDirect(Object inst ,android.content.Intent p0 ,String p1){
        ((android.content.ContextWrapper) inst).sendOrderedBroadcast(p0 ,p1);
    }

    /**
     * Same log, scan-file check and Gallery policy before the ordered send.
     */
    private static final void sendOrderedBroadcastAdvice(Object inst, android.content.Intent p0, String p1, SendBroadcastAspect aspectOf, Object target, Intent intent, AroundClosure closure) {
        Log.i("SendBroadcastAspect" , "Entered sendBroadcastAspect: " + intent.toString());
        if ("android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(intent.getAction())) {
            ClipboardAspect.ajc$cflowCounter$0.inc();
            try {
                if (PolicyManager.isBlocked("Gallery", true))
                    return;
            } finally {
                ClipboardAspect.ajc$cflowCounter$0.dec();
            }
        }
        sendOrderedBroadcastDirect(target, intent, p1);
    }

    @InterceptMethod
    public static void sendStickyBroadcast( Object ctxInst,android.content.Intent p0) {
        // Sticky broadcasts are checked the same way, but removing one through
        // removeStickyBroadcast is not.
        sendStickyBroadcastAdvice(ctxInst, p0, SendBroadcastAspect.aspectOf(), ctxInst, p0, null);
    }

    @InterceptMethod
    public static void sendStickyBroadcastAsUser( Object ctxInst,android.content.Intent p0,android.os.UserHandle p1) {
        // The per-user sticky send; p1 is forwarded unchanged.
        sendStickyBroadcastAsUserAdvice(ctxInst, p0, p1, SendBroadcastAspect.aspectOf(), ctxInst, p0, null);
    }

    private static final void sendStickyBroadcastAsUserDirect(Object inst,android.content.Intent p0,android.os.UserHandle p1){
        ((android.content.ContextWrapper) inst).sendStickyBroadcastAsUser(p0,p1);
    }

    /**
     * Same log, scan-file check and Gallery policy. A dropped scan-file intent is never stored as
     * sticky.
     */
    private static final void sendStickyBroadcastAsUserAdvice(Object inst, android.content.Intent p0, android.os.UserHandle p1, SendBroadcastAspect aspectOf, Object target, Intent intent, AroundClosure closure) {
        Log.i("SendBroadcastAspect" , "Entered sendBroadcastAspect: " + intent.toString());
        if ("android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(intent.getAction())) {
            ClipboardAspect.ajc$cflowCounter$0.inc();
            try {
                if (PolicyManager.isBlocked("Gallery", true))
                    return;
            } finally {
                ClipboardAspect.ajc$cflowCounter$0.dec();
            }
        }
        sendStickyBroadcastAsUserDirect(target, intent, p1);
    }

    private static final void sendStickyBroadcastDirect(Object inst,android.content.Intent p0){
        ((android.content.ContextWrapper) inst).sendStickyBroadcast(p0);
    }

    /**
     * Same check as the other broadcast advices, ahead of the sticky send.
     */
    private static final void sendStickyBroadcastAdvice(Object inst, android.content.Intent p0, SendBroadcastAspect aspectOf, Object target, Intent intent, AroundClosure closure) {
        Log.i("SendBroadcastAspect" , "Entered sendBroadcastAspect: " + intent.toString());
        if ("android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(intent.getAction())) {
            ClipboardAspect.ajc$cflowCounter$0.inc();
            try {
                if (PolicyManager.isBlocked("Gallery", true))
                    return;
            } finally {
                ClipboardAspect.ajc$cflowCounter$0.dec();
            }
        }
        sendStickyBroadcastDirect(target, intent);
    }

    @InterceptMethod
    public static void sendStickyOrderedBroadcast( Object ctxInst,android.content.Intent p0,android.content.BroadcastReceiver p1,android.os.Handler p2,int p3,String p4,android.os.Bundle p5) {
        // A sticky ordered broadcast with result receiver p1. If the broadcast is dropped, that
        // receiver is never called.
        sendStickyOrderedBroadcastAdvice(ctxInst, p0, p1, p2, p3, p4, p5, SendBroadcastAspect.aspectOf(), ctxInst, p0, null);
    }

    @InterceptMethod
    public static void sendStickyOrderedBroadcastAsUser( Object ctxInst,android.content.Intent p0,android.os.UserHandle p1,android.content.BroadcastReceiver p2,android.os.Handler p3,int p4,String p5,android.os.Bundle p6) {
        // The per-user variant, with the same forwarding through its advice.
        sendStickyOrderedBroadcastAsUserAdvice(ctxInst, p0, p1, p2, p3, p4, p5, p6, SendBroadcastAspect.aspectOf(), ctxInst, p0, null);

    }

    private static final void sendStickyOrderedBroadcastAsUserDirect(Object inst,android.content.Intent p0,android.os.UserHandle p1,android.content.BroadcastReceiver p2,android.os.Handler p3,int p4,String p5,android.os.Bundle p6){
        ((android.content.ContextWrapper) inst).sendStickyOrderedBroadcastAsUser(p0,p1,p2,p3,p4,p5,p6);
    }

    /**
     * Same log, scan-file check and Gallery policy. Every other argument reaches the platform
     * unchanged.
     */
    private static final void sendStickyOrderedBroadcastAsUserAdvice(Object inst, android.content.Intent p0, android.os.UserHandle p1, android.content.BroadcastReceiver p2, android.os.Handler p3, int p4, String p5, android.os.Bundle p6, SendBroadcastAspect aspectOf, Object target, Intent intent, AroundClosure closure) {
        Log.i("SendBroadcastAspect" , "Entered sendBroadcastAspect: " + intent.toString());
        if ("android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(intent.getAction())) {
            ClipboardAspect.ajc$cflowCounter$0.inc();
            try {
                if (PolicyManager.isBlocked("Gallery", true))
                    return;
            } finally {
                ClipboardAspect.ajc$cflowCounter$0.dec();
            }
        }
        sendStickyOrderedBroadcastAsUserDirect(target, intent, p1, p2, p3, p4, p5, p6);
    }

    private static final void sendStickyOrderedBroadcastDirect(Object inst,android.content.Intent p0,android.content.BroadcastReceiver p1,android.os.Handler p2,int p3,String p4,android.os.Bundle p5){
        ((android.content.ContextWrapper) inst).sendStickyOrderedBroadcast(p0,p1,p2,p3,p4,p5);
    }

    /**
     * Last of the broadcast advices; its check is identical to the others.
     */
    private static final void sendStickyOrderedBroadcastAdvice(Object inst, android.content.Intent p0, android.content.BroadcastReceiver p1, android.os.Handler p2, int p3, String p4, android.os.Bundle p5, SendBroadcastAspect aspectOf, Object target, Intent intent, AroundClosure closure) {
        Log.i("SendBroadcastAspect" , "Entered sendBroadcastAspect: " + intent.toString());
        if ("android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(intent.getAction())) {
            ClipboardAspect.ajc$cflowCounter$0.inc();
            try {
                if (PolicyManager.isBlocked("Gallery", true))
                    return;
            } finally {
                ClipboardAspect.ajc$cflowCounter$0.dec();
            }
        }
        sendStickyOrderedBroadcastDirect(target, intent, p1, p2, p3, p4, p5);
    }

    @InterceptMethod
    public static void setTheme(Object inst,int p0){
        ((android.content.ContextWrapper) inst).setTheme(p0);
    }
    @InterceptMethod
    public static void setWallpaper(Object inst,android.graphics.Bitmap p0)throws java.io.IOException{
        ((android.content.ContextWrapper) inst).setWallpaper(p0);
    }
    @InterceptMethod
    public static void setWallpaper(Object inst,java.io.InputStream p0)throws java.io.IOException{
        ((android.content.ContextWrapper) inst).setWallpaper(p0);
    }
    @InterceptMethod
    public static void startActivities(Object inst,android.content.Intent[] p0){
        ((android.content.ContextWrapper) inst).startActivities(p0);
    }
    @InterceptMethod
    public static void startActivities(Object inst,android.content.Intent[] p0,android.os.Bundle p1){
        ((android.content.ContextWrapper) inst).startActivities(p0,p1);
    }
    @InterceptMethod
    public static void startActivity( Object ctxInst,android.content.Intent p0,android.os.Bundle p1) {
        // Skip the advice when already running inside it
        if (!StartActivityAspect.ajc$cflowCounter$0.isValid()) {
            // The options bundle p1 travels through the advice and is used unchanged for the final
            // start.
            startActivityWithOptionsAdvice(ctxInst, p0, p1, StartActivityAspect.aspectOf(), ctxInst, p0, null);
        } else {
            // A start made inside the advice keeps its options bundle on the direct path too.
            startActivityWithOptionsDirect(ctxInst, p0, p1);
        }
    }

    private static final void startActivityDirect(Object inst,android.content.Intent p0){
        ((android.content.ContextWrapper) inst).startActivity(p0);
    }

    /**
     * Resolves the intent through the application chooser and, if one comes back, logs it, records
     * its component, adds the caller's package name as an extra and starts it. The intent the
     * caller passed is replaced by whatever the resolver returns.
     */
    private static final Object startActivityAdvice(Object inst, android.content.Intent p0, StartActivityAspect aspectOf, Object target, Intent intent, AroundClosure closure) {
        // Raised before resolving, so any startActivity call on this thread while the resolver
        // runs sees the counter and skips the advice.
        StartActivityAspect.ajc$cflowCounter$0.inc();
        try {
            // The resolver gets the caller as a Context and a null second argument. When it
            // returns null, no activity is started and the method returns without throwing.
            intent = CtxApplicationChooser.intentResolver((android.content.Context)target , null, intent);
            if (intent != null) {
                android.util.Log.i("MDX-Activity", "startActivityAPI: " + intent.toString());
                // Records the resolved intent's component through the aspect's accessor. For an
                // implicit intent getComponent can be null, and that null is passed on as is.
                StartActivityAspect.ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_StartActivityAspect$com_pelvaro_APIContainment_aspects_Utils$setComponentNameStarted(intent.getComponent());
                // The started activity receives the caller's package name under this extra key.
                // The intent the resolver returned is modified in place, so if it is the caller's
                // own object the caller sees the extra too.
                intent.putExtra("MDX-PackageName", ((android.content.Context) target).getPackageName());
                startActivityDirect(target, intent);
            }
        } finally {
            // Lowered in finally, so an exception from the resolver or the platform start still
            // leaves the counter balanced. Without that, later starts on this thread would all
            // bypass the advice.
            StartActivityAspect.ajc$cflowCounter$0.dec();
        }
        // Always null, and the public wrapper ignores it.
        return null;
    }

    private static final void startActivityWithOptionsDirect(Object inst,android.content.Intent p0,android.os.Bundle p1){
        ((android.content.ContextWrapper) inst).startActivity(p0,p1);
    }

    /**
     * Same resolve, log, record and tag steps as startActivityAdvice, then a start that carries
     * the bundle p1.
     */
    private static final Object startActivityWithOptionsAdvice(Object inst, android.content.Intent p0, android.os.Bundle p1, StartActivityAspect aspectOf, Object target, Intent intent, AroundClosure closure){
        // Raised for the whole body, as in the no-options advice, so nested starts take the direct
        // branch.
        StartActivityAspect.ajc$cflowCounter$0.inc();
        try {
            // Here too a null result from the resolver means nothing is started.
            intent = CtxApplicationChooser.intentResolver((android.content.Context)target , null, intent);
            if (intent != null) {
                android.util.Log.i("MDX-Activity", "startActivityAPI: " + intent.toString());
                StartActivityAspect.ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_StartActivityAspect$com_pelvaro_APIContainment_aspects_Utils$setComponentNameStarted(intent.getComponent());
                intent.putExtra("MDX-PackageName", ((android.content.Context) target).getPackageName());
                // The bundle p1 is the caller's own, passed on unchanged with the rewritten
                // intent.
                startActivityWithOptionsDirect(target , intent, p1);
            }
        }finally {
            // Balanced in finally for the same reason as in startActivityAdvice.
            StartActivityAspect.ajc$cflowCounter$0.dec();
        }
        return null;
    }

    @InterceptMethod
    public static boolean startInstrumentation(Object inst,android.content.ComponentName p0,String p1,android.os.Bundle p2){
        // Instrumentation starts go straight to the platform and return its boolean.
        return ((android.content.ContextWrapper) inst).startInstrumentation(p0,p1,p2);
    }
    @InterceptMethod
    public static void startIntentSender(Object inst,android.content.IntentSender p0,android.content.Intent p1,int p2,int p3,int p4)throws android.content.IntentSender.SendIntentException{
        ((android.content.ContextWrapper) inst).startIntentSender(p0,p1,p2,p3,p4);
    }
    @InterceptMethod
    public static void startIntentSender(Object inst,android.content.IntentSender p0,android.content.Intent p1,int p2,int p3,int p4,android.os.Bundle p5)throws android.content.IntentSender.SendIntentException{
        ((android.content.ContextWrapper) inst).startIntentSender(p0,p1,p2,p3,p4,p5);
    }
    @InterceptMethod
    public static android.content.ComponentName startService(Object inst,android.content.Intent p0){
        // Service intents are not resolved or tagged. The platform's ComponentName, or null, is
        // returned.
        return ((android.content.ContextWrapper) inst).startService(p0);
    }
    @InterceptMethod
    public static boolean stopService(Object inst,android.content.Intent p0){
        // Returns the platform's result: true only if a running service was stopped.
        return ((android.content.ContextWrapper) inst).stopService(p0);
    }
    @InterceptMethod
    public static void unbindService(Object inst,android.content.ServiceConnection p0){
        ((android.content.ContextWrapper) inst).unbindService(p0);
    }
    @InterceptMethod
    public static void unregisterReceiver(Object inst,android.content.BroadcastReceiver p0){
        ((android.content.ContextWrapper) inst).unregisterReceiver(p0);
    }
}
