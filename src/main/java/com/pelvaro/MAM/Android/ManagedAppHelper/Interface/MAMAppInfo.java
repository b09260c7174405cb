package com.pelvaro.MAM.Android.ManagedAppHelper.Interface;

/**
 * Facts about the managed app that the device-management host reports.
 */
public class MAMAppInfo {

    /** Where the device is, as seen from the company network. */
    public enum NetworkLocation { Unknown, Inside, Outside }
}
