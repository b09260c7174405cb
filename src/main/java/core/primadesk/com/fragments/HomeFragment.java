/*
 * Builds a home screen from an expandable list. Its header is a three-column grid of document
 * accounts, and below it sit two fixed sections of recent and favorite documents. On every resume
 * the fragment asks the shared network manager for the user's accounts and recent documents. When
 * the accounts arrive, the favorites account is picked out of them and its documents are fetched
 * in turn. Each callback drops its result unless the fragment is still added, then hands the list
 * to the matching adapter, which redraws. Taps on grid items and on sections are forwarded to the
 * host activity.
 */
package core.primadesk.com.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import core.primadesk.com.R;
import core.primadesk.com.models.Document;
import core.primadesk.com.models.SearchDocument;
import core.primadesk.com.network.NetworkManager;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.network.ResponseListener;
import core.primadesk.com.provider.DocumentAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class HomeFragment extends ValtarenBaseFragment {

    /**
     * Created in onCreateView, so the see-all toggle and the refresh callbacks assume the view has
     * already been built.
     */
    public HeaderGridViewAdapter headerGridViewAdapter;
    private DocumentListWidthHeadersAdapter documentListWidthHeadersAdapter;
    private TextView hederSeeAllButton;
    private AdapterView.OnItemClickListener providerClickListner;
    private OnSectionClick onSectionClickListenerActivity;
    /**
     * Holds the accounts last returned by the server and backs the grid once getUserDocuments
     * hands it to the adapter.
     */
    private ArrayList<DocumentAccount> myDocumentsAccounts;
    private ArrayList<SearchDocument> recentDocuments = new ArrayList<>();
    private ArrayList<Document> favoriteDocuments = new ArrayList<>();
    private Activity activity;
    private static final String MY_DOCUMENTS_ACCOUNTS = "myDocumentsAccounts";
    private static final String MY_RECENT_DOCUMENTS_ACCOUNTS = "myRecentDocuments";

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host activity must implement AdapterView.OnItemClickListener and OnSectionClick, or
        // these casts throw ClassCastException at attach time.
        providerClickListner =  (AdapterView.OnItemClickListener) activity;
        onSectionClickListenerActivity = ((OnSectionClick) activity);
        this.activity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads accounts and documents on every resume, not only the first, so returning to the
        // screen asks the server again.
        updateUserFilesAndAccounts();
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.home_fragment, container, false);
        ExpandableListView mListView = (ExpandableListView) citrix.android.view.View.findViewById(v, R.id.homeListView);
        // Inflated without a parent because addHeaderView attaches it to the list.
        View header = inflater.inflate(R.layout.home_page_header, null);

        hederSeeAllButton = (TextView) citrix.android.view.View.findViewById(header,R.id.hederSeeAllButton);
        hederSeeAllButton.setSelected(false);
        hederSeeAllButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(android.view.View v) {
                // numElements doubles as the toggle state. A positive value means the grid is
                // capped, so a tap sets -1 to show every account and relabels the button.
                // Otherwise the cap of six is restored.
                if(headerGridViewAdapter.getNumElements() > 0) {
                    headerGridViewAdapter.setNumElements(-1);
                    hederSeeAllButton.setText(R.string.home_heder_roll_up_all_button);
                } else {
                    headerGridViewAdapter.setNumElements(6);
                    hederSeeAllButton.setText(R.string.home_heder_see_all_button);
                }

            }
        });

        GridView headerGridView = (GridView) citrix.android.view.View.findViewById(header,R.id.headerGridView);
        mListView.addHeaderView(header);
        myDocumentsAccounts = new ArrayList<>();
        // Three columns with the cap of six set below show at most two rows until the see-all
        // button is tapped.
        headerGridView.setNumColumns(3);
        headerGridViewAdapter = new HeaderGridViewAdapter(activity, R.layout.provider_grid_item, myDocumentsAccounts);
        headerGridViewAdapter.setNumElements(6);

        headerGridView.setAdapter(headerGridViewAdapter);

        headerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                if (providerClickListner != null)
                    providerClickListner.onItemClick(parent, view, position, id);
            }
        });

        // LinkedHashMap keeps insertion order, so the sections come out as recent first, then
        // favorites. The same string resources are reused later as keys when either list is
        // replaced.
        LinkedHashMap<String, List<Document>> docsCollection = new LinkedHashMap<String, List<Document>>();

        docsCollection.put(getResources().getString(R.string.home_recent_documents), new ArrayList<Document>());
        docsCollection.put(getResources().getString(R.string.home_favorite_documents), new ArrayList<Document>());

        documentListWidthHeadersAdapter = new DocumentListWidthHeadersAdapter(activity, docsCollection);
        documentListWidthHeadersAdapter.setOnSectionClickListener(onSectionClickListenerActivity);
        mListView.setAdapter(documentListWidthHeadersAdapter);
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

            @Override
            public boolean onChildClick(ExpandableListView parent, android.view.View v, int groupPosition, int childPosition, long id) {
                // Tapping any document row reports only its section index, not the document;
                // returning true marks the click as handled.
                if(onSectionClickListenerActivity != null)
                    onSectionClickListenerActivity.sectionClicked(groupPosition);
                return true;
            }
        });

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, android.view.View v, int groupPosition, long id) {
                // Consuming every group click keeps sections from collapsing; getGroupView also
                // re-expands each group whenever it is drawn.
                return true;
            }
        });

        // Starts both adapters empty. This swaps the grid adapter onto a fresh list, so
        // myDocumentsAccounts is shown again only after getUserDocuments passes it back.
        headerGridViewAdapter.setObjects(new ArrayList<DocumentAccount>());
        documentListWidthHeadersAdapter.setRecentDocuments(new ArrayList<Document>());
        documentListWidthHeadersAdapter.setFavoriteDocuments(new ArrayList<Document>());

        return v;
    }

    public void getUserDocuments(final Activity activity){
        ValtarenNetworkManager.getInstanceSharedManager().getUserDocumentAccounts(false, new ResponseListener<ArrayList<DocumentAccount>>(activity) {
            @Override
            public void onResponse(NetworkManager.NetworkResult<ArrayList<DocumentAccount>> result) {
                // Results arriving after the fragment is removed are discarded, as are failed
                // requests, leaving the current lists unchanged.
                if(HomeFragment.this.isAdded() && result.isSucces()){
                    myDocumentsAccounts.clear();
                    ArrayList<DocumentAccount> recentDocsFromServer = result.getResultObj();
                    myDocumentsAccounts.addAll(recentDocsFromServer);
                    headerGridViewAdapter.setObjects(myDocumentsAccounts);
                    // Favorites depend on the account list, so they are requested only after the
                    // grid adapter holds the new accounts.
                    getFavoriteDocs(activity);
                }
            }
        });
    }

    public void getRecentDocs(final Activity activity){
        ValtarenNetworkManager.getInstanceSharedManager().getRecentContent(4, 3, new ResponseListener<ArrayList<SearchDocument>>(activity) {
            @Override
            public void onResponse(NetworkManager.NetworkResult<ArrayList<SearchDocument>> result) {
                if(HomeFragment.this.isAdded() && result.isSucces()){
                    // Replaces the field with the server's list rather than copying it; the
                    // adapter then shows at most three of its entries.
                    recentDocuments = result.getResultObj();
                    documentListWidthHeadersAdapter.setRecentDocuments(recentDocuments);
                }
            }
        });
    }

    public void getFavoriteDocs(final Activity activity){
        // When the grid holds no favorites account, nothing is requested and the favorites section
        // keeps its current list.
        DocumentAccount docAc = headerGridViewAdapter.getFavoriteAccount();
        if(docAc != null) {
            ValtarenNetworkManager.getInstanceSharedManager().getDocumentsInDocumentAccount(docAc, new ResponseListener<ArrayList<Document>>(activity) {
                @Override
                public void onResponse(NetworkManager.NetworkResult<ArrayList<Document>> result) {
                    if(HomeFragment.this.isAdded() && result.isSucces()){
                        favoriteDocuments = result.getResultObj();
                        documentListWidthHeadersAdapter.setFavoriteDocuments(favoriteDocuments);
                    }
                }
            });
        }
    }
    private void updateUserFilesAndAccounts() {
        if(activity != null) {
            showProgressDialog(null);
            // All three requests run asynchronously. The direct getFavoriteDocs call only finds an
            // account if the grid already holds one from an earlier load, while getUserDocuments
            // requests favorites again once fresh accounts arrive.
            getUserDocuments(activity);
            getRecentDocs(activity);
            getFavoriteDocs(activity);
            dismissProgressDialog();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host references makes click handlers skip forwarding, and
        // updateUserFilesAndAccounts does nothing while activity is null.
        dismissProgressDialog();
        providerClickListner = null;
        onSectionClickListenerActivity = null;
        activity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each list is written to the bundle only when it holds at least one entry.
        if(myDocumentsAccounts != null && myDocumentsAccounts.size()> 0)
            outState.putParcelableArrayList(MY_DOCUMENTS_ACCOUNTS, myDocumentsAccounts);
        if(recentDocuments != null && recentDocuments.size() > 0)
            outState.putParcelableArrayList(MY_RECENT_DOCUMENTS_ACCOUNTS, recentDocuments);
        super.onSaveInstanceState(outState);
    }

    /**
     * Grid adapter whose reported count can be capped and whose cells are sized as squares that
     * fit the screen width.
     */
    public class HeaderGridViewAdapter extends ArrayAdapter<DocumentAccount> {
        private Context context;
        private int resource;
        private List<DocumentAccount> objects;
        /**
         * Zero or less means no cap; a positive value limits how many accounts getCount reports.
         */
        private int numElements = -1;

        public void setObjects(List<DocumentAccount> objects){
            // getCount, getView and getFavoriteAccount read this field rather than the list held
            // by the ArrayAdapter base.
            this.objects = objects;
            notifyDataSetChanged();
        }

        public DocumentAccount getFavoriteAccount(){
            DocumentAccount documentAccount = null;
            if(objects != null){
                // Scans every account and keeps the last match, so with duplicates the final one
                // wins; the result is null when objects is null or nothing matches.
                for (DocumentAccount da : objects) {
                    // provider id of the favorites account
                    if(da.getUniqueProviderId() == 166){
                        documentAccount = da;
                    }
                }
            }
            return documentAccount;
        }

        public HeaderGridViewAdapter(Context context, int resource, List<DocumentAccount> objects) {
            super(context, resource, objects);
            this.context = context;
            this.objects = objects;
            this.resource = resource;
        }

        public void setNumElements(int num){
            numElements = num;
            notifyDataSetChanged();
        }

        public int getNumElements() {
            return numElements;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (objects != null){
                // With a cap of 6, ten accounts give 6 and four accounts give 4; with a cap of -1,
                // ten accounts give 10.
                if( numElements > 0 && objects.size() > numElements){
                    count = numElements;
                } else {
                    count = objects.size();
                }
            }
            return count;
        }

        @Override
        public android.view.View getView(int position,  android.view.View convertView,  ViewGroup parent) {
            android.view.View row = convertView;
            // Reuses a recycled row when one is given and inflates only otherwise.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(resource, parent, false);
            }

            float verticalSpacing = getResources().getDimension(R.dimen.header_gridview_vertical_spacing);
            float sideMargin = getResources().getDimension(R.dimen.home_table_side_margin);
            int numColumns = ((GridView) parent).getNumColumns();

            Point point = new Point();
            ((Activity)context).getWindowManager().getDefaultDisplay().getSize(point);
            // With screen width 1080, side margin 32, spacing 24 and three columns, (1080 - 64 -
            // 48) / 3 = 322.67, which is truncated to 322.
            int widthOfElement = (int) ( (point.x - 2.0f * sideMargin - ((numColumns - 1) * verticalSpacing)) / numColumns);

            // Using the same value for width and height makes each cell square.
            row.setLayoutParams(new AbsListView.LayoutParams(widthOfElement,widthOfElement));

            DocumentAccount account = objects.get(position);
            TextView textViewTitle = (TextView) citrix.android.view.View.findViewById(row,R.id.providerName);
            ImageView imageViewIco = (ImageView) citrix.android.view.View.findViewById(row,R.id.providerImage);
            textViewTitle.setText(account.getDisplayName());
            imageViewIco.setImageResource(account.getIcoId());
            android.view.View backView = citrix.android.view.View.findViewById(row,R.id.providerItem);
            // Background and text colour come from resource ids supplied by each account.
            backView.setBackgroundDrawable(getResources().getDrawable(account.getColorId()));
            textViewTitle.setTextColor(getResources().getColor(account.getTextColorId()));

            return row;
        }
    }

    /**
     * Implemented by the host activity; receives the index of the section whose document row or
     * see-all label was tapped.
     */
    public interface OnSectionClick{
        void sectionClicked(int section);
    }

    /**
     * Expandable list adapter with one fixed group per map key, showing at most MAX_DOC_NUMBER
     * children in each group.
     */
    public class DocumentListWidthHeadersAdapter<T> extends BaseExpandableListAdapter {

        private HashMap<String, List<T>> documentCollections;
        private Context context;
        private String [] sections;
        private int MAX_DOC_NUMBER = 3;
        private OnSectionClick onSectionClickListenerList;


        public DocumentListWidthHeadersAdapter(Context context, HashMap<String, List<Document>> objects){
            this.context = context;
            // HashMap.clone is shallow, so the adapter gets its own map but shares the lists
            // inside it. The unchecked cast lets the setters store lists of any element type.
            documentCollections = (HashMap<String, List<T>>) objects.clone();
            Set<String> keys = objects.keySet();
            // Section order is fixed here from the map's key order; the setters only replace the
            // list stored under an existing key.
            sections = keys.toArray(new String[keys.size()]);
        }

        public void setOnSectionClickListener(OnSectionClick onSectionClickListener){
            onSectionClickListenerList = onSectionClickListener;
        }

        public Object getChild(int groupPosition, int childPosition) {
            // sections turns a group index into its map key, and the key's list is then indexed by
            // child position.
            return documentCollections.get(sections[groupPosition]).get(childPosition);
        }

        public void setRecentDocuments(ArrayList<T> docs){
            // The key must equal the section name given at construction, or the list is stored
            // under a key that no group reads.
            documentCollections.put(getResources().getString(R.string.home_recent_documents),docs);
            notifyDataSetChanged();
        }

        public void setFavoriteDocuments(ArrayList<T> docs){
            documentCollections.put(getResources().getString(R.string.home_favorite_documents),docs);
            notifyDataSetChanged();
        }

        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }


        public int getGroupCount() {
            return sections.length;
        }


        public int getChildrenCount(int groupPosition) {
            // A missing list counts as zero children and longer lists are capped: five recent
            // documents show as three.
            List<T> documents = documentCollections.get(sections[groupPosition]);
            int realSize = 0;
            if(documents != null){
                realSize = documents.size();
            }
            if(realSize > MAX_DOC_NUMBER)
                realSize = MAX_DOC_NUMBER;

            return realSize;
        }


        public Object getGroup(int groupPosition) {
            return sections[groupPosition];
        }


        public long getGroupId(int groupPosition) {
            return 0;
        }


        public boolean hasStableIds() {
            return false;
        }


        public android.view.View getGroupView(final int groupPosition, boolean isExpanded,  android.view.View convertView,  ViewGroup parent) {
            android.view.View row = convertView;
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(R.layout.document_list_section, parent, false);
            }

            TextView headerLabel = (TextView) citrix.android.view.View.findViewById(row,R.id.sectionLabel);
            TextView seeAll = (TextView) citrix.android.view.View.findViewById(row,R.id.textView2);
            // The tag records which group this possibly recycled view shows now, and it is
            // refreshed on every bind so the click reports the right section.
            seeAll.setTag(String.valueOf(groupPosition));
            seeAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    String position = (String) v.getTag();
                    int pos = Integer.parseInt(position);
                    if(onSectionClickListenerList != null)
                        onSectionClickListenerList.sectionClicked(pos);
                }
            });

            headerLabel.setText(sections[groupPosition]);
            ExpandableListView mExpandableListView = ( ExpandableListView) parent;
            // Expanding on every bind keeps both sections open at all times.
            mExpandableListView.expandGroup(groupPosition);
            return row;
        }


        public android.view.View getChildView(int groupPosition, int childPosition, boolean isLastChild,  android.view.View convertView,  ViewGroup parent) {

            android.view.View row = convertView;


            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(R.layout.document_list_item, parent, false);
            }

            // Each child is cast to Document whatever T is, so the lists given to the setters must
            // hold Document instances.
            Document document = (Document) documentCollections.get(sections[groupPosition]).get(childPosition);

            TextView docName = (TextView) citrix.android.view.View.findViewById(row, R.id.documentItemName);
            TextView docDate = (TextView) citrix.android.view.View.findViewById(row, R.id.documentItemDate);
            ImageView docImage = (ImageView) citrix.android.view.View.findViewById(row, R.id.documentItemImage);

            docImage.setImageResource(document.getIconId());

            docName.setText(document.getName());
            docDate.setText(document.getDateString());

            return row;
        }


        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

}
