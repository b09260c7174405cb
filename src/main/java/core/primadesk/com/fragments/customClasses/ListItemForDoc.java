/*
 * Pairs a fixed Document with a checked flag that can change after construction.
 */
package core.primadesk.com.fragments.customClasses;

import core.primadesk.com.models.Document;

/**
 * A document in a list, with whether it is checked.
 */
public class ListItemForDoc {

    private final Document document;
    /**
     * The only part that can change; the document is fixed by the constructor.
     */
    private boolean checked;

    public ListItemForDoc(Document document, boolean checked) {
        this.document = document;
        this.checked = checked;
    }

    public Document getDocument() {
        return document;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
