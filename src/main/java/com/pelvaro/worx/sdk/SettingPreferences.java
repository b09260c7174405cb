package com.pelvaro.worx.sdk;

/**
 * Names the layer's settings broadcasts use.
 */
public class SettingPreferences {

    /** The action of the policy change broadcasts that CtxPolicyChangeReceiver accepts. */
    public static String GetReciverFilterTag() {
        return "com.pelvaro.worx.sdk.POLICY_CHANGE";
    }
}
