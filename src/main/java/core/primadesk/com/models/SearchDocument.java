package core.primadesk.com.models;

import android.os.Parcel;

import java.util.Comparator;
import java.util.Date;

/**
 * A document found by a search or listed among the recent ones, with the folder it is in.
 */
public class SearchDocument extends Document {

    private static final long serialVersionUID = 1L;

    private String folder;

    public SearchDocument() {
    }

    protected SearchDocument(Parcel in) {
        super(in);
        folder = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(folder);
    }

    public static final Creator<SearchDocument> CREATOR = new Creator<SearchDocument>() {
        public SearchDocument createFromParcel(Parcel in) {
            return new SearchDocument(in);
        }

        public SearchDocument[] newArray(int size) {
            return new SearchDocument[size];
        }
    };

    public String getFolder() { return folder; }
    public void setFolder(String folder) { this.folder = folder; }

    /** Oldest first, ascending like the name and size comparators; each row of the sort drop-down keeps its own direction. */
    public static Comparator<SearchDocument> dateComparator = new Comparator<SearchDocument>() {
        public int compare(SearchDocument first, SearchDocument second) {
            Date a = first.getFullDate();
            Date b = second.getFullDate();
            return a == null || b == null ? 0 : a.compareTo(b);
        }
    };

    public static Comparator<SearchDocument> nameComparator = new Comparator<SearchDocument>() {
        public int compare(SearchDocument first, SearchDocument second) {
            return first.getName().compareToIgnoreCase(second.getName());
        }
    };

    /** Smallest first. */
    public static Comparator<SearchDocument> sizeComparator = new Comparator<SearchDocument>() {
        public int compare(SearchDocument first, SearchDocument second) {
            return Long.compare(first.getSize(), second.getSize());
        }
    };
}
