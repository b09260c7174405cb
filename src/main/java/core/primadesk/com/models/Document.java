/*
 * Holds one file or folder entry as plain fields, filled through setters by the JSON mapping in
 * the network manager. It travels between Android components as a Parcel or through Java
 * serialization. The parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so the two must always change together; a subclass appends its own fields after these.
 * getStringSize and getIconId derive display values from the size and the folder flag, and isEquel
 * decides identity from the account, the local flag and the path.
 */
package core.primadesk.com.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import core.primadesk.com.R;
import core.primadesk.com.utils.Utils;

/**
 * A file or folder, on the server (in one of the user's accounts) or local. The date string is in
 * Utils' "MM/dd/yyyy hh:mm:ss aa" form; the full path of a server document is its path on the
 * server, of a local one its absolute path.
 */
public class Document implements Parcelable, Serializable {

    /**
     * Kept explicit so that serialized copies match by this number rather than by a hash computed
     * from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String fullPath;
    private String mimeType;
    private String dateString;
    private String create;
    private long size;
    private boolean folder;
    private boolean local;
    private int mParentId;
    private int uniqueProviderId;
    private int accountId;
    private String account;
    private String xenAppURI;

    public Document() {
    }

    /**
     * Must read in the same order as writeToParcel. Booleans arrive as ints: 1 means true and any
     * other value means false.
     */
    protected Document(Parcel in) {
        name = in.readString();
        fullPath = in.readString();
        mimeType = in.readString();
        dateString = in.readString();
        create = in.readString();
        size = in.readLong();
        folder = in.readInt() == 1;
        local = in.readInt() == 1;
        mParentId = in.readInt();
        uniqueProviderId = in.readInt();
        accountId = in.readInt();
        account = in.readString();
        xenAppURI = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(fullPath);
        dest.writeString(mimeType);
        dest.writeString(dateString);
        dest.writeString(create);
        dest.writeLong(size);
        // Written as 1 or 0 because the parcel constructor decodes booleans by comparing them with
        // 1.
        dest.writeInt(folder ? 1 : 0);
        dest.writeInt(local ? 1 : 0);
        dest.writeInt(mParentId);
        dest.writeInt(uniqueProviderId);
        dest.writeInt(accountId);
        dest.writeString(account);
        dest.writeString(xenAppURI);
    }

    /**
     * No file descriptors are held, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this to rebuild instances. SearchDocument declares its own creator so that
     * its extra field is read back.
     */
    public static final Creator<Document> CREATOR = new Creator<Document>() {
        public Document createFromParcel(Parcel in) {
            return new Document(in);
        }

        public Document[] newArray(int size) {
            return new Document[size];
        }
    };

    /** True when both stand for the same file: the same path in the same account. */
    public static boolean isEquel(Document first, Document second) {
        // The result is false when either document is null or when the first has no path, so two
        // documents that both lack a path never match. The name, size and dates play no part in
        // the comparison.
        return first != null && second != null && first.accountId == second.accountId
                && first.local == second.local && first.fullPath != null && first.fullPath.equals(second.fullPath);
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFullPath() { return fullPath; }
    public void setFullPath(String fullPath) { this.fullPath = fullPath; }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public String getDateString() { return dateString; }
    public void setDateString(String dateString) { this.dateString = dateString; }
    /**
     * Parsed on each call through Utils. SearchDocument's date comparator treats a null result as
     * equal to any other date.
     */
    public Date getFullDate() { return Utils.getFullDate(dateString); }
    public String getCreate() { return create; }
    public void setCreate(String create) { this.create = create; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public boolean isFolder() { return folder; }
    public void setFolder(boolean folder) { this.folder = folder; }
    public boolean isLocal() { return local; }
    public void setLocal(boolean local) { this.local = local; }
    public int getmParentId() { return mParentId; }
    public void setmParentId(int parentId) { this.mParentId = parentId; }
    public int getUniqueProviderId() { return uniqueProviderId; }
    public void setUniqueProviderId(int uniqueProviderId) { this.uniqueProviderId = uniqueProviderId; }
    public int getAccountId() { return accountId; }
    public void setAccountId(int accountId) { this.accountId = accountId; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getXenAppURI() { return xenAppURI; }
    public void setXenAppURI(String xenAppURI) { this.xenAppURI = xenAppURI; }

    /** The size for display: bytes, KB or MB; nothing for a folder. */
    public String getStringSize() {
        // A folder shows no size at all, whatever its size field holds.
        if (folder) {
            return "";
        }
        // For example, 512 gives "512 B". Values up to 1023 are shown as whole bytes without
        // decimals.
        if (size < 1024) {
            return size + " B";
        }
        if (size < 1024 * 1024) {
            // For example, 1536 gives "1.5 KB". Locale.US keeps the dot as the decimal separator
            // whatever the device language is.
            return String.format(Locale.US, "%.1f KB", size / 1024.0);
        }
        // For example, 3145728 gives "3.0 MB". Every size from 1024 KB upward stays in MB, so no
        // larger unit is ever shown.
        return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024.0));
    }

    public int getIconId() {
        // Only two icons exist, one for folders and one for files; the MIME type does not affect
        // the choice.
        return folder ? R.drawable.ic_doc_folder : R.drawable.ic_doc_file;
    }
}
