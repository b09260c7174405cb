package citrix.android.content;

/**
 * Parent of the CursorLoader forwarders, as android.content.AsyncTaskLoader is of CursorLoader.
 */
public class AsyncTaskLoader {
}
