/*
 * Maps one row of the favorites table, recording a document kept on the device: its local path,
 * remote path, name, size and dates. It can be built from a Document plus a local path, or rebuilt
 * from a Parcel. It can be passed through a Parcel between components. Equality looks only at the
 * remote path.
 */
package core.primadesk.com.datebase.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import core.primadesk.com.datebase.IDbEntity;
import core.primadesk.com.models.Document;

@DatabaseTable(tableName = "favorites")
public class PDFile implements IDbEntity, Parcelable {

    /**
     * Assigned by the database on insert; it is not written to the Parcel, so a parceled copy
     * comes back with id 0.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * Starts as an empty string rather than null.
     */
    @DatabaseField
    private String localPath = "";
    @DatabaseField
    private String createDate;

    @DatabaseField
    private String updatedDate;

    @DatabaseField
    private String updatedLocalDate;

    @DatabaseField
    private long size = 0;

    @DatabaseField
    private String path;

    @DatabaseField
    private String name;

    public PDFile() {
    }

    /**
     * Reads must follow writeToParcel's order exactly (localPath, createDate, updatedDate, size,
     * updatedLocalDate, path, name); moving one shifts every later field.
     */
    protected PDFile(Parcel in) {
        localPath = in.readString();
        createDate = in.readString();
        updatedDate = in.readString();
        size = in.readLong();
        updatedLocalDate = in.readString();
        path = in.readString();
        name = in.readString();
    }

    /**
     * Both updated dates start from the same document date string, so they match until one is set;
     * the path comes from the document's full path.
     */
    public PDFile(Document document, String localPath) {
        this.localPath = localPath;
        this.createDate = document.getCreate();
        this.size = document.getSize();
        this.updatedDate = document.getDateString();
        this.updatedLocalDate = document.getDateString();
        this.path = document.getFullPath();
        this.name = document.getName();
    }

    public String getName() {
        return name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * The primitive field is boxed into a Long here.
     */
    public Long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getUpdatedLocalDate() {
        return updatedLocalDate;
    }

    public void setUpdatedLocalDate(String updatedLocalDate) {
        this.updatedLocalDate = updatedLocalDate;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeString(createDate);
        dest.writeString(updatedDate);
        dest.writeLong(size);
        dest.writeString(updatedLocalDate);
        dest.writeString(path);
        dest.writeString(name);
    }

    /**
     * Rebuilds instances through the Parcel constructor, which leaves id at its default.
     */
    public static final Creator<PDFile> CREATOR = new Creator<PDFile>() {
        @Override
        public PDFile createFromParcel(Parcel in) {
            return new PDFile(in);
        }

        @Override
        public PDFile[] newArray(int size) {
            return new PDFile[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Two files are equal when their remote paths match, both null included, whatever their id
        // or local path.
        return o instanceof  PDFile && java.util.Objects.equals(((PDFile) o).getPath(), path);
    }
}
