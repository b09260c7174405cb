package citrix.android.util;

import com.pelvaro.APIContainment.policies.PolicyManager;
import com.pelvaro.worx.sdk.CtxLog;

/**
 * Static forwarder for android.util.Log. While the RedirectSystemLogs policy is on, lines go to
 * CtxLog instead of logcat.
 */
public class Log {

    public static int e(String tag, String msg) {
        if (PolicyManager.redirectSystemLogs()) {
            CtxLog.Error(tag, msg);
            return 0;
        }
        return android.util.Log.e(tag, msg);
    }
}
