// Stand-in (stubs/) for outside code that can't be had here; the class comment says what it replaces, the README lists it.
package citrixrenamed.android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

/**
 * Stand-in for the layer's renamed copy of the support library's notification builder: each
 * short name hands on to support-v4's NotificationCompat.Builder.
 */
public class af {

    private final NotificationCompat.Builder builder;

    public af(Context context) {
        builder = new NotificationCompat.Builder(context);
    }

    /** Title. */
    public af a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Text. */
    public af b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Content intent. */
    public af a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** Small icon. */
    public af a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** Auto-cancel. */
    public af a(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    /** Large icon. */
    public af a(Bitmap icon) {
        builder.setLargeIcon(icon);
        return this;
    }

    /** Builds the notification. */
    public Notification a() {
        return builder.getNotification();
    }

    /** Builds the notification (the same as a()). */
    public Notification b() {
        return a();
    }
}
