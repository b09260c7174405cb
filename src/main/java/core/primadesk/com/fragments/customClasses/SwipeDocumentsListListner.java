package core.primadesk.com.fragments.customClasses;

import java.util.ArrayList;

import core.primadesk.com.models.Document;

/**
 * What a document list's rows and action bar ask their host to do.
 */
public interface SwipeDocumentsListListner {
    void onDocumentItemClick(Document document);

    void deleteDocuments(ArrayList<Document> documents);

    void copyDocuments(ArrayList<Document> documents);

    void shareDocuments(ArrayList<Document> documents, boolean isLocal);

    void addToFavorites(ArrayList<Document> documents);
}
