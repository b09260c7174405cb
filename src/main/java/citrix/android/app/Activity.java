/*
 * Static counterparts of android.app.Activity calls, where instance methods receive the activity
 * as Object _this and cast it. getApplication and managedQuery run through an advice method before
 * any platform call. The first prefers the application from ProxyFix. The second checks
 * CtxGallery's media policy and may return null instead of a cursor. Each advice reaches the
 * platform only through its private ...Original helper.
 */
package citrix.android.app;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import citrix.InterceptMethod;
import citrix.android.view.ContextThemeWrapper;

import com.pelvaro.APIContainment.aspects.ProxyFix;
import com.pelvaro.APIContainment.openin.CtxGallery;

import org.aspectj.runtime.internal.AroundClosure;

import unnamed.CursorLoadAspect;

public class Activity
	extends ContextThemeWrapper
 {
    @InterceptMethod
    public static android.app.Activity createObject()
    {
        return new android.app.Activity();
    }
    
    @InterceptMethod
    public static final android.app.Application getApplication(Object _this) {
		// The closure is null because the advice never proceeds through it; the advice calls
		// getApplicationOriginal itself when it needs to.
		return (android.app.Application) getApplicationAdvice(_this, ProxyFix.aspectOf(), null);
	}

    @InterceptMethod
	public static final Cursor managedQuery(Object _this, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
	    // The trailing arguments repeat _this, uri, projection and selection. The advice reads
	    // those copies plus selectionArgs and sortOrder from the leading group, so the real query
	    // gets exactly the caller's values.
	    return (Cursor) managedQueryAdvice(_this, uri, projection, selection, selectionArgs, sortOrder, CursorLoadAspect.aspectOf(), _this, uri, projection, selection, null);
	}
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_OK = -1;
    public static final int RESULT_FIRST_USER = 1;
    public static final int DEFAULT_KEYS_DISABLE = 0;
    public static final int DEFAULT_KEYS_DIALER = 1;
    public static final int DEFAULT_KEYS_SHORTCUT = 2;
    public static final int DEFAULT_KEYS_SEARCH_LOCAL = 3;
    public static final int DEFAULT_KEYS_SEARCH_GLOBAL = 4;
    protected static final int[] FOCUSED_STATE_SET = null;
    
	private static final android.app.Application getApplicationOriginal(Object _this)
    {
        return ((android.app.Activity) _this).getApplication();
    }
    
    // Prefers the application supplied by ProxyFix and falls back to the activity's own
    private static final Object getApplicationAdvice(Object _this, ProxyFix proxyFix, AroundClosure closure)
    {
        // The value comes through ProxyFix's inline accessor. Only a null result triggers the
        // fallback below, so a null comes back only when both sources yield null.
        Object result = ProxyFix.ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_ProxyFix$com_pelvaro_APIContainment_aspects_ProxyFix$getRealApplication(proxyFix);
        if(result == null) {
        	result = getApplicationOriginal(_this);
        }
        
        return result;
    }
    
    private static final Cursor managedQueryOriginal(Object _this,
			Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return ((android.app.Activity) _this).managedQuery(uri, projection, selection, selectionArgs, sortOrder);
	}

    
    // Returns no cursor when the media query is blocked by policy
    private static final Object managedQueryAdvice(Object _this,
			Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder, CursorLoadAspect query, Object target,
			Uri targetUri, String[] targetProjection, String targetSelection, AroundClosure closure) {
		
		Log.d("CursorLoadAspect", "Inside managedQueryAspect");
		// Blocking depends only on the URI and selection. A blocked call returns null, so callers
		// must handle a null Cursor rather than an empty one.
		if (CtxGallery.isMediaQueryBlocked(targetUri, targetSelection)) {
			return null;
		} else {
			return managedQueryOriginal(target, targetUri, targetProjection, targetSelection,selectionArgs,sortOrder);
		}

	}
}
