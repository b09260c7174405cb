/*
 * Every call goes to the platform ClipboardManager fetched once at creation, so copies are visible
 * to other apps and the text calls are built on the primary clip.
 */
package com.pelvaro.APIContainment.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * The platform clipboard (android.content.ClipboardManager, API 11 and later).
 */
public class AndroidNewClipboard implements CtxClipboardImpl {

    public static String NAME = "androidNew";

    private final ClipboardManager manager;

    private AndroidNewClipboard(ClipboardManager manager) {
        this.manager = manager;
    }

    public static CtxClipboardImpl createInstance(Context context) {
        return new AndroidNewClipboard((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE));
    }

    public CharSequence getText() {
        ClipData clip = manager.getPrimaryClip();
        // Only the first item's text is read; a missing clip, an empty clip, or an item holding
        // only a URI or intent gives null.
        return clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0).getText() : null;
    }

    public void setText(CharSequence text) {
        manager.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public boolean hasText() {
        CharSequence text = getText();
        // An empty string counts as no text.
        return text != null && text.length() > 0;
    }

    public ClipData getPrimaryClip() {
        return manager.getPrimaryClip();
    }

    public void setPrimaryClip(ClipData clip) {
        manager.setPrimaryClip(clip);
    }

    public boolean hasPrimaryClip() {
        return manager.hasPrimaryClip();
    }

    public void reset() {
        // Writes an empty plain-text clip rather than removing the clip, so afterwards hasText is
        // false while hasPrimaryClip stays true.
        manager.setPrimaryClip(ClipData.newPlainText(null, ""));
    }

    public boolean isAndroidSystemClipboard() {
        return true;
    }

    /**
     * Listeners go on the platform manager, so they hear changes made by any app.
     */
    public void addPrimaryClipChangedListener(ClipboardManager.OnPrimaryClipChangedListener listener) {
        manager.addPrimaryClipChangedListener(listener);
    }

    public void removePrimaryClipChangedListener(ClipboardManager.OnPrimaryClipChangedListener listener) {
        manager.removePrimaryClipChangedListener(listener);
    }
}
