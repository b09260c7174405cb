package core.primadesk.com.fragments;

/**
 * Tells a document list whether it shows local (SD card) files.
 */
public interface IsLocalDelegate {
    boolean isLocalDelegateGetter();
}
