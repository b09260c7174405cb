/*
 * Static counterparts of android.content.CursorLoader. The two createObject overloads call the
 * matching constructors, and both load entry points apply a media policy check before the real
 * background load. loadInBackground forwards to loadInBackground_2, which hands the loader to the
 * advice. The advice returns null when CtxGallery blocks the loader's URI and selection, and
 * otherwise runs the real load.
 */
package citrix.android.content;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import citrix.InterceptMethod;

import com.pelvaro.APIContainment.openin.CtxGallery;

import org.aspectj.runtime.internal.AroundClosure;

import unnamed.CursorLoadAspect;

public class CursorLoader
	extends AsyncTaskLoader {
	@InterceptMethod
	public static android.content.CursorLoader createObject(android.content.Context context) {
		return new android.content.CursorLoader(context);
	}
	
	@InterceptMethod
	public static android.content.CursorLoader createObject(android.content.Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return new android.content.CursorLoader(context, uri, projection, selection, selectionArgs, sortOrder);
	}
	
	@InterceptMethod
	public static Cursor loadInBackground_2(Object _this) {
		// The loader is passed both as _this and as target; the advice uses only target, which it
		// casts to CursorLoader.
		return (Cursor) loadInBackgroundAdvice(_this, CursorLoadAspect.aspectOf(), _this, null);
    }
	
	@InterceptMethod
	public static Object loadInBackground(Object _this) {
		// A load reached through the base loader type passes the same media policy check.
		return loadInBackground_2(_this);
    }
	
	
	
	private static final Cursor loadInBackgroundOriginal(Object _this) {
		return ((android.content.CursorLoader)_this).loadInBackground();
    }
	
	
    // Returns no cursor when the loader's media query is blocked by policy
    private static final Object loadInBackgroundAdvice(Object _this,
			CursorLoadAspect query, Object target,
			AroundClosure closure) {
		Log.d("CursorLoadAspect", "Inside cursorSetUri");
		android.content.CursorLoader loader = (android.content.CursorLoader)target;
		

		// The URI and selection are read from the loader at load time, so values set on it after
		// construction are what the policy sees.
		if (CtxGallery.isMediaQueryBlocked(loader.getUri(), loader.getSelection())) {
			return null;
		} else {
			return loadInBackgroundOriginal(target);
		}
	}
}
