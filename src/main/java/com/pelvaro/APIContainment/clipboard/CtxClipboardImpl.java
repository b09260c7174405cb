package com.pelvaro.APIContainment.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;

/**
 * One clipboard store that CtxClipboardStrategy routes copy and paste through.
 */
public interface CtxClipboardImpl {

    CharSequence getText();

    void setText(CharSequence text);

    boolean hasText();

    ClipData getPrimaryClip();

    void setPrimaryClip(ClipData clip);

    boolean hasPrimaryClip();

    /** Empties the store. */
    void reset();

    /** True only for the stores backed by the platform clipboard. */
    boolean isAndroidSystemClipboard();

    void addPrimaryClipChangedListener(ClipboardManager.OnPrimaryClipChangedListener listener);

    void removePrimaryClipChangedListener(ClipboardManager.OnPrimaryClipChangedListener listener);
}
