/*
 * Static counterparts of android.app.Application. createObject builds a new Application, and each
 * lifecycle method casts its Object argument to Application and forwards the call unchanged. Any
 * other argument type fails with ClassCastException.
 */
package citrix.android.app;

import android.content.res.Configuration;

import citrix.InterceptMethod;
import citrix.android.content.ContextWrapper;

public class Application 
	extends ContextWrapper {
	@InterceptMethod
	public static android.app.Application createObject() {
		return new android.app.Application();
	}
	
    @InterceptMethod
    public static void onConfigurationChanged(Object _this, Configuration newConfig) {
    	((android.app.Application)_this).onConfigurationChanged(newConfig);
    }
 
    @InterceptMethod
    public static void onCreate(Object _this) {
    	((android.app.Application)_this).onCreate();
    }
 
    @InterceptMethod
    public static void onLowMemory(Object _this) {
    	((android.app.Application)_this).onLowMemory();
    }
 
    @InterceptMethod
    public static void onTerminate(Object _this) {
    	((android.app.Application)_this).onTerminate();
    }
}
