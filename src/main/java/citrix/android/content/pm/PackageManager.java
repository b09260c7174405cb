/*
 * queryIntentActivities may rewrite the intent through CtxGallery, asks the platform with it, then
 * hands a copy of the matches to PackageManagerAspect's helper, whose list is what the caller
 * gets; getPackageInfo passes straight through.
 */
package citrix.android.content.pm;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import citrix.InterceptMethod;

import com.pelvaro.APIContainment.aspects.PackageManagerAspect;
import com.pelvaro.APIContainment.openin.CtxGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * Static forwarders for android.content.pm.PackageManager calls. queryIntentActivities carries
 * PackageManagerAspect's advice: gallery reads are rewritten and the result follows the
 * DocumentExchange policy.
 */
public class PackageManager {

    @InterceptMethod
    public static PackageInfo getPackageInfo(Object pm, String packageName, int flags) throws android.content.pm.PackageManager.NameNotFoundException {
        return ((android.content.pm.PackageManager) pm).getPackageInfo(packageName, flags);
    }

    @InterceptMethod
    public static List<ResolveInfo> queryIntentActivities(Object pm, Intent intent, int flags) {
        return queryIntentActivitiesAdvice(pm, intent, flags, PackageManagerAspect.aspectOf());
    }

    private static List<ResolveInfo> queryIntentActivitiesAdvice(Object pm, Intent intent, int flags, PackageManagerAspect aspect) {
        Log.d("PackageManagerAspect", "intent query made" + intent);
        if (!("*/*".equals(intent.getType()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
            // Because of the reassignment, the filtered intent is both queried and passed to the
            // helper.
            intent = CtxGallery.filterBlockedGalleryReadIntent(intent);
        }
        List<ResolveInfo> list = ((android.content.pm.PackageManager) pm).queryIntentActivities(intent, flags);
        // The list is copied so the helper can change it without touching the platform's list;
        // null stays null.
        return PackageManagerAspect.ajc$inlineAccessMethod$com_pelvaro_APIContainment_aspects_PackageManagerAspect$com_pelvaro_APIContainment_aspects_PackageManagerAspect$intentqueryHelper(
                aspect, intent, flags, list == null ? null : new ArrayList<ResolveInfo>(list));
    }
}
