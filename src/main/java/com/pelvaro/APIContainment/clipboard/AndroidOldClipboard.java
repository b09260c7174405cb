/*
 * Adapts the text-only platform clipboard to the ClipData calls: clips are built from its text on
 * read and cut down to text on write, and change listeners are accepted but never registered or
 * called.
 */
package com.pelvaro.APIContainment.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * The platform text clipboard of releases before API 11 (android.text.ClipboardManager), which
 * holds text only.
 */
@SuppressWarnings("deprecation")
public class AndroidOldClipboard implements CtxClipboardImpl {

    public static String NAME = "androidOld";

    private final android.text.ClipboardManager manager;

    private AndroidOldClipboard(android.text.ClipboardManager manager) {
        this.manager = manager;
    }

    public static CtxClipboardImpl createInstance(Context context) {
        return new AndroidOldClipboard((android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE));
    }

    public CharSequence getText() {
        return manager.getText();
    }

    public void setText(CharSequence text) {
        manager.setText(text);
    }

    public boolean hasText() {
        return manager.hasText();
    }

    public ClipData getPrimaryClip() {
        // A new one-item plain-text clip is made on every call, and the result is null while there
        // is no text.
        return hasText() ? ClipData.newPlainText(null, getText()) : null;
    }

    public void setPrimaryClip(ClipData clip) {
        // Only the first item's text survives; a null or empty clip clears the text.
        manager.setText(clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0).getText() : null);
    }

    public boolean hasPrimaryClip() {
        // Same as hasText, since the store holds nothing but text.
        return hasText();
    }

    public void reset() {
        manager.setText("");
    }

    public boolean isAndroidSystemClipboard() {
        return true;
    }

    public void addPrimaryClipChangedListener(ClipboardManager.OnPrimaryClipChangedListener listener) {
    }

    public void removePrimaryClipChangedListener(ClipboardManager.OnPrimaryClipChangedListener listener) {
    }
}
