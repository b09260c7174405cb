/*
 * Static counterparts of android.hardware.Camera calls; each instance method takes the camera as
 * Object _this and casts it before delegating. Most forward unchanged. The three preview-callback
 * setters and both takePicture overloads first go through an advice method that asks PolicyManager
 * whether "Camera" is blocked, raising ClipboardAspect's control-flow counter only while it asks.
 * When allowed, the advice calls a private ...Original helper. When blocked, preview callbacks are
 * not registered and takePicture feeds null data to its callbacks. Each advice needs a
 * JoinPoint.StaticPart built by the static initializer, used only to name the method in the
 * blocked log line.
 */
package citrix.android.hardware;

import android.graphics.SurfaceTexture;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.FaceDetectionListener;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.util.Log;
import android.view.SurfaceHolder;

import citrix.InterceptMethod;

import com.pelvaro.APIContainment.aspects.APIAspect;
import com.pelvaro.APIContainment.aspects.ClipboardAspect;
import com.pelvaro.APIContainment.policies.PolicyManager;

import java.io.IOException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class Camera {
    /**
     * The result is written into the caller's cameraInfo object rather than returned.
     */
    @InterceptMethod
    public static void getCameraInfo(int cameraId, android.hardware.Camera.CameraInfo cameraInfo) {
    	android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);
    }
    
    /**
     * Opening a camera is not policy-checked; only the advice-wrapped methods below consult
     * PolicyManager.
     */
    @InterceptMethod
    public static android.hardware.Camera open() {
    	return android.hardware.Camera.open();
    }
    
    /**
     * cameraId is forwarded without any range check; the platform decides which ids are valid.
     */
    @InterceptMethod
    public static android.hardware.Camera open(int cameraId) {
    	return android.hardware.Camera.open(cameraId);
    }
    
    /**
     * Attaching a preview surface is not policy-checked, and any IOException from the platform
     * propagates to the caller unchanged.
     */
    @InterceptMethod
    public static final void setPreviewDisplay(Object _this, SurfaceHolder surfaceHolder) throws IOException {
    	((android.hardware.Camera) _this).setPreviewDisplay(surfaceHolder);
    }
    
    @InterceptMethod
    public static final void setPreviewTexture(Object _this, SurfaceTexture surfaceHolder) throws IOException {
    	((android.hardware.Camera) _this).setPreviewTexture(surfaceHolder);
    }
    
    
    @InterceptMethod
    public static final void startPreview(Object _this) {
    	((android.hardware.Camera) _this).startPreview();
    }
    
    @InterceptMethod
    public static final void stopPreview(Object _this) {
    	((android.hardware.Camera) _this).stopPreview();
    }
    
    /**
     * Same values as the platform Camera constants of the same names.
     */
    public static final String ACTION_NEW_PICTURE = "android.hardware.action.NEW_PICTURE";
    public static final String ACTION_NEW_VIDEO = "android.hardware.action.NEW_VIDEO";
    public static final int CAMERA_ERROR_SERVER_DIED = 100;
    public static final int CAMERA_ERROR_UNKNOWN = 1;
    

	/**
	 * Queueing buffers is not policy-checked; only registering the callback that consumes them is.
	 */
	@InterceptMethod
	public static final void addCallbackBuffer(Object _this, byte[] callbackBuffer) {
		((android.hardware.Camera) _this).addCallbackBuffer(callbackBuffer);  
	}

	@InterceptMethod
	public static final void autoFocus(Object _this, AutoFocusCallback cb) {
		((android.hardware.Camera) _this).autoFocus(cb);		
	}

	@InterceptMethod
	public static final void cancelAutoFocus(Object _this) {
		((android.hardware.Camera) _this).cancelAutoFocus();		
	}
	/**
	 * Returns the platform's boolean result unchanged.
	 */
	@InterceptMethod
	public static final boolean enableShutterSound(Object _this, boolean enabled) {	
		return ((android.hardware.Camera) _this).enableShutterSound(enabled);
	}
	
	@InterceptMethod
	public static int getNumberOfCameras() {
		return android.hardware.Camera.getNumberOfCameras();
	}
	/**
	 * Returns the platform's Parameters object; changes made to it take effect only when passed
	 * back through setParameters.
	 */
	@InterceptMethod
	public static android.hardware.Camera.Parameters getParameters(Object _this) {
		return ((android.hardware.Camera) _this).getParameters();
	}
	@InterceptMethod
	public static final void lock(Object _this) {
		((android.hardware.Camera) _this).lock();		
	}
	/**
	 * An IOException from the platform reconnect propagates to the caller unchanged.
	 */
	@InterceptMethod
	public static final void reconnect(Object _this) throws IOException {
		((android.hardware.Camera) _this).reconnect();
		
	}
	/**
	 * Each method here casts and calls straight through, so a released camera passed to them
	 * reaches the platform as is.
	 */
	@InterceptMethod
	public static final void release(Object _this) {
		((android.hardware.Camera) _this).release();		
	}
	@InterceptMethod
	public static void setAutoFocusMoveCallback(Object _this, android.hardware.Camera.AutoFocusMoveCallback cb) {
		((android.hardware.Camera) _this).setAutoFocusMoveCallback(cb);
	}
	@InterceptMethod
	public static final void setDisplayOrientation(Object _this, int degrees) {
		((android.hardware.Camera) _this).setDisplayOrientation(degrees);		
	}
	@InterceptMethod
	public static final void setErrorCallback(Object _this, ErrorCallback cb) {
		((android.hardware.Camera) _this).setErrorCallback(cb);		
	}
	@InterceptMethod
	public static final void setFaceDetectionListener(Object _this, FaceDetectionListener listener) {
		((android.hardware.Camera) _this).setFaceDetectionListener(listener);		
	}
	@InterceptMethod
	public static void setParameters(Object _this, android.hardware.Camera.Parameters params) {
		((android.hardware.Camera) _this).setParameters(params);
	}
	
	@InterceptMethod
	public static final void setZoomChangeListener(Object _this, android.hardware.Camera.OnZoomChangeListener listener) {
		((android.hardware.Camera) _this).setZoomChangeListener(listener);
	}	
	
	@InterceptMethod
	public static final void startFaceDetection(Object _this) {
		((android.hardware.Camera) _this).startFaceDetection();
	}	
	
	@InterceptMethod
	public static final void startSmoothZoom(Object _this, int value) {
		((android.hardware.Camera) _this).startSmoothZoom(value);
	}
	
	@InterceptMethod
	public static final void stopFaceDetection(Object _this) {
		((android.hardware.Camera) _this).stopFaceDetection();		
	}
	@InterceptMethod
	public static final void stopSmoothZoom(Object _this) {
		((android.hardware.Camera) _this).stopSmoothZoom();
	}	
	@InterceptMethod
	public static final void unlock(Object _this) {
		((android.hardware.Camera) _this).unlock();
	}
		
	/**
	 * The platform setter returns void, so the advice's Object result is discarded.
	 */
	@InterceptMethod
	public static final void setPreviewCallback(Object _this, PreviewCallback cb) {
		// The closure is null because the advice never proceeds through it. The StaticPart field
		// must already be set by the static initializer, or sp.getSignature() fails with a
		// NullPointerException.
		setPreviewCallbackAdvice(_this, cb, APIAspect.aspectOf(), null, setPreviewCallbackJoinPoint);
	}
    
	/**
	 * When blocked, the callback is dropped without an exception or any call to cb. The camera
	 * keeps whatever callback it had before. Both branches return null.
	 */
	private static final Object setPreviewCallbackAdvice(Object _this, PreviewCallback cb, APIAspect apiaspect, AroundClosure aroundClosure, JoinPoint.StaticPart sp) {
		Log.d(APIAspect.ajc$inlineAccessFieldGet$com_pelvaro_APIContainment_aspects_APIAspect$com_pelvaro_APIContainment_aspects_APIAspect$TAG(), "Entering aspect: camera");
		
	    // The signature is read before the policy check but used only in the blocked log line,
	    // which here reads "Camera setPreviewCallback".
	    MethodSignature s = (MethodSignature) sp.getSignature();
	    // The counter covers exactly the isBlocked call. The finally block lowers it even if
	    // isBlocked throws, so increments and decrements stay paired. In that case the exception
	    // propagates and the original method is not run.
	    ClipboardAspect.ajc$cflowCounter$0.inc();
	    boolean blocked;

	    try {
	       blocked = PolicyManager.isBlocked("Camera", true);
	    } finally {
	       ClipboardAspect.ajc$cflowCounter$0.dec();
	    }
	    if (blocked) {
	    	Log.d("blocked feature", "Camera " + s.getName());
	    	// do not run the original behavior
	    	return null;
	    } else {
	    	// Allowed path: registers cb on the real camera; the null return only satisfies the
	    	// Object result type.
	    	setPreviewCallbackOriginal(_this, cb);
	    	return null;
	    }
	}
	
	private static final void setPreviewCallbackOriginal(Object _this,
			PreviewCallback cb) {
		((android.hardware.Camera) _this).setPreviewCallback(cb);
	}
	
	/**
	 * Assigned once in initJoinPoints during class initialization; this advice reads it on every
	 * call.
	 */
	private static JoinPoint.StaticPart setPreviewCallbackJoinPoint;

	
	/**
	 * Same policy gate as setPreviewCallback, applied to the buffered variant; buffers already
	 * added through addCallbackBuffer are not touched by the check.
	 */
	@InterceptMethod
	public static final void setPreviewCallbackWithBuffer(Object _this, PreviewCallback cb) {
		setPreviewCallbackWithBufferAdvice(_this, cb, APIAspect.aspectOf(), null, setPreviewCallbackWithBufferJoinPoint);
	}
    
	private static final Object setPreviewCallbackWithBufferAdvice(Object _this, PreviewCallback cb, APIAspect apiaspect, AroundClosure aroundClosure, JoinPoint.StaticPart sp) {
		Log.d(APIAspect.ajc$inlineAccessFieldGet$com_pelvaro_APIContainment_aspects_APIAspect$com_pelvaro_APIContainment_aspects_APIAspect$TAG(), "Entering aspect: camera");
		
	    MethodSignature s = (MethodSignature) sp.getSignature();
	    ClipboardAspect.ajc$cflowCounter$0.inc();
	    boolean blocked;

	    try {
	       blocked = PolicyManager.isBlocked("Camera", true);
	    } finally {
	       ClipboardAspect.ajc$cflowCounter$0.dec();
	    }
	    if (blocked) {
	    	Log.d("blocked feature", "Camera " + s.getName());
	    	// do not run the original behavior
	    	return null;
	    } else {
	    	setPreviewCallbackWithBufferOriginal(_this, cb);
	    	return null;
	    }
	}
	
	private static final void setPreviewCallbackWithBufferOriginal(Object _this, PreviewCallback cb) {
		((android.hardware.Camera) _this).setPreviewCallbackWithBuffer(cb);
	}
	
	private static JoinPoint.StaticPart setPreviewCallbackWithBufferJoinPoint;
	
	/**
	 * The one-shot variant goes through the same gate; when blocked, the callback is never
	 * registered, so it never fires.
	 */
	@InterceptMethod
	public static final void setOneShotPreviewCallback(Object _this, PreviewCallback cb) {
		setOneShotPreviewCallbackAdvice(_this, cb, APIAspect.aspectOf(), null, setOneShotPreviewCallbackJoinPoint);
		
	}
    
	private static final Object setOneShotPreviewCallbackAdvice(Object _this, PreviewCallback cb, APIAspect apiaspect, AroundClosure aroundClosure, JoinPoint.StaticPart sp) {
		Log.d(APIAspect.ajc$inlineAccessFieldGet$com_pelvaro_APIContainment_aspects_APIAspect$com_pelvaro_APIContainment_aspects_APIAspect$TAG(), "Entering aspect: camera");

		
	    MethodSignature s = (MethodSignature) sp.getSignature();
	    ClipboardAspect.ajc$cflowCounter$0.inc();
	    boolean blocked;

	    try {
	       blocked = PolicyManager.isBlocked("Camera", true);
	    } finally {
	       ClipboardAspect.ajc$cflowCounter$0.dec();
	    }
	    if (blocked) {
	    	Log.d("blocked feature", "Camera " + s.getName());
	    	// do not run the original behavior
	    	return null;
	    } else {
	    	setOneShotPreviewCallbackOriginal(_this, cb);
	    	return null;
	    }
	}
	
	private static final void setOneShotPreviewCallbackOriginal(Object _this, PreviewCallback cb) {
		((android.hardware.Camera) _this).setOneShotPreviewCallback(cb);
	}
	
	private static JoinPoint.StaticPart setOneShotPreviewCallbackJoinPoint;
	
	
	/**
	 * The advice receives the camera and callbacks twice and works only with the second copies
	 * (this$ and cb1 to cb3).
	 */
	@InterceptMethod
	public static final void takePicture(Object _this, ShutterCallback shutter, PictureCallback raw, PictureCallback postview) {
		takePictureThreeCallbacksAdvice(_this, shutter, raw, postview, APIAspect.aspectOf(), _this, shutter, raw, postview, null, takePictureThreeCallbacksJoinPoint);
		
	}
    
	/**
	 * When blocked, the platform camera is never asked to capture. Each non-null callback is
	 * invoked on the calling thread in order: shutter, raw, then postview, and every picture
	 * callback gets null data plus the camera. For example, with only shutter and postview set,
	 * onShutter runs and then postview.onPictureTaken(null, camera). Picture callbacks must
	 * therefore accept null data.
	 */
	private static final Object takePictureThreeCallbacksAdvice(Object _this, ShutterCallback shutter, PictureCallback raw, PictureCallback postview,
			APIAspect apiaspect, Object this$, ShutterCallback cb1,
			PictureCallback cb2, PictureCallback cb3,
			AroundClosure aroundClosure, JoinPoint.StaticPart sp) {
		Log.d(APIAspect.ajc$inlineAccessFieldGet$com_pelvaro_APIContainment_aspects_APIAspect$com_pelvaro_APIContainment_aspects_APIAspect$TAG(), "Entering aspect: takePicture" + "camera");
		
	    MethodSignature s = (MethodSignature) sp.getSignature();
	    ClipboardAspect.ajc$cflowCounter$0.inc();
	    boolean blocked;

	    try {
	       blocked = PolicyManager.isBlocked("Camera", true);
	    } finally {
	       ClipboardAspect.ajc$cflowCounter$0.dec();
	    }
	    if (blocked) {
	    	Log.d("blocked feature", "Camera " + s.getName());
	    	// do not run the original behavior
	    	if(cb1 != null){
	    		cb1.onShutter();
	    	}
	    	if(cb2 != null){
	    		cb2.onPictureTaken(null, (android.hardware.Camera)this$);
	    	}
	    	if(cb3 != null){
	    		cb3.onPictureTaken(null, (android.hardware.Camera)this$);
	    	}

	    } else {
	    	// Allowed path: the platform camera performs the capture and delivers its own
	    	// callbacks later.
	    	takePictureThreeCallbacksOriginal(this$, cb1, cb2, cb3);
	    }
	    // Both branches reach this null return, which the void wrapper ignores.
	    return null;
	}
	
	private static final void takePictureThreeCallbacksOriginal(Object _this, ShutterCallback shutter, PictureCallback raw, PictureCallback postview) {
		((android.hardware.Camera) _this).takePicture(shutter, raw, postview);
	}

	
	private static JoinPoint.StaticPart takePictureThreeCallbacksJoinPoint;
	
	/**
	 * Four-callback capture with the same gate; on the blocked path jpeg is also fed null data,
	 * last in order.
	 */
	@InterceptMethod
	public static final void takePicture(Object _this, ShutterCallback shutter, PictureCallback raw, PictureCallback postview, PictureCallback jpeg) {
		takePictureFourCallbacksAdvice(_this, shutter, raw, postview, jpeg, APIAspect.aspectOf(), _this, shutter, raw, postview, jpeg, null, takePictureFourCallbacksJoinPoint);
	}
    
	private static final Object takePictureFourCallbacksAdvice(Object _this, ShutterCallback shutter, PictureCallback raw, PictureCallback postview, PictureCallback jpeg, 
			APIAspect apiaspect, Object this$, ShutterCallback cb1, PictureCallback cb2, PictureCallback cb3, PictureCallback cb4, AroundClosure aroundClosure, JoinPoint.StaticPart sp) {
		Log.d(APIAspect.ajc$inlineAccessFieldGet$com_pelvaro_APIContainment_aspects_APIAspect$com_pelvaro_APIContainment_aspects_APIAspect$TAG(), "Entering aspect: takePicture" + "camera");
		
	    MethodSignature s = (MethodSignature) sp.getSignature();
	    ClipboardAspect.ajc$cflowCounter$0.inc();
	    boolean blocked;

	    try {
	       blocked = PolicyManager.isBlocked("Camera", true);
	    } finally {
	       ClipboardAspect.ajc$cflowCounter$0.dec();
	    }
	    if (blocked) {
	    	Log.d("blocked feature", "Camera " + s.getName());
	    	// do not run the original behavior
	    	if(cb1 != null){
	    		cb1.onShutter();
	    	}
	    	if(cb2 != null){
	    		cb2.onPictureTaken(null, (android.hardware.Camera)this$);
	    	}
	    	if(cb3 != null){
	    		cb3.onPictureTaken(null, (android.hardware.Camera)this$);
	    	}
	    	if(cb4 != null){
	    		cb4.onPictureTaken(null, (android.hardware.Camera)this$);
	    	}

	    } else {
	    	takePictureFourCallbacksOriginal(this$, cb1, cb2, cb3, cb4);
	    }
	    return null;
	}
	
	private static final void takePictureFourCallbacksOriginal(Object _this, ShutterCallback shutter, PictureCallback raw, PictureCallback postview, PictureCallback jpeg) {
		((android.hardware.Camera) _this).takePicture(shutter, raw, postview, jpeg);
	}

	
	


    /**
     * Last of five StaticPart fields. initJoinPoints must assign every one, since a field left
     * null makes its advice throw at sp.getSignature().
     */
    private static JoinPoint.StaticPart takePictureFourCallbacksJoinPoint;
    /**
     * Builds a method-execution StaticPart for each advice-wrapped method, declared in this class.
     * Each uses a colon-separated parameter type list, matching argN names and a void return. Only
     * getName() of these signatures is read in this file, so the method name strings here are what
     * appears in blocked logs.
     */
    private static void initJoinPoints() {
    	Factory factory = new Factory("Camera.java", Camera.class);
    	setPreviewCallbackJoinPoint = factory.makeSJP("method-execution",
    			factory.makeMethodSig("19", "setPreviewCallback", "citrix.android.hardware.Camera",
    			"java.lang.Object:android.hardware.Camera$PreviewCallback", "arg0:arg1", "", "void"), 0);
    	setOneShotPreviewCallbackJoinPoint = factory.makeSJP("method-execution",
    			factory.makeMethodSig("19", "setOneShotPreviewCallback", "citrix.android.hardware.Camera",
    			"java.lang.Object:android.hardware.Camera$PreviewCallback", "arg0:arg1", "", "void"), 0);
    	setPreviewCallbackWithBufferJoinPoint = factory.makeSJP("method-execution",
    			factory.makeMethodSig("19", "setPreviewCallbackWithBuffer", "citrix.android.hardware.Camera",
    			"java.lang.Object:android.hardware.Camera$PreviewCallback", "arg0:arg1", "", "void"), 0);
    	// Both takePicture overloads share a name and differ only in parameter list, so each logs
    	// "Camera takePicture" when blocked.
    	takePictureThreeCallbacksJoinPoint = factory.makeSJP("method-execution",
    			factory.makeMethodSig("19", "takePicture", "citrix.android.hardware.Camera",
    			"java.lang.Object:android.hardware.Camera$ShutterCallback:android.hardware.Camera$PictureCallback:android.hardware.Camera$PictureCallback",
    			"arg0:arg1:arg2:arg3", "", "void"), 0);
    	takePictureFourCallbacksJoinPoint = factory.makeSJP("method-execution",
    			factory.makeMethodSig("19", "takePicture", "citrix.android.hardware.Camera",
    			"java.lang.Object:android.hardware.Camera$ShutterCallback:android.hardware.Camera$PictureCallback:android.hardware.Camera$PictureCallback:android.hardware.Camera$PictureCallback",
    			"arg0:arg1:arg2:arg3:arg4", "", "void"), 0);
    }
    
    /**
     * Runs once at class initialization, before any static method here can execute, so every
     * advice call sees populated StaticPart fields. The fields have no initializers, so nothing
     * resets them after this block.
     */
    static
    {
        initJoinPoints();
    }
    
}
