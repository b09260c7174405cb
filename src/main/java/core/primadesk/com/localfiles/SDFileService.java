/*
 * Turns a local folder's entries into Document objects marked local, with name, path, size,
 * modification date and a MIME type guessed from the extension.
 */
package core.primadesk.com.localfiles;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import core.primadesk.com.models.Document;
import core.primadesk.com.utils.Utils;

/**
 * Local (SD card) files as Documents.
 */
public class SDFileService {

    public static Document createDocFromFile(File file) {
        Document document = new Document();
        document.setName(file.getName());
        document.setFullPath(file.getAbsolutePath());
        document.setLocal(true);
        document.setFolder(file.isDirectory());
        // Folders get size 0, because a directory's length is not a file size.
        document.setSize(file.isDirectory() ? 0 : file.length());
        document.setDateString(Utils.getStringFullDate(new Date(file.lastModified())));
        // The creation date is not read from the file; it copies the modified date.
        document.setCreate(document.getDateString());
        // lastIndexOf finds the last dot, so "report.final.PDF" yields the extension "pdf" after
        // lower-casing. Folders and names without a dot get no MIME type.
        int dot = file.getName().lastIndexOf('.');
        if (!file.isDirectory() && dot >= 0) {
            document.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    file.getName().substring(dot + 1).toLowerCase(Locale.US)));
        }
        return document;
    }

    /** The folder's entries, folders first, each group by name. */
    public static ArrayList<Document> getDocuments(File folder) {
        ArrayList<Document> documents = new ArrayList<Document>();
        File[] files = folder.listFiles();
        // listFiles returns null when the folder cannot be read or is not a directory, and an
        // empty list results.
        if (files != null) {
            // Folders sort before files, and names within each group compare ignoring case, so
            // "b.txt" comes after "A.txt".
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                    : a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                documents.add(createDocFromFile(file));
            }
        }
        return documents;
    }
}
