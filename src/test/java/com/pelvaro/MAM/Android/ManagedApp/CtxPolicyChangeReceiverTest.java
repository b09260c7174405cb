/*
 * Sends broadcasts through the running application and drains the main looper so that registered
 * receivers run. It then reads CtxLog's static settings to check that only the policy-change
 * action applies the logging extras.
 */
package com.pelvaro.MAM.Android.ManagedApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelvaro.APIContainment.policies.PolicyTestSupport;
import com.pelvaro.worx.sdk.CtxLog;
import com.pelvaro.worx.sdk.SettingPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CtxPolicyChangeReceiverTest {

    @Test
    public void policyChangeBroadcastSetsTheLogger() throws Exception {
        PolicyTestSupport.restartLayer();
        // A broadcast with any other action is ignored, so the level stays at 4, the level left
        // after restartLayer.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("other.action").putExtra("CtxLogLevel", 2));
        // Broadcasts are delivered on the main looper, so it must be idled before the settings are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, CtxLog.getLevel());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SettingPreferences.GetReciverFilterTag())
                .putExtra("CtxLogLevel", 2).putExtra("CtxLogTarget", 1).putExtra("CtxLogMaxFileCount", 7).putExtra("CtxLogEnable", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, CtxLog.getLevel());
        assertEquals(1, CtxLog.getTargets());
        assertEquals(7, CtxLog.getMaxFileCount());
        assertFalse(CtxLog.isEnabled());
        // CtxLog keeps its state in statics that outlive this test, so logging is switched back on
        // after the CtxLogEnable 0 above turned it off.
        CtxLog.enable(true, true);
    }
}
