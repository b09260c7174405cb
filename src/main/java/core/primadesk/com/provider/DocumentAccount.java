/*
 * Extends the provider model with the user's account id on the server (providerId) and makes the
 * object Parcelable, so accounts can travel in Intents and Bundles. The Parcel constructor and
 * writeToParcel handle the same seven fields in the same order. The two canRegister checks split
 * on authType.
 */
package core.primadesk.com.provider;

import android.os.Parcel;
import android.os.Parcelable;

import core.primadesk.com.R;

/**
 * One of the user's accounts at a provider (its providerId is the account's id on the server),
 * or, in the catalogue, a provider that can be added.
 */
public class DocumentAccount extends Provider implements Parcelable {

    private int providerId;

    public DocumentAccount() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, inherited ones first. Adding
     * a field means adding it at the same position on both sides; otherwise every later value
     * lands in the wrong field.
     */
    protected DocumentAccount(Parcel in) {
        id = in.readInt();
        uniqueProviderId = in.readInt();
        name = in.readString();
        displayName = in.readString();
        authType = in.readInt();
        serviceURL = in.readString();
        providerId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(uniqueProviderId);
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeInt(authType);
        dest.writeString(serviceURL);
        dest.writeInt(providerId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild accounts from a Parcel.
     */
    public static final Creator<DocumentAccount> CREATOR = new Creator<DocumentAccount>() {
        public DocumentAccount createFromParcel(Parcel in) {
            return new DocumentAccount(in);
        }

        public DocumentAccount[] newArray(int size) {
            return new DocumentAccount[size];
        }
    };

    public int getProviderId() { return providerId; }
    public void setProviderId(int providerId) { this.providerId = providerId; }

    public int getTextColorId() {
        return R.color.provider_text;
    }

    /**
     * Only AUTH_FORM gives true. AUTH_WEB or any other value gives false here and in
     * canRegisterProviderWithOAuth as well.
     */
    public boolean canRegisterProviderLocally() {
        return authType == AUTH_FORM;
    }

    public boolean canRegisterProviderWithOAuth() {
        return authType == AUTH_OAUTH;
    }
}
