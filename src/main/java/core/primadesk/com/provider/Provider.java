/*
 * Describes a provider kind and maps its unique provider id to a type, an icon and a tile
 * background. The instance getters getIcoId and getColorId only pass uniqueProviderId to the
 * static switches, so the same mapping also serves a bare id without an object. authType holds one
 * of the three AUTH_ constants. serviceURL starts as an empty string, and its setter turns null
 * into that empty string.
 */
package core.primadesk.com.provider;

import core.primadesk.com.R;

/**
 * A kind of storage service (its unique provider id, e.g. 146 for FTP), with how an account of it
 * is added: by a form in the app, by OAuth, or on the web login page.
 */
public class Provider {

    /**
     * getType derives one of these two values from uniqueProviderId; the value is never stored.
     */
    public enum ProvirerType { DOCUMENT, MAIL }

    public static final int AUTH_FORM = 0;
    public static final int AUTH_OAUTH = 1;
    public static final int AUTH_WEB = 2;

    protected int id;
    protected int uniqueProviderId;
    protected String name;
    protected String displayName;
    protected int authType;
    protected String serviceURL = "";

    public Provider() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getUniqueProviderId() { return uniqueProviderId; }
    public void setUniqueProviderId(int uniqueProviderId) { this.uniqueProviderId = uniqueProviderId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public int getAuthType() { return authType; }
    public void setAuthType(int authType) { this.authType = authType; }
    public String getServiceURL() { return serviceURL; }
    /**
     * A null argument is stored as an empty string, so callers of getServiceURL can call String
     * methods on the result without a null check.
     */
    public void setServiceURL(String serviceURL) { this.serviceURL = serviceURL == null ? "" : serviceURL; }

    public ProvirerType getType() {
        // Only ids 105 and 106 are MAIL. Every other id is DOCUMENT, including an unknown id and
        // the 0 of a freshly constructed object.
        return uniqueProviderId == 105 || uniqueProviderId == 106 ? ProvirerType.MAIL : ProvirerType.DOCUMENT;
    }

    public int getIcoId() {
        return getIcoId(uniqueProviderId);
    }

    public int getColorId() {
        return getColorId(uniqueProviderId);
    }

    /** The icon of a provider kind. */
    public static int getIcoId(int uniqueProviderId) {
        // Ids that share an icon fall through to a single return. An id that is not listed, such
        // as 0, gets the cloud icon.
        switch (uniqueProviderId) {
            case 42: return R.drawable.ic_provider_recent;
            case 166: return R.drawable.ic_provider_favorites;
            case 165:
            case 167: return R.drawable.ic_provider_shared;
            case 100: return R.drawable.ic_provider_sdcard;
            case 105:
            case 106: return R.drawable.ic_provider_mail;
            case 146:
            case 149:
            case 150:
            case 156:
            case 157:
            case 164: return R.drawable.ic_provider_server;
            default: return R.drawable.ic_provider_cloud;
        }
    }

    /** The background (a drawable) of a provider kind's tile. */
    public static int getColorId(int uniqueProviderId) {
        // This switch is independent of getIcoId. For example, 146 is not listed here, so it gets
        // the cloud background even though getIcoId gives it the server icon.
        switch (uniqueProviderId) {
            case 42:
            case 165:
            case 166:
            case 167: return R.drawable.provider_background_own;
            case 100: return R.drawable.provider_background_local;
            default: return R.drawable.provider_background_cloud;
        }
    }
}
