/*
 * Intercepts calls into device APIs (microphone, camera, location, sensors, gallery scanning, NFC
 * and SMS) and lets each run only when the matching feature is not blocked by PolicyManager. Each
 * around advice asks PolicyManager.isBlocked with a feature name, bracketing that call with the
 * shared ClipboardAspect counter. When blocked it returns null, false or -1, or fires the caller's
 * callbacks with empty results, instead of running the call. Otherwise it hands its bound
 * arguments to a static proceed helper that runs the closure. The single instance is built in the
 * static initializer; aspectOf hands it out or reports why it could not be built.
 */
package com.pelvaro.APIContainment.aspects;

import android.app.Activity;
import android.app.PendingIntent;
import android.hardware.Camera;
import android.location.LocationListener;
import android.os.Looper;
import android.util.Log;

import com.pelvaro.APIContainment.policies.PolicyManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Singleton aspect whose around advice each gates one group of API methods on a PolicyManager
 * feature check, with static proceed helpers that run the intercepted call.
 */
@Aspect
public class APIAspect {
    /**
     * Holds the Throwable raised while building the singleton, or null when that succeeded;
     * aspectOf passes it as the cause of NoAspectBoundException.
     */
    private static Throwable initFailureCause;
    /**
     * Assigned inside the static initializer's try rather than at declaration, so it is set before
     * postClinit runs.
     */
    private static String TAG;
    /**
     * The one aspect instance; stays null if the static initializer failed, which makes hasAspect
     * false and aspectOf throw.
     */
    public static APIAspect perSingletonInstance;

    /**
     * Each proceed helper runs the intercepted call through the closure; an empty array means no
     * arguments were bound, so the call runs with the arguments it already had.
     */
    static Object proceedGetDeclaredMethods(AroundClosure aroundClosure) throws Throwable {
        return aroundClosure.run(new Object[0]);
    }

    static Object proceedAudio(AroundClosure aroundClosure) throws Throwable {
        return aroundClosure.run(new Object[0]);
    }

    static void proceedGallery(AroundClosure aroundClosure) throws Throwable {
        // The gallery advice is void, so the closure's result is converted and discarded rather
        // than returned.
        Conversions.voidValue(aroundClosure.run(new Object[0]));
    }

    static Object proceedLocation(AroundClosure aroundClosure) throws Throwable {
        return aroundClosure.run(new Object[0]);
    }

    static Object proceedSensor(AroundClosure aroundClosure) throws Throwable {
        return aroundClosure.run(new Object[0]);
    }

    static Object proceedMiscAudio(AroundClosure aroundClosure) throws Throwable {
        return aroundClosure.run(new Object[0]);
    }

    static Object proceedNfc(AroundClosure aroundClosure) throws Throwable {
        return aroundClosure.run(new Object[0]);
    }

    static Object proceedNfcGetDefaultAdapter(AroundClosure aroundClosure) throws Throwable {
        return aroundClosure.run(new Object[0]);
    }

    static Object proceedNfcHasSystemFeature(String feature, AroundClosure aroundClosure) throws Throwable {
        // Passes the bound feature back so the original hasSystemFeature call sees the same
        // argument.
        return aroundClosure.run(new Object[]{feature});
    }

    static Object proceedSendMultipartTextMessage(ArrayList s, ArrayList d, AroundClosure aroundClosure) throws Throwable {
        // Arguments go back in the order bound by args(.., s, d): sent intents first, then
        // delivery intents.
        return aroundClosure.run(new Object[]{s, d});
    }

    static Object proceedSend(PendingIntent s, PendingIntent d, AroundClosure aroundClosure) throws Throwable {
        return aroundClosure.run(new Object[]{s, d});
    }

    static Object proceedLocationListener(LocationListener listener, AroundClosure aroundClosure) throws Throwable {
        // The listener passed here may be the proxy built by the advice, so the intercepted call
        // runs with the replaced argument.
        return aroundClosure.run(new Object[]{listener});
    }

    static Object proceedLocationListenerLooper(LocationListener listener, Looper looper, AroundClosure aroundClosure) throws Throwable {
        return aroundClosure.run(new Object[]{listener, looper});
    }

    static Object proceedTakePicture(Object o, Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview, Camera.PictureCallback jpeg, AroundClosure aroundClosure) throws Throwable {
        // The array order must match args(o, shutter, raw, postview, jpeg), with the object that
        // owns the call first.
        return aroundClosure.run(new Object[]{o, shutter, raw, postview, jpeg});
    }

    static Object proceedTakePictureWithoutPostview(Object o, Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg, AroundClosure aroundClosure) throws Throwable {
        return aroundClosure.run(new Object[]{o, shutter, raw, jpeg});
    }

    static Object proceedCamera2Capture(AroundClosure aroundClosure) throws Throwable {
        return aroundClosure.run(new Object[0]);
    }

    static Object proceedCamera(AroundClosure aroundClosure) throws Throwable {
        return aroundClosure.run(new Object[0]);
    }

    static {
        // th stays null when postClinit succeeds, so initFailureCause is null exactly when the
        // singleton exists.
        Throwable th = null;
        try {
            TAG = "APIAspect";
            // Any failure is caught here instead of breaking class loading; it surfaces later
            // through aspectOf.
            postClinit();
        } catch (Throwable ex) {
            th = ex;
        }
        initFailureCause = th;
    }

    /**
     * The ".." in the MediaRecorder pattern matches MediaRecorder in any subpackage, while the
     * AudioRecord patterns name one exact class.
     */
    @Pointcut("(execution(* citrix.android..MediaRecorder.prepare(..)) || (execution(* citrix.android.media.AudioRecord.startRecording(..)) || execution(* citrix.android.media.AudioRecord.setRecordPositionUpdateListener(..))))")
    void audio() {
    }

    @Pointcut("execution(* citrix.java.lang.Class.getDeclaredMethods(..))")
    void getDeclaredMethods() {
    }

    /**
     * The wildcard matches every Camera setter whose name contains PreviewCallback, covering each
     * preview-callback variant at once.
     */
    @Pointcut("(execution(* citrix.android.media.MediaRecorder.setCamera(..)) || execution(* citrix.android.hardware.Camera.set*PreviewCallback*(..)))")
    void camera() {
    }

    @Pointcut("execution(* citrix.android.media.MediaScannerConnection.scanFile(..))")
    void gallery() {
    }

    /**
     * Among requestLocationUpdates overloads only those ending in a PendingIntent are listed;
     * overloads ending in a listener or a listener and Looper go to the separate listener
     * pointcuts, whose advice runs no policy check.
     */
    @Pointcut("(execution(* citrix.android.location.LocationManager.getLastKnownLocation(..)) || (execution(* citrix.android.location.LocationManager.requestLocationUpdates(.., android.app.PendingIntent)) || (execution(* citrix.android.location.LocationManager.requestSingleUpdate(..)) || (execution(* citrix.android.location.LocationManager.addGpsStatusListener(..)) || (execution(* citrix.android.location.LocationManager.addNmeaListener(..)) || (execution(* citrix.android.location.LocationManager.addProximityAlert(..)) || (execution(* citrix.android.telephony.cdma.CdmaCellLocation.requestLocationUpdate(..)) || (execution(* citrix.android.telephony.cdma.CdmaCellLocation.getNetworkId(..)) || (execution(* citrix.android.telephony.cdma.CdmaCellLocation.getBaseStationId(..)) || (execution(* citrix.android.telephony.cdma.CdmaCellLocation.getBaseStationLatitude(..)) || (execution(* citrix.android.telephony.cdma.CdmaCellLocation.getBaseStationLongitude(..)) || (execution(* citrix.android.telephony.gsm.GsmCellLocation.requestLocationUpdate(..)) || (execution(* citrix.android.telephony.gsm.GsmCellLocation.getLac(..)) || (execution(* citrix.android.telephony.gsm.GsmCellLocation.getCid(..)) || (execution(* citrix.android.telephony.gsm.GsmCellLocation.getPsc(..)) || execution(* citrix.android.net.wifi.WifiManager.getScanResults(..)))))))))))))))))")
    void location() {
    }

    @Pointcut("execution(* citrix.android.hardware.SensorManager.registerListener(..))")
    void sensor() {
    }

    /**
     * Matches public MediaRecorder methods whose names start with st, set or re; setCamera matches
     * both this and camera(), so both advice apply to it.
     */
    @Pointcut("(execution(public * citrix.android..MediaRecorder.st*(..)) || (execution(public * citrix.android..MediaRecorder.set*(..)) || execution(public * citrix.android..MediaRecorder.re*(..))))")
    void miscaudiomethods() {
    }

    /**
     * Only void NfcAdapter methods match, so the null returned when blocked stands for no result
     * at all.
     */
    @Pointcut("execution(void citrix.android.nfc.NfcAdapter.*(..))")
    void nfcapi() {
    }

    @Pointcut("execution(android.nfc.NfcAdapter citrix.android.nfc.NfcAdapter.getDefaultAdapter(..))")
    void nfcgetDefaultAdapter() {
    }

    /**
     * Matches every hasSystemFeature call, whatever the feature; the advice narrows it to NFC
     * features.
     */
    @Pointcut("execution(boolean citrix.android.content.pm.PackageManager.hasSystemFeature(..))")
    void nfchasSystemFeature() {
    }

    @Pointcut("execution(* citrix.android..SmsManager.*send*(..))")
    void sms() {
    }

    /**
     * Matches the overload whose last two parameters are lists of PendingIntent, which the advice
     * binds as s and d.
     */
    @Pointcut("execution(* citrix.android..SmsManager.sendMultipartTextMessage(.., java.util.ArrayList<android.app.PendingIntent>, java.util.ArrayList<android.app.PendingIntent>))")
    void sendMultipartTextMessage() {
    }

    /**
     * Both text and data sends are matched only when their last two parameters are PendingIntents,
     * bound as s and d.
     */
    @Pointcut("(execution(* citrix.android..SmsManager.sendTextMessage(.., android.app.PendingIntent, android.app.PendingIntent)) || execution(* citrix.android..SmsManager.sendDataMessage(.., android.app.PendingIntent, android.app.PendingIntent)))")
    void send() {
    }

    /**
     * Matches only overloads ending in a LocationListener; the Looper variant is matched by the
     * next pointcut.
     */
    @Pointcut("execution(* citrix.android.location.LocationManager.requestLocationUpdates(.., android.location.LocationListener))")
    void locationlistenerapi() {
    }

    @Pointcut("execution(* citrix.android.location.LocationManager.requestLocationUpdates(.., android.location.LocationListener, android.os.Looper))")
    void locationlistenerlooperapi() {
    }

    /**
     * Matches every takePicture overload; the two advice split them by argument count, five
     * arguments going to aroundTakePicture and four to aroundTakePictureWithoutPostview.
     */
    @Pointcut("execution(* citrix.android.hardware.Camera.takePicture(..))")
    void takePicturecamera() {
    }

    /**
     * Matches every method of CameraCaptureSession, whatever its return type.
     */
    @Pointcut("execution(* citrix.android.hardware.camera2.CameraCaptureSession.*(..))")
    void camera2Capture() {
    }

    /**
     * Runs from the static initializer, inside its try.
     */
    private static void postClinit() {
        perSingletonInstance = new APIAspect();
    }

    /**
     * Returns the singleton; when the static initializer failed it throws with the recorded cause
     * instead of returning null.
     */
    public static APIAspect aspectOf() {
        if (perSingletonInstance != null) {
            return perSingletonInstance;
        }
        throw new NoAspectBoundException("com_pelvaro_APIContainment_aspects_APIAspect", initFailureCause);
    }

    /**
     * True only when the static initializer built the singleton.
     */
    public static boolean hasAspect() {
        return perSingletonInstance != null;
    }

    // Classes whose name starts with "citrixSuper" report the declared methods of their superclass.
    @Around("getDeclaredMethods()")
    public Object aroundGetDeclaredMethods(AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint) throws Throwable {
        // The first argument is the Class being inspected; for a class named with the prefix that
        // extends Base, the result is Base.getDeclaredMethods() and the original call never runs.
        return ((Class) thisJoinPoint.getArgs()[0]).getName().startsWith("citrixSuper") ? ((Class) thisJoinPoint.getArgs()[0]).getSuperclass().getDeclaredMethods() : proceedGetDeclaredMethods(ajc$aroundClosure);
    }

    @Around("audio()")
    public Object aroundAudio(AroundClosure ajc$aroundClosure, StaticPart thisJoinPointStaticPart) throws Throwable {
        Log.d(TAG, "Entering aspect: audio");
        // The signature is read only to put the method name in the blocked log line.
        MethodSignature methodSignature = (MethodSignature) thisJoinPointStaticPart.getSignature();
        boolean isBlocked;
        // The counter marks the control flow of the policy check for ClipboardAspect.
        ClipboardAspect.ajc$cflowCounter$0.inc();
        // The try/finally keeps the counter balanced even if isBlocked throws; the same pattern
        // recurs in every policy check below.
        try {
            isBlocked = PolicyManager.isBlocked("Microphone", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        if (isBlocked) {
            Log.d("blocked feature", "Microphone " + methodSignature.getName());
            // When blocked the intercepted method is skipped entirely and the caller gets null.
            return null;
        }
        return proceedAudio(ajc$aroundClosure);
    }

    @Around("gallery()")
    public void aroundGallery(AroundClosure ajc$aroundClosure, StaticPart thisJoinPointStaticPart) throws Throwable {
        Log.d(TAG, "Entering aspect: gallery");
        boolean isBlocked;
        ClipboardAspect.ajc$cflowCounter$0.inc();
        try {
            // When blocked, scanFile is skipped entirely and nothing is returned.
            isBlocked = PolicyManager.isBlocked("Gallery", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        if (isBlocked) {
            Log.d("blocked feature", "Gallery " + ((MethodSignature) thisJoinPointStaticPart.getSignature()).getName());
        } else {
            proceedGallery(ajc$aroundClosure);
        }
    }

    @Around("location()")
    public Object aroundLocation(AroundClosure ajc$aroundClosure, StaticPart thisJoinPointStaticPart) throws Throwable {
        Log.d(TAG, "Entering aspect: location");
        MethodSignature methodSignature = (MethodSignature) thisJoinPointStaticPart.getSignature();
        boolean isBlocked;
        ClipboardAspect.ajc$cflowCounter$0.inc();
        try {
            // The same Location check covers both the LocationManager and the cell-location and
            // Wi-Fi scan methods in the pointcut.
            isBlocked = PolicyManager.isBlocked("Location", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        if (isBlocked) {
            Log.d("blocked feature", "Location " + methodSignature.getName());
            return null;
        }
        return proceedLocation(ajc$aroundClosure);
    }

    @Around("sensor()")
    public Object aroundSensor(AroundClosure ajc$aroundClosure, StaticPart thisJoinPointStaticPart) throws Throwable {
        Log.d(TAG, "Entering aspect: sensor");
        MethodSignature methodSignature = (MethodSignature) thisJoinPointStaticPart.getSignature();
        boolean isBlocked;
        ClipboardAspect.ajc$cflowCounter$0.inc();
        try {
            // When blocked, registerListener is skipped and the caller gets null.
            isBlocked = PolicyManager.isBlocked("Sensor", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        if (isBlocked) {
            Log.d("blocked feature", "Sensor " + methodSignature.getName());
            return null;
        }
        return proceedSensor(ajc$aroundClosure);
    }

    @Around("miscaudiomethods()")
    public Object aroundMiscAudio(AroundClosure ajc$aroundClosure, StaticPart thisJoinPointStaticPart) throws Throwable {
        Log.d(TAG, "Entering aspect: misc audio methods");
        MethodSignature methodSignature = (MethodSignature) thisJoinPointStaticPart.getSignature();
        boolean isBlocked;
        ClipboardAspect.ajc$cflowCounter$0.inc();
        try {
            // Unlike aroundAudio this passes false to isBlocked and logs nothing when blocked.
            isBlocked = PolicyManager.isBlocked("Microphone", false);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        // A blocked MediaRecorder start, set or re- method is skipped and returns null.
        return isBlocked ? null : proceedMiscAudio(ajc$aroundClosure);
    }

    @Around("nfcapi()")
    public Object aroundNfc(AroundClosure ajc$aroundClosure) throws Throwable {
        boolean isBlocked;
        ClipboardAspect.ajc$cflowCounter$0.inc();
        try {
            // Logs only when blocked; an allowed NFC call proceeds silently.
            isBlocked = PolicyManager.isBlocked("NFC", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        if (isBlocked) {
            Log.d(TAG, "nfc method called");
            return null;
        }
        return proceedNfc(ajc$aroundClosure);
    }

    @Around("nfcgetDefaultAdapter()")
    public Object aroundNfcGetDefaultAdapter(AroundClosure ajc$aroundClosure) throws Throwable {
        boolean isBlocked;
        ClipboardAspect.ajc$cflowCounter$0.inc();
        try {
            // Passes false to isBlocked, the same as the hasSystemFeature check.
            isBlocked = PolicyManager.isBlocked("NFC", false);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        // When blocked the caller receives null instead of the default adapter.
        return isBlocked ? null : proceedNfcGetDefaultAdapter(ajc$aroundClosure);
    }

    /**
     * args(.., feature) binds the feature name, the last argument.
     */
    @Around("(nfchasSystemFeature() && args(.., feature))")
    public Object aroundNfcHasSystemFeature(String feature, AroundClosure ajc$aroundClosure) throws Throwable {
        boolean isBlocked;
        ClipboardAspect.ajc$cflowCounter$0.inc();
        try {
            // The policy check runs for every matched call, including features unrelated to NFC.
            isBlocked = PolicyManager.isBlocked("NFC", false);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        // Every hasSystemFeature call is matched, but only the NFC features answer false while NFC
        // is blocked.
        return isBlocked && feature != null && feature.startsWith(android.content.pm.PackageManager.FEATURE_NFC)
                ? Boolean.valueOf(false) : proceedNfcHasSystemFeature(feature, ajc$aroundClosure);
    }

    @Around("(sendMultipartTextMessage() && args(.., s, d))")
    public Object aroundSendMultipartTextMessage(ArrayList s, ArrayList d, AroundClosure ajc$aroundClosure) throws Throwable {
        Log.d(TAG, "Entering aspect: sendmultipart");
        boolean isBlocked;
        ClipboardAspect.ajc$cflowCounter$0.inc();
        try {
            isBlocked = PolicyManager.isBlocked("Sms", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        // While blocked nothing is sent; each sent intent is fired with RESULT_OK, and delivery
        // intents in d are never fired.
        if (isBlocked) {
            Log.d("blocked feature", "Sms");
            if (s != null) {
                // An empty list fires nothing; the first failing send ends the loop, so with three
                // intents where the second throws, only the first fires.
                try {
                    Iterator it = s.iterator();
                    while (it.hasNext()) {
                        // The sent intents report success
                        ((PendingIntent) it.next()).send(Activity.RESULT_OK);
                    }
                } catch (Exception e) {
                }
            }
            // The blocked send returns null without running the original method.
            return null;
        }
        return proceedSendMultipartTextMessage(s, d, ajc$aroundClosure);
    }

    @Around("(send() && args(.., s, d))")
    public Object aroundSend(PendingIntent s, PendingIntent d, AroundClosure ajc$aroundClosure) throws Throwable {
        Log.d(TAG, "Entering aspect: send");
        boolean isBlocked;
        ClipboardAspect.ajc$cflowCounter$0.inc();
        try {
            isBlocked = PolicyManager.isBlocked("Sms", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        if (isBlocked) {
            Log.d("blocked feature", "Sms");
            // Only the sent intent is fired; d, the delivery intent, is left untouched.
            if (s != null) {
                try {
                    // The sent intent reports success
                    s.send(Activity.RESULT_OK);
                } catch (PendingIntent.CanceledException cex) {
                }
            }
            return null;
        }
        return proceedSend(s, d, ajc$aroundClosure);
    }

    @Around("(locationlistenerapi() && args(.., listener))")
    public Object aroundLocationListener(LocationListener listener, AroundClosure ajc$aroundClosure) throws Throwable {
        // A null listener is passed through unchanged, since there is nothing to wrap.
        if (listener == null) {
            return proceedLocationListener(listener, ajc$aroundClosure);
        }
        // No policy check happens here; the original listener is always replaced by a proxy whose
        // handler holds it.
        LocationListenerProxyHandler locationListenerProxyHandler = new LocationListenerProxyHandler(listener);
        // The proxy implements only LocationListener, so any other interface of the original
        // listener is not visible through it.
        Object newProxyInstance = Proxy.newProxyInstance(LocationListener.class.getClassLoader(), new Class[]{LocationListener.class}, locationListenerProxyHandler);
        return proceedLocationListener((LocationListener) newProxyInstance, ajc$aroundClosure);
    }

    @Around("(locationlistenerlooperapi() && args(.., listener, looper))")
    public Object aroundLocationListenerLooper(LocationListener listener, Looper looper, AroundClosure ajc$aroundClosure) throws Throwable {
        // Same as aroundLocationListener, but the Looper is passed through untouched.
        if (listener == null) {
            return proceedLocationListenerLooper(listener, looper, ajc$aroundClosure);
        }
        LocationListenerProxyHandler locationListenerProxyHandler = new LocationListenerProxyHandler(listener);
        Object newProxyInstance = Proxy.newProxyInstance(LocationListener.class.getClassLoader(), new Class[]{LocationListener.class}, locationListenerProxyHandler);
        return proceedLocationListenerLooper((LocationListener) newProxyInstance, looper, ajc$aroundClosure);
    }

    @Around("(takePicturecamera() && args(o, shutter, raw, postview, jpeg))")
    public Object aroundTakePicture(Object o, Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview, Camera.PictureCallback jpeg, AroundClosure ajc$aroundClosure, StaticPart thisJoinPointStaticPart) throws Throwable {
        Log.d(TAG, "Entering aspect: takePicturecamera");
        MethodSignature methodSignature = (MethodSignature) thisJoinPointStaticPart.getSignature();
        boolean isBlocked;
        ClipboardAspect.ajc$cflowCounter$0.inc();
        try {
            // Gated on the Camera feature, the same check as aroundCamera and
            // aroundCamera2Capture.
            isBlocked = PolicyManager.isBlocked("Camera", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        // When blocked, each non-null callback fires in the usual order: shutter, raw, postview,
        // jpeg.
        if (isBlocked) {
            Log.d("blocked feature", "Camera " + methodSignature.getName());
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                // Callbacks receive null image data and o cast to Camera; if o is not a Camera the
                // cast throws ClassCastException.
                raw.onPictureTaken(null, (Camera) o);
            }
            if (postview != null) {
                postview.onPictureTaken(null, (Camera) o);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(null, (Camera) o);
            }
            // No picture is taken and the caller gets null.
            return null;
        }
        return proceedTakePicture(o, shutter, raw, postview, jpeg, ajc$aroundClosure);
    }

    @Around("(takePicturecamera() && args(o, shutter, raw, jpeg))")
    public Object aroundTakePictureWithoutPostview(Object o, Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg, AroundClosure ajc$aroundClosure, StaticPart thisJoinPointStaticPart) throws Throwable {
        Log.d(TAG, "Entering aspect: takePicturecamera");
        MethodSignature methodSignature = (MethodSignature) thisJoinPointStaticPart.getSignature();
        boolean isBlocked;
        ClipboardAspect.ajc$cflowCounter$0.inc();
        try {
            isBlocked = PolicyManager.isBlocked("Camera", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        // Same blocked handling as aroundTakePicture, minus the postview callback.
        if (isBlocked) {
            Log.d("blocked feature", "Camera " + methodSignature.getName());
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, (Camera) o);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(null, (Camera) o);
            }
            return null;
        }
        // Runs the four-argument overload with the arguments unchanged.
        return proceedTakePictureWithoutPostview(o, shutter, raw, jpeg, ajc$aroundClosure);
    }

    @Around("camera2Capture()")
    public Object aroundCamera2Capture(AroundClosure ajc$aroundClosure, StaticPart thisJoinPointStaticPart) throws Throwable {
        Log.d(TAG, "Entering aspect: camera2");
        MethodSignature methodSignature = (MethodSignature) thisJoinPointStaticPart.getSignature();
        boolean isBlocked;
        ClipboardAspect.ajc$cflowCounter$0.inc();
        try {
            isBlocked = PolicyManager.isBlocked("Camera", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        // The method name comes from the matched CameraCaptureSession method, so each blocked call
        // shows up separately in the log.
        if (isBlocked) {
            Log.d("blocked feature", "Camera " + methodSignature.getName());
            // A matched CameraCaptureSession method that returns an int gets -1 when blocked; any
            // other gets null.
            return methodSignature.getReturnType() == Integer.TYPE ? Integer.valueOf(-1) : null;
        }
        // Runs the session method unchanged when the Camera feature is allowed.
        return proceedCamera2Capture(ajc$aroundClosure);
    }

    @Around("camera()")
    public Object aroundCamera(AroundClosure ajc$aroundClosure, StaticPart thisJoinPointStaticPart) throws Throwable {
        Log.d(TAG, "Entering aspect: camera");
        MethodSignature methodSignature = (MethodSignature) thisJoinPointStaticPart.getSignature();
        boolean isBlocked;
        ClipboardAspect.ajc$cflowCounter$0.inc();
        try {
            // Covers MediaRecorder.setCamera and every preview-callback setter matched by
            // camera().
            isBlocked = PolicyManager.isBlocked("Camera", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        if (isBlocked) {
            Log.d("blocked feature", "Camera " + methodSignature.getName());
            // The blocked setter does nothing and returns null to the caller.
            return null;
        }
        return proceedCamera(ajc$aroundClosure);
    }

    /**
     * Static accessor that returns TAG.
     */
    public static String ajc$inlineAccessFieldGet$com_pelvaro_APIContainment_aspects_APIAspect$com_pelvaro_APIContainment_aspects_APIAspect$TAG() {
        return TAG;
    }
}
