/*
 * Application subclass that, on ctx_onCreate, runs the parent setup, keeps the application context
 * in a static field for getAppContext, and then calls
 * ValtarenNetworkManager.getInstanceSharedManager.
 */
package core.primadesk.com;

import android.content.Context;

import citrixSuper.android.app.Application;

import core.primadesk.com.network.ValtarenNetworkManager;

public class ValtarenCoreApplication extends Application
{
    public static final String  PREFS_NAME    = "ValtarenCore";
    public static final String  AUTOLOGIN     = "AUTOLOGIN";
    public static final String  ALLOW_SSL     = "ALLOW_SSL";
    public static final String  AUTOSYNC      = "AUTOSYNC";	
	private static Context context;

    public void ctx_onCreate()
    {
        super.ctx_onCreate();
        ValtarenCoreApplication.context = citrix.android.app.Application.getApplicationContext(this);
		ValtarenNetworkManager.getInstanceSharedManager();
    }

    /**
     * Returns null until ctx_onCreate has run and stored the context.
     */
    public static Context getAppContext() {
        return ValtarenCoreApplication.context;
    }
}
