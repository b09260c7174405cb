/*
 * Text and clip live in separate provider rows: the text as a plain string, the clip as a
 * marshalled Parcel in Base64. Each call goes to the provider, so nothing is cached here and a
 * change made by another managed app is seen on the next read; listeners are never called.
 */
package com.pelvaro.APIContainment.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.util.Base64;

import com.pelvaro.APIContainment.policies.PolicyManager;
import com.pelvaro.APIContainment.policies.PolicyProviderColumns;
import com.pelvaro.APIContainment.policies.PolicyProviderInterface;

/**
 * The "receiver" clipboard: the store ManagedAppInfoProvider keeps, shared by the managed apps,
 * read and written through its clipboard/CLIPTEXT and clipboard/CLIPDATA URIs.
 */
public class CtxReceiverClipboard implements CtxClipboardImpl {

    private static Uri uri(String path) {
        return Uri.parse("content://" + PolicyProviderColumns.AUTHORITY + "." + PolicyManager.getPackageName() + "/" + path);
    }

    private static String read(String path, String column) {
        return PolicyProviderInterface.query(PolicyManager.getPackageName(), path, column);
    }

    private static void write(String path, String column, String value) {
        ContentResolver resolver = PolicyManager.getCtxContentResolver();
        // Without a resolver, the write is dropped silently.
        if (resolver != null) {
            ContentValues values = new ContentValues();
            values.put(column, value);
            resolver.insert(uri(path), values);
        }
    }

    public CharSequence getText() {
        return read(PolicyProviderColumns.CLIPTEXT, PolicyProviderColumns.COLUMN_CLIPTEXT);
    }

    public void setText(CharSequence text) {
        write(PolicyProviderColumns.CLIPTEXT, PolicyProviderColumns.COLUMN_CLIPTEXT, text == null ? null : text.toString());
    }

    public boolean hasText() {
        CharSequence text = getText();
        return text != null && text.length() > 0;
    }

    public ClipData getPrimaryClip() {
        String data = read(PolicyProviderColumns.CLIPDATA, PolicyProviderColumns.COLUMN_CLIPDATA);
        if (data == null) {
            return null;
        }
        // DEFAULT decoding accepts the unpadded form that setPrimaryClip writes.
        byte[] buff = Base64.decode(data, Base64.DEFAULT);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(buff, 0, buff.length);
            // unmarshall leaves the position at the end; without rewinding, readValue would find
            // nothing to read.
            parcel.setDataPosition(0);
            // The ClipData class loader lets the stored value be rebuilt as a ClipData.
            return (ClipData) parcel.readValue(ClipData.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    public void setPrimaryClip(ClipData clip) {
        Parcel parcel = Parcel.obtain();
        try {
            // A null clip is written as the parcel's null marker, so reset stores a non-null
            // string that getPrimaryClip decodes back to null.
            parcel.writeValue(clip);
            write(PolicyProviderColumns.CLIPDATA, PolicyProviderColumns.COLUMN_CLIPDATA, Base64.encodeToString(parcel.marshall(), Base64.NO_PADDING));
        } finally {
            parcel.recycle();
        }
    }

    public boolean hasPrimaryClip() {
        // Each check reads and unmarshals the whole clip from the provider.
        return getPrimaryClip() != null;
    }

    public void reset() {
        setText(null);
        setPrimaryClip(null);
    }

    public boolean isAndroidSystemClipboard() {
        return false;
    }

    public void addPrimaryClipChangedListener(ClipboardManager.OnPrimaryClipChangedListener listener) {
    }

    public void removePrimaryClipChangedListener(ClipboardManager.OnPrimaryClipChangedListener listener) {
    }
}
