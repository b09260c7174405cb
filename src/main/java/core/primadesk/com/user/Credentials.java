package core.primadesk.com.user;

import android.content.Context;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;

/**
 * The user's log-on: e-mail, password (kept for autologin and the old-password check) and the
 * cookie jar that holds the server session (JSESSIONID).
 */
public class Credentials {

    private final String userName;
    String password;
    private final CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    public Credentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() { return userName; }
    public String getPassword() { return password; }
    public CookieManager getCookieManager() { return cookieManager; }

    /** The current session id, or "" when there is no session. */
    public static String getCurrentCookie(Context context) {
        Credentials credentials = UserMgr.getInstance().getCredentials();
        if (credentials != null) {
            for (HttpCookie cookie : credentials.getCookieManager().getCookieStore().getCookies()) {
                if ("JSESSIONID".equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        }
        return "";
    }
}
