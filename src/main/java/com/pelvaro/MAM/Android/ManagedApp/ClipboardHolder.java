package com.pelvaro.MAM.Android.ManagedApp;

import android.os.Parcelable;

/**
 * The receiver clipboard's content as ManagedAppInfoProvider keeps it.
 */
class ClipboardHolder {
    String text;
    Parcelable data;
}
