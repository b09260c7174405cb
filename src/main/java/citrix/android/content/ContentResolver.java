package citrix.android.content;

import android.database.Cursor;
import android.net.Uri;

import citrix.InterceptMethod;

import com.pelvaro.APIContainment.openin.CtxGallery;

/**
 * Static forwarders for android.content.ContentResolver calls. A media query gets no cursor while
 * the Gallery policy blocks it.
 */
public class ContentResolver {

    @InterceptMethod
    public static java.io.InputStream openInputStream(Object inst, Uri uri) throws java.io.FileNotFoundException {
        return ((android.content.ContentResolver) inst).openInputStream(uri);
    }

    @InterceptMethod
    public static Cursor query(Object inst, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (CtxGallery.isBlockedMedia(uri, selection)) {
            return null;
        }
        return ((android.content.ContentResolver) inst).query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
