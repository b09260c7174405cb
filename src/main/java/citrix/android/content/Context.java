/*
 * Each method casts its first argument to the platform Context and returns the platform result
 * untouched, adding no policy check of its own; a receiver of any other type fails with
 * ClassCastException before the platform is reached.
 */
package citrix.android.content;

import citrix.InterceptMethod;

/**
 * Static forwarders for android.content.Context calls. The receiver comes first and is cast to
 * android.content.Context.
 */
public class Context {

    @InterceptMethod
    public static android.content.SharedPreferences getSharedPreferences(Object inst, String p0, int p1) {
        return ((android.content.Context) inst).getSharedPreferences(p0, p1);
    }

    @InterceptMethod
    public static android.content.res.Resources getResources(Object inst) {
        return ((android.content.Context) inst).getResources();
    }

    @InterceptMethod
    public static java.io.File getFilesDir(Object inst) {
        return ((android.content.Context) inst).getFilesDir();
    }

    /**
     * The platform's FileNotFoundException reaches the caller unchanged, and p1 is passed on as
     * the platform's file mode flags.
     */
    @InterceptMethod
    public static java.io.FileOutputStream openFileOutput(Object inst, String p0, int p1) throws java.io.FileNotFoundException {
        return ((android.content.Context) inst).openFileOutput(p0, p1);
    }

    @InterceptMethod
    public static java.io.FileInputStream openFileInput(Object inst, String p0) throws java.io.FileNotFoundException {
        return ((android.content.Context) inst).openFileInput(p0);
    }

    /**
     * The service comes back as Object, so the caller casts it; the platform gives null for a name
     * that is not a system service.
     */
    @InterceptMethod
    public static Object getSystemService(Object inst, String p0) {
        return ((android.content.Context) inst).getSystemService(p0);
    }

    @InterceptMethod
    public static String getPackageName(Object inst) {
        return ((android.content.Context) inst).getPackageName();
    }

    @InterceptMethod
    public static android.content.ComponentName startService(Object inst, android.content.Intent p0) {
        return ((android.content.Context) inst).startService(p0);
    }

    /**
     * p0 is a resource id; an unknown id raises the platform's Resources.NotFoundException.
     */
    @InterceptMethod
    public static String getString(Object inst, int p0) {
        return ((android.content.Context) inst).getString(p0);
    }
}
