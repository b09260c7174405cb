/*
 * Shows Document objects in a swipeable list where each row has a checkbox and swipe-revealed
 * delete, copy, favorite and share buttons, and passes clicks and checks to listeners set from
 * outside. The fragment keeps its own copy of the documents, and stores the listeners and the last
 * filter in fields, so that ones set before onCreateView are applied once the adapter exists. The
 * inner adapter holds two lists of ListItemForDoc: selectedlist has one entry per document with
 * its checked state, and filteredlist holds the rows currently shown after filtering or sorting.
 * Shown rows read their check state from selectedlist by matching with Document.isEquel, so checks
 * survive filtering and sorting, while setObjects resets them all.
 */
package core.primadesk.com.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Filter;
import android.widget.Filter.FilterListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import core.primadesk.com.R;
import core.primadesk.com.fragments.customClasses.ListItemForDoc;
import core.primadesk.com.fragments.customClasses.SwipeDocumentsListListner;
import core.primadesk.com.models.Document;
import core.primadesk.com.provider.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DocumentsListCollectionFragment extends DocumentsCollectionFragment<Document>
{
    private SwipeListView mSwipeListView;
    private DocumentsSwipeListAdapter documentsSwipeListAdapter;
    /**
     * Listeners held so they can be handed to the adapter that onCreateView creates later; the
     * setters store them whether or not the adapter exists yet.
     */
    private SwipeDocumentsListListner tmpSwipeDocumentsListListner;
    private OnCheckedChangeListener tmpOnCheckedChangeListener;
    private OnItemClickListener documentClickListner;
    private IsLocalDelegate mIsLocalDelegate;
    /**
     * Last filter constraint and its listener, replayed in onCreateView so that a filter requested
     * before the view exists still applies to the new adapter.
     */
    private String tmpFilter;
    private FilterListener tmpFilterListener;
    /**
     * Fragment-owned copy of the documents; the adapter is built on this same list, so setObjects
     * refills it in place instead of replacing it.
     */
    private ArrayList<Document> myDocuments = new ArrayList<Document>();

    public void setIsLocalDelegate(IsLocalDelegate isLocalDelegate){
        this.mIsLocalDelegate = isLocalDelegate;
    }

    /**
     * Applies to the live adapter if there is one, and also keeps it for an adapter created by a
     * later onCreateView.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener){

        if(documentsSwipeListAdapter != null){
          documentsSwipeListAdapter.setOnCheckedChangeListener(onCheckedChangeListener);
        }

        this.tmpOnCheckedChangeListener = onCheckedChangeListener;
    }
    public void setSwipeDocumentsListListner(SwipeDocumentsListListner swipeDocumentsListListner){

        if(documentsSwipeListAdapter != null){
            documentsSwipeListAdapter.setSwipeDocumentsListListner(swipeDocumentsListListner);
        }

        this.tmpSwipeDocumentsListListner  = swipeDocumentsListListner;
    }
    /**
     * Read only at click time by the swipe listener, so it can be set or replaced at any point.
     */
    public void setDocumentClickListner(OnItemClickListener onDocumentClickListner){
        this.documentClickListner = onDocumentClickListner;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.documents_list_fragment, container, false);
        mSwipeListView = (SwipeListView) citrix.android.view.View.findViewById(v, R.id.documentsSwipeList);

        mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onStartOpen(int position, int action, boolean right) {
                // Closing every open row before another starts opening keeps at most one row
                // swiped open.
                mSwipeListView.closeOpenedItems();
            }

            @Override
            public void onClickFrontView(int position) {
                // Front-view taps are forwarded as item clicks; the clicked view is passed as null
                // and the id equals the position, as getItemId returns it.
                if(DocumentsListCollectionFragment.this.documentClickListner != null)
                    DocumentsListCollectionFragment.this.documentClickListner.onItemClick(DocumentsListCollectionFragment.this.mSwipeListView, null, position, DocumentsListCollectionFragment.this.documentsSwipeListAdapter.getItemId(position));
            }
        });
        mSwipeListView.setChoiceMode(SwipeListView.CHOICE_MODE_MULTIPLE);

        // The adapter wraps myDocuments, which may already hold documents from a setObjects call
        // made before the view existed.
        documentsSwipeListAdapter =  new DocumentsSwipeListAdapter(getActivity(), R.layout.document_list_item_swipe , myDocuments);

        if(tmpOnCheckedChangeListener != null)
            documentsSwipeListAdapter.setOnCheckedChangeListener(tmpOnCheckedChangeListener);

        if(tmpSwipeDocumentsListListner != null)
            documentsSwipeListAdapter.setSwipeDocumentsListListner(tmpSwipeDocumentsListListner);


        mSwipeListView.setAdapter(documentsSwipeListAdapter);

        // Reapplies the last filter; Filter.filter works asynchronously, so the shown rows change
        // after this method returns.
        if(tmpFilter != null)
            filterDocuments(tmpFilter,tmpFilterListener);

        return v;
    }

    /**
     * Filters when the adapter exists, and always remembers the constraint and listener so
     * onCreateView can replay them. A null constraint brings back all documents; an empty one also
     * matches every name, since every string contains the empty string.
     */
    public void filterDocuments(String constraint, FilterListener listener){
        if(documentsSwipeListAdapter != null)
            documentsSwipeListAdapter.getFilter().filter(constraint, listener);

        this.tmpFilter = constraint;
        this.tmpFilterListener = listener;

    }

    /**
     * Counts the shown rows after filtering, not all documents; it expects onCreateView to have
     * run, because the adapter is read without a null check.
     */
    public int getItemsCount(){
        return documentsSwipeListAdapter.getCount();
    }


    /**
     * Marks the document at a shown position in the adapter's full list; it neither refreshes rows
     * nor touches the list view's own choice state, which getCheckedItemPositions reports.
     */
    public void setItemChecked(int position, boolean value){
         ((DocumentsSwipeListAdapter)mSwipeListView.getAdapter()).setCheckedItem(position, value);
    }

    /**
     * Returns the SwipeListView's multiple-choice state, which is kept apart from the checkbox
     * state stored in the adapter.
     */
    public SparseBooleanArray getCheckedItemPositions()
    {
        return mSwipeListView.getCheckedItemPositions();
    }

    public Document getItem(int position)
    {
        // the adapter already hands out the Document itself
        return  (Document)mSwipeListView.getAdapter().getItem(position);
    }

    /**
     * Does nothing until the adapter exists; sort true keeps the comparator's order, false uses
     * its reverse.
     */
    public void sortData(Comparator<Document> comperator, boolean sort){
        if(documentsSwipeListAdapter != null)
        documentsSwipeListAdapter.sortData(comperator, sort);
    }

    /**
     * Replaces the documents and resets all selection: the adapter rebuilds both lists unchecked
     * and shows everything again, any swiped-open row closes, list view checks are cleared, and
     * visible row views lose their pressed state.
     */
    public void setObjects(List<Document> objects){
        this.myDocuments.clear();
        this.myDocuments.addAll(objects);
        if(documentsSwipeListAdapter != null){
           documentsSwipeListAdapter.setObjects(myDocuments);

            mSwipeListView.closeOpenedItems();
            // Loops over every adapter position, but getChildAt only returns rows currently on
            // screen; for other indices it returns null and they are skipped.
            for(int i = 0; i < mSwipeListView.getAdapter().getCount(); i++){
                mSwipeListView.setItemChecked(i, false);

                View  v = mSwipeListView.getChildAt(i);

                if(v != null)
                {
                    for(int j = 0; j < citrix.android.view.ViewGroup.getChildCount(((ViewGroup)v)); j++)
                    {
                        View nextChild = citrix.android.view.ViewGroup.getChildAt(((ViewGroup)v), j);
                        nextChild.setPressed(false);
                    }
                }
            }
        }
    }


    /**
     * Counts checked entries across all documents, including ones hidden by the current filter;
     * gives 0 before the adapter exists.
     */
    public int getCheckedItemCount(){
        int count = 0;
        if(documentsSwipeListAdapter != null)

        {
            ArrayList<ListItemForDoc> list = documentsSwipeListAdapter.getSelectedlist();
            if(list != null)
          {
            int size = list.size();
            if(size > 0)
            {
             for(int i = 0; i < size; i++)
                {
                   if(list.get(i).isChecked())
                   count++;
                }
            }
          }
        }

        return count;
    }

    /**
     * Collects checked documents in selectedlist order, regardless of filter or sort; the result
     * is empty before the adapter exists.
     */
    public ArrayList<Document> getSelectedItems()
    {
        ArrayList<Document> documents = new ArrayList<Document>();
        if(documentsSwipeListAdapter != null)
        {
            ArrayList<ListItemForDoc> selected =  documentsSwipeListAdapter.getSelectedlist();
            for(int i = 0; i < selected.size(); i++){
                ListItemForDoc currentListItemForDoc = selected.get(i);
                if(currentListItemForDoc.isChecked())
                    documents.add(currentListItemForDoc.getDocument());
            }
        }
        return  documents;
    }

    /**
     * Sets every document's check state to isSelected, so true selects all and false clears all,
     * then refreshes the rows.
     */
    public void selectAllItems(boolean isSelected)
    {
        if(documentsSwipeListAdapter != null)
        {
          documentsSwipeListAdapter.unselectAll(isSelected);
        }
    }

    /**
     * Count, rows and items come from filteredlist rather than from the list given to
     * ArrayAdapter; selectedlist keeps one entry per document with the checked flag.
     */
    public class DocumentsSwipeListAdapter extends ArrayAdapter<Document>{

        private Context context;
        private int resource;
        /**
         * Rows currently shown, in display order; filtering replaces this list and sorting
         * rebuilds it.
         */
        private ArrayList<ListItemForDoc> filteredlist = new ArrayList<ListItemForDoc>();
        /**
         * One entry per document in input order, holding the checked flag that every row lookup
         * reads.
         */
        private ArrayList<ListItemForDoc> selectedlist = new ArrayList<ListItemForDoc>();
        private OnCheckedChangeListener onCheckedChangeListener;
        private SwipeDocumentsListListner swipeDocumentsListListner;

        public DocumentsSwipeListAdapter(Context context, int resource, List<Document> objects) {
            super(context, resource, objects);

            for(Document doc : objects){
                this.selectedlist.add(new ListItemForDoc(doc , false));
            }

            // A separate list object, so clearing filteredlist later leaves selectedlist intact;
            // the entries stay shared until sorting or filtering creates new ones.
            this.filteredlist = (ArrayList<ListItemForDoc>)selectedlist.clone();
            this.context = context;
            this.resource = resource;
        }

        /**
         * Rebuilds both lists from objects with every document unchecked, so any earlier filter or
         * sort is dropped and all documents show again.
         */
        public void setObjects(List<Document> objects){
            this.selectedlist.clear();
            this.filteredlist.clear();

            for(Document doc : objects){
                this.selectedlist.add(new ListItemForDoc(doc , false));
            }

            this.filteredlist = (ArrayList<ListItemForDoc>)selectedlist.clone();

            this.notifyDataSetChanged();
        }

        public void unselectAll(boolean isSelected){
            for(ListItemForDoc doc : selectedlist){
                doc.setChecked(isSelected);
            }
            this.notifyDataSetChanged();
        }

        /**
         * Returns the live list, so callers see and can change check state directly.
         */
        public ArrayList<ListItemForDoc> getSelectedlist(){
            return selectedlist;
        }

        public ArrayList<ListItemForDoc> getFilteredlist()
        {
            return this.filteredlist;
        }

        /**
         * Sorts only the shown rows. Example: rows B, A with asc true become A, B; with asc false
         * the reversed comparator gives B, A. Each row is recreated with its check state read from
         * selectedlist, so checks survive the sort.
         */
        public void sortData(Comparator<Document>comparator , boolean asc){
             ArrayList<Document> docs = getDocs(filteredlist);
             if(docs != null){
                 Collections.sort(docs, (asc ? comparator : Collections.reverseOrder(comparator)));
                 filteredlist.clear();

                 for(int i= 0 ; i < docs.size(); i++){
                     filteredlist.add(new ListItemForDoc(docs.get(i), isCheckCurrentElement(docs.get(i), selectedlist)));
                 }

                 this.notifyDataSetChanged();
             }
        }

        public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener){
             this.onCheckedChangeListener = onCheckedChangeListener;
        }

        public void setSwipeDocumentsListListner(SwipeDocumentsListListner swipeDocumentsListListner)
        {
            this.swipeDocumentsListListner = swipeDocumentsListListner;
        }



        /**
         * Creates a new Filter on each call. performFiltering runs off the UI thread and matches
         * against all documents in selectedlist, not just the shown rows, so a new constraint can
         * bring back rows that an earlier one hid.
         */
        public Filter getFilter() {
            return new Filter()
            {
                @Override
                protected FilterResults performFiltering(CharSequence constraint)
                {
                    FilterResults  oReturn = new FilterResults();
                    ArrayList<ListItemForDoc> results = new ArrayList<ListItemForDoc>();
                    if (constraint != null)
                    {
                        List<Document> objects = new ArrayList<Document>();

                        for(ListItemForDoc doc : selectedlist){
                             objects.add(doc.getDocument());
                        }

                        if (objects.size() > 0)
                        {
                            for (Document g : objects)
                            {
                                // Name and constraint are both lowercased. For example, "Report.PDF"
                                // matches "report", "pdf" and "PDF".
                                if (g.getName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))){
                                     // New row objects carry the current check state from
                                     // selectedlist.
                                     results.add(new ListItemForDoc(g, isCheckCurrentElement(g, selectedlist)));
                                }
                            }
                        }
                        // When nothing matches, or there are no documents, an empty list is
                        // published and no rows show.
                        oReturn.values = results;
                    }
                    else
                    {
                        // A copy, so that clearing the shown rows later leaves the full list.
                        oReturn.values = new ArrayList<ListItemForDoc>(selectedlist);
                    }
                    return oReturn;
                }

                @Override
                protected void publishResults(CharSequence constraint,FilterResults results)
                {
                    // The old shown list is cleared before being replaced; it is always a separate
                    // object from selectedlist, since each assignment uses a clone, a copy or a
                    // new list.
                    filteredlist.clear();
                    filteredlist = (ArrayList<ListItemForDoc>)results.values;
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public int getCount() {

            // Number of shown rows, equal to the size of filteredlist.
            return getDocs(this.filteredlist) != null ? getDocs(this.filteredlist).size() : 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Recycled rows are reused, so every view value and listener below is set again for
            // the new position.
            View row = convertView;

            if(row == null)
            {

                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(resource, parent, false);
            }

            final Document document = filteredlist.get(position).getDocument();
            TextView docName = (TextView)citrix.android.view.View.findViewById(row, R.id.documentItemName);
            TextView documenSize = (TextView)citrix.android.view.View.findViewById(row, R.id.documentItemSize);
            TextView docDate = (TextView)citrix.android.view.View.findViewById(row, R.id.documentItemDate);
            ImageView docImage = (ImageView)citrix.android.view.View.findViewById(row, R.id.documentItemImage);
            CheckBox checkBox = (CheckBox)citrix.android.view.View.findViewById(row, R.id.documentChecked);
            // Tags hold the position as a string; the action buttons parse it back when tapped.
            checkBox.setTag(String.valueOf(position));
            // Check state comes from selectedlist rather than the recycled checkbox, so a reused
            // row shows the right state.
            checkBox.setChecked(isCheckCurrentElement(document, selectedlist));

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A click listener rather than a check-change listener fires only on user
                    // taps, so the setChecked call above doesn't notify the outside listener.
                    DocumentsSwipeListAdapter.this.onCheckedChangeListener.onCheckedChanged((CompoundButton) v, ((CheckBox)v).isChecked());
                }
            });

            docImage.setImageResource(document.getIconId());
            docName.setText(document.getName());
            docDate.setText(document.getDateString());
            documenSize.setText(document.getStringSize());

            ImageView documentDelete = (ImageView)citrix.android.view.View.findViewById(row, R.id.documentDelete);
            documentDelete.setTag(String.valueOf(position));
            documentDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The document is looked up when the button is tapped, from the rows shown at
                    // that moment, and sent as a one-element list.
                    String position = (String) v.getTag();
                    int pos = Integer.parseInt(position);
                    ArrayList<Document> doc = new ArrayList<Document>() ;
                    doc.add(getItem(pos));

                    if(swipeDocumentsListListner != null){
                        swipeDocumentsListListner.deleteDocuments(doc);
                    }
                }
            });

            ImageView documentCopy = (ImageView)citrix.android.view.View.findViewById(row, R.id.documentCopy);
            documentCopy.setTag(String.valueOf(position));
            documentCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same pattern as delete: the tapped row's document goes to the listener in a
                    // one-element list.
                    String position = (String) v.getTag();
                    int pos = Integer.parseInt(position);
                    ArrayList<Document> doc = new ArrayList<Document>();
                    doc.add(getItem(pos));

                    if(swipeDocumentsListListner != null){
                        swipeDocumentsListListner.copyDocuments(doc);
                    }
                }
            });


            ImageView documentFavorite = (ImageView)citrix.android.view.View.findViewById(row, R.id.documentFavorite);
            documentFavorite.setTag(String.valueOf(position));
            documentFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String position = (String) v.getTag();
                    int pos = Integer.parseInt(position);
                    ArrayList<Document> doc = new ArrayList<Document>();
                    doc.add(getItem(pos));

                    if(swipeDocumentsListListner != null){
                        swipeDocumentsListListner.addToFavorites(doc);
                    }
                }
            });


            ImageView documentShare= (ImageView)citrix.android.view.View.findViewById(row, R.id.documentShare);
            documentShare.setTag(String.valueOf(position));
            documentShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String position = (String) v.getTag();
                    int pos = Integer.parseInt(position);
                    ArrayList<Document> doc = new ArrayList<Document>();
                    doc.add(getItem(pos));

                    // Share also needs mIsLocalDelegate and passes its value along; if either is
                    // missing the tap does nothing.
                    if(swipeDocumentsListListner != null && mIsLocalDelegate != null){
                        swipeDocumentsListListner.shareDocuments(doc, mIsLocalDelegate.isLocalDelegateGetter());
                    }
                }
            });

           // Only documents whose unique provider id equals 166 show the provider badge, with the
           // account name and with an icon and background that Provider picks from the parent id.
           if(document.getUniqueProviderId() == 166)
           {
               citrix.android.view.View.findViewById(row, R.id.containerForIconProvider).setVisibility(View.VISIBLE);
               TextView providerName = (TextView)citrix.android.view.View.findViewById(row, R.id.providerName);
               providerName.setText(document.getAccount());

               ImageView providerIco = (ImageView)citrix.android.view.View.findViewById(row, R.id.providerImage);
               providerIco.setBackgroundDrawable(getResources().getDrawable(Provider.getColorId(document.getmParentId())));
               providerIco.setImageResource(Provider.getIcoId(document.getmParentId()));

           }
           else
           {
               // Hiding here matters because a recycled row may still show the badge from an
               // earlier document.
               LinearLayout ll =(LinearLayout)citrix.android.view.View.findViewById(row, R.id.containerForIconProvider);
               ll.setVisibility(View.GONE);
           }

            return row;
        }

        /**
         * Unwraps rows into their documents in the same order; empty input gives an empty list.
         */
        public ArrayList<Document> getDocs(ArrayList<ListItemForDoc> docs){
            ArrayList<Document> currentdocs = new ArrayList<Document>();

            for(int i = 0; i < docs.size(); i++)
                currentdocs.add(docs.get(i).getDocument());

            return currentdocs;
        }

        /**
         * Index i is read from both docs and selectedlist, so callers pass selectedlist as docs;
         * if several entries match, the last one decides, and no match gives false.
         */
        public boolean isCheckCurrentElement(Document doc, ArrayList<ListItemForDoc> docs){
             boolean isChecked = false;

             for(int i = 0 ; i < docs.size(); i ++){
                 if(Document.isEquel(docs.get(i).getDocument(), doc))
                     isChecked = selectedlist.get(i).isChecked();
             }

             return isChecked;
        }

        /**
         * position indexes the shown rows; every selectedlist entry equal to that document gets
         * value. Nothing happens while either list is empty, and rows are not refreshed here.
         */
        public void setCheckedItem(int position, boolean value){

            if(selectedlist.size() > 0 && filteredlist.size() > 0){
                ListItemForDoc selected = filteredlist.get(position);
                for(ListItemForDoc l  :  selectedlist){
                    if(Document.isEquel(l.getDocument(), selected.getDocument())){
                        l.setChecked(value);
                    }
                }
            }
        }

        @Override
        public Document getItem(int position) {

            super.getItem(position);
            // Returns the document of the shown row, so positions match what getView draws.
            return filteredlist.get(position).getDocument();
        }

        @Override
        public long getItemId(int position) {

            super.getItemId(position);
            // The id is the position itself, so it changes whenever filtering or sorting moves a
            // row.
            return position;
        }
    }
}
