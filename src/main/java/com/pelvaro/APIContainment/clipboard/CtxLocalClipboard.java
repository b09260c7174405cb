/*
 * Keeps text and a clip in two independent fields of this instance: setText leaves the clip alone,
 * setPrimaryClip leaves the text alone, and listeners are never called.
 */
package com.pelvaro.APIContainment.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;

/**
 * An in-process clipboard whose content never leaves the app.
 */
public class CtxLocalClipboard implements CtxClipboardImpl {

    public static String NAME = "local";

    private ClipData clip;
    private CharSequence text;

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public boolean hasText() {
        return text != null && text.length() > 0;
    }

    public ClipData getPrimaryClip() {
        // A stored clip wins; otherwise the text is wrapped. After setText("a"), a plain-text clip
        // of "a" comes back, but once a clip is set that clip is returned while getText still
        // gives "a".
        return clip != null ? clip : hasText() ? ClipData.newPlainText(null, text) : null;
    }

    public void setPrimaryClip(ClipData clip) {
        this.clip = clip;
    }

    public boolean hasPrimaryClip() {
        return getPrimaryClip() != null;
    }

    public void reset() {
        clip = null;
        text = null;
    }

    public boolean isAndroidSystemClipboard() {
        return false;
    }

    public void addPrimaryClipChangedListener(ClipboardManager.OnPrimaryClipChangedListener listener) {
    }

    public void removePrimaryClipChangedListener(ClipboardManager.OnPrimaryClipChangedListener listener) {
    }
}
