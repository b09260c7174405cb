package core.primadesk.com.fragments;

import android.util.SparseBooleanArray;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import core.primadesk.com.fragments.customClasses.SwipeDocumentsListListner;

/**
 * A list or grid of items with check boxes, as the folder screen shows them.
 */
public abstract class DocumentsCollectionFragment<T> extends BaseFragment {

    public abstract void filterDocuments(String constraint, Filter.FilterListener listener);

    public abstract int getItemsCount();

    public abstract int getCheckedItemCount();

    public abstract void setItemChecked(int position, boolean value);

    public abstract SparseBooleanArray getCheckedItemPositions();

    public abstract T getItem(int position);

    public abstract void sortData(Comparator<T> comparator, boolean ascending);

    public abstract void setObjects(List<T> objects);

    public abstract ArrayList<T> getSelectedItems();

    public abstract void selectAllItems(boolean isSelected);

    public abstract void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener);

    public abstract void setDocumentClickListner(AdapterView.OnItemClickListener listener);

    /** Only the list has swipe actions. */
    public void setSwipeDocumentsListListner(SwipeDocumentsListListner listener) {
    }

    /** Only the list needs to know whether its files are local. */
    public void setIsLocalDelegate(IsLocalDelegate delegate) {
    }
}
