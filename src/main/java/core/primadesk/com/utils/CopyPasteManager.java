package core.primadesk.com.utils;

import java.util.ArrayList;

import core.primadesk.com.models.Document;

/**
 * The documents waiting to be pasted (uploaded) into a folder: copied in a list or sent in from
 * another app.
 */
public class CopyPasteManager {

    private static CopyPasteManager instance;

    private ArrayList<Document> copiedDocuments = new ArrayList<Document>();

    public static synchronized CopyPasteManager getInstanceSharedManager() {
        if (instance == null) {
            instance = new CopyPasteManager();
        }
        return instance;
    }

    public void setCopiedDocuments(ArrayList<Document> documents) {
        copiedDocuments = documents == null ? new ArrayList<Document>() : new ArrayList<Document>(documents);
    }

    public ArrayList<Document> getCopiedDocuments() {
        return copiedDocuments;
    }

    public int getCopiedDocumentsCount() {
        return copiedDocuments.size();
    }
}
