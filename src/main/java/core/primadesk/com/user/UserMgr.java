/*
 * Keeps one process-wide instance, created lazily by getInstance. Its constructor rebuilds the
 * credentials, the logged flag and the profile from a private preferences file. loginUser,
 * passwordChanged, logoutUser and setUserInfo update the fields and write matching keys with
 * commit. When no application context is available, prefs returns null and a change stays in
 * memory only.
 */
package core.primadesk.com.user;

import android.content.Context;
import android.content.SharedPreferences;

import core.primadesk.com.ValtarenCoreApplication;

/**
 * The logged-in user. The log-on, the logged-in state and the profile are kept in preferences, so
 * they hold across restarts; logging out keeps the user name.
 */
public class UserMgr {

    private static final String PREFS = "UserMgr";
    private static UserMgr instance;

    private Credentials credentials;
    private UserInfo userInfo;
    private boolean logged;

    private UserMgr() {
        SharedPreferences prefs = prefs();
        // Without a stored userName, credentials stay null and logged stays false. Because
        // logoutUser keeps userName, a restart after logout gives credentials with a null password
        // and logged false.
        if (prefs != null && prefs.contains("userName")) {
            credentials = new Credentials(prefs.getString("userName", null), prefs.getString("password", null));
            logged = prefs.getBoolean("logged", false);
            // The profile is restored only when an email was stored.
            if (prefs.contains("email")) {
                userInfo = new UserInfo();
                userInfo.setFirstName(prefs.getString("firstName", null));
                userInfo.setLastName(prefs.getString("lastName", null));
                userInfo.setEmail(prefs.getString("email", null));
                userInfo.setHintQuestion(prefs.getString("hintQuestion", null));
            }
        }
    }

    /**
     * Synchronized, so two threads calling it at the same time cannot create two instances that
     * read preferences separately.
     */
    public static synchronized UserMgr getInstance() {
        if (instance == null) {
            instance = new UserMgr();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        Context context = ValtarenCoreApplication.getAppContext();
        // Returns null before the application context exists. Every caller checks for null and
        // then skips the write.
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isLogged() {
        return logged;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    /** Records a successful log-on with the credentials whose cookie jar holds the session. */
    public synchronized void loginUser(Credentials loggedOn, UserInfo info) {
        credentials = loggedOn;
        logged = true;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // Name, password and the logged flag are written first. setUserInfo then adds the
            // profile keys, so after a restart the constructor finds both sets.
            prefs.edit().putString("userName", loggedOn.getUserName()).putString("password", loggedOn.getPassword())
                    .putBoolean("logged", true).commit();
        }
        setUserInfo(info);
    }

    /** Keeps the new password the user set in the profile, for the next log-on. */
    public synchronized void passwordChanged(String password) {
        // Precondition: credentials must already be set by loginUser or restored in the
        // constructor, because they are used here without a check.
        credentials.password = password;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString("password", password).commit();
        }
    }

    /** Ends the session; the user name stays for the next log-on. */
    public synchronized void logoutUser() {
        logged = false;
        userInfo = null;
        if (credentials != null) {
            // Only the password is dropped from memory. The same Credentials object, with its user
            // name and cookie jar, stays in place.
            credentials.password = null;
        }
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // clear() is applied before the puts of the same editor, whatever order they are
            // written in. All keys go, including the profile and the logged flag, and only
            // userName comes back.
            prefs.edit().clear().putString("userName", credentials == null ? null : credentials.getUserName()).commit();
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public synchronized void setUserInfo(UserInfo info) {
        userInfo = info;
        SharedPreferences prefs = prefs();
        // A null info clears the profile in memory but leaves the stored profile keys as they
        // were.
        if (prefs != null && info != null) {
            prefs.edit().putString("firstName", info.getFirstName()).putString("lastName", info.getLastName())
                    .putString("email", info.getEmail()).putString("hintQuestion", info.getHintQuestion()).commit();
        }
    }
}
