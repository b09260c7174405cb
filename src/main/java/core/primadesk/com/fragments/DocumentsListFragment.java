/*
 * Shows one folder's documents by hosting either a list or a grid collection fragment and feeding
 * it the current Document list. With local set, the contents come from the SD card; otherwise they
 * come from ValtarenNetworkManager for the current account and folder. Each loaded list replaces
 * documents and is pushed to the collection. Check box changes and the bottom bar's buttons come
 * back here, while taps, sharing and favourites go on to the host's SwipeDocumentsListListner.
 * Account, folder, local and grid mode survive recreation through the saved bundle, and the
 * collection is rebuilt whenever the view mode changes.
 */
package core.primadesk.com.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import core.primadesk.com.R;
import core.primadesk.com.fragments.customClasses.SwipeDocumentsListListner;
import core.primadesk.com.localfiles.SDFileService;
import core.primadesk.com.models.Document;
import core.primadesk.com.network.NetworkManager;
import core.primadesk.com.network.ResponseListener;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.provider.DocumentAccount;
import core.primadesk.com.utils.CopyPasteManager;
import core.primadesk.com.utils.Utils;

/**
 * One folder of an account (its top folder, or a folder opened in it), or of the local SDCard
 * account, shown as a list or a grid. Its bottom bar selects all or none, copies, pastes the
 * copied documents here, deletes, adds to favourites and shares.
 */
public class DocumentsListFragment extends BaseFragment implements IsLocalDelegate, CompoundButton.OnCheckedChangeListener {

    /** Whether the host shows documents as a grid. */
    public interface ViewModeDelegate {
        /**
         * Read in onActivityCreated, so when a delegate is present its answer overrides the grid
         * flag restored from the bundle each time the view is built.
         */
        boolean isGridView();
    }

    /** Opens the provider's sign-in again when the server asks for it. */
    public interface StartActivityListener {
        /**
         * Receives the oauthUrl that signInUrl found in a failed listing response.
         */
        void shouldStartActivityListener(String url);
    }

    /**
     * The tag the collection fragment is added under, so that showCollection can find the previous
     * one and remove it.
     */
    private static final String COLLECTION_TAG = "DocumentsCollection";
    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; both sides must use the same key for
     * each field.
     */
    private static final String ACCOUNT_KEY = "ACCOUNT";
    private static final String FOLDER_KEY = "FOLDER";
    private static final String LOCAL_KEY = "LOCAL";
    private static final String GRID_KEY = "GRID";

    /**
     * True selects DocumentsGridCollectionFragment, false selects DocumentsListCollectionFragment.
     */
    private boolean gridView;
    /**
     * Switches loading and deleting between the SD card and the server; while it is true the paste
     * button stays hidden.
     */
    private boolean local;
    /**
     * May start null; currentAccount then takes it from the host the first time it is needed.
     */
    private DocumentAccount account;
    /**
     * Null means the account's top folder for server listings, or the external storage root for
     * local files.
     */
    private Document folder;
    private AdapterView.OnItemClickListener documentClickListner;
    private StartActivityListener startActivityListener;
    private ViewModeDelegate viewModeDelegate;
    private SwipeDocumentsListListner swipeDocumentsListListner;
    /**
     * Null until showCollection runs and null again after onDestroyView, which is why show and
     * updateActionBar check it.
     */
    private DocumentsCollectionFragment<Document> collection;
    /**
     * Handed to the collection through setObjects; show replaces it whole rather than editing it.
     */
    private ArrayList<Document> documents = new ArrayList<Document>();
    private View bottomActionBar;

    /**
     * Rebuilds only when the mode actually changes and a collection already exists; otherwise it
     * just records the flag for the next showCollection. Example: with gridView false and a list
     * shown, setGridView(true) sets the flag first so that showCollection builds the grid.
     */
    public void setGridView(boolean gridView) {
        if (this.gridView != gridView && collection != null) {
            this.gridView = gridView;
            showCollection();
        }
        this.gridView = gridView;
    }

    public void setCurentAccount(DocumentAccount account) {
        this.account = account;
    }

    public void setCurentFolder(Document folder) {
        this.folder = folder;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setDocumentClickListner(AdapterView.OnItemClickListener listener) {
        documentClickListner = listener;
    }

    public void setStartActivityListner(StartActivityListener listener) {
        startActivityListener = listener;
    }

    public void setViewModeDelegate(ViewModeDelegate delegate) {
        viewModeDelegate = delegate;
    }

    public void setSwipeDocumentsListListner(SwipeDocumentsListListner listener) {
        swipeDocumentsListListner = listener;
    }

    /**
     * Lets the collection ask whether its rows are local files.
     */
    @Override
    public boolean isLocalDelegateGetter() {
        return local;
    }

    /**
     * Each interface the host activity implements replaces the listener set earlier through a
     * setter; a listener whose interface the host lacks keeps its set value.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof AdapterView.OnItemClickListener) documentClickListner = (AdapterView.OnItemClickListener) activity;
        if (activity instanceof StartActivityListener) startActivityListener = (StartActivityListener) activity;
        if (activity instanceof ViewModeDelegate) viewModeDelegate = (ViewModeDelegate) activity;
        if (activity instanceof GetDataFromActivity) mGetDataFromActivity = (GetDataFromActivity) activity;
        if (activity instanceof SwipeDocumentsListListner) swipeDocumentsListListner = (SwipeDocumentsListListner) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on re-creation; a fresh fragment relies on the setters being called before it
        // is added.
        if (savedInstanceState != null) {
            account = savedInstanceState.getParcelable(ACCOUNT_KEY);
            folder = savedInstanceState.getParcelable(FOLDER_KEY);
            local = savedInstanceState.getBoolean(LOCAL_KEY);
            gridView = savedInstanceState.getBoolean(GRID_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ACCOUNT_KEY, account);
        outState.putParcelable(FOLDER_KEY, folder);
        outState.putBoolean(LOCAL_KEY, local);
        outState.putBoolean(GRID_KEY, gridView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The button handlers read collection when tapped, not when wired, so they act on
        // whichever list or grid is current at that moment.
        View v = inflater.inflate(R.layout.documents_folder_fragment, container, false);
        bottomActionBar = citrix.android.view.View.findViewById(v, R.id.bottomActionBar);
        citrix.android.view.View.findViewById(v, R.id.unselectionImage).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Selects all when nothing is checked, otherwise clears every check. With 3 of 10
                // checked a tap unchecks all; with 0 checked it checks all 10.
                collection.selectAllItems(collection.getCheckedItemCount() == 0);
                updateActionBar();
            }
        });
        citrix.android.view.View.findViewById(v, R.id.copyImage).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                copyDocuments(collection.getSelectedItems());
            }
        });
        citrix.android.view.View.findViewById(v, R.id.pasteImage).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pasteDocuments();
            }
        });
        citrix.android.view.View.findViewById(v, R.id.deleteImage).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                deleteDocuments(collection.getSelectedItems());
            }
        });
        citrix.android.view.View.findViewById(v, R.id.favoriteImage).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Favourites and sharing are not handled here; without a host listener these two
                // buttons do nothing.
                if (swipeDocumentsListListner != null) swipeDocumentsListListner.addToFavorites(collection.getSelectedItems());
            }
        });
        citrix.android.view.View.findViewById(v, R.id.shareImage).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (swipeDocumentsListListner != null) swipeDocumentsListListner.shareDocuments(collection.getSelectedItems(), local);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, so the collection can be placed into its container before
        // the folder's contents load.
        if (viewModeDelegate != null) {
            gridView = viewModeDelegate.isGridView();
        }
        // The collection must exist before loading starts, so that show can hand it the result at
        // once.
        showCollection();
        updateDocumentsList();
    }

    /** The list or grid goes with this screen's view, unless the whole activity is going away. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Activity activity = getActivity();
        // Skipped while the activity is finishing or changing configuration.
        // commitAllowingStateLoss lets the removal go through even after state has been saved.
        if (collection != null && activity != null && !activity.isFinishing() && !activity.isChangingConfigurations()) {
            getChildFragmentManager().beginTransaction().remove(collection).commitAllowingStateLoss();
        }
        // Cleared so that later callbacks find no collection and skip updating it.
        collection = null;
    }

    /** The list or the grid, in this screen's container, with the screen's listeners. */
    private void showCollection() {
        // Looked up before the new fragment is made, so the previous list or grid can be removed
        // in the same pass.
        Fragment old = getChildFragmentManager().findFragmentByTag(COLLECTION_TAG);
        collection = gridView ? new DocumentsGridCollectionFragment() : new DocumentsListCollectionFragment();
        collection.setDocumentClickListner(documentClickListner);
        collection.setOnCheckedChangeListener(this);
        collection.setIsLocalDelegate(this);
        // Delete and copy come back to this fragment's own handlers; the other three go to the
        // host listener only when one is set.
        collection.setSwipeDocumentsListListner(new SwipeDocumentsListListner() {
            public void onDocumentItemClick(Document document) {
                if (swipeDocumentsListListner != null) swipeDocumentsListListner.onDocumentItemClick(document);
            }

            public void deleteDocuments(ArrayList<Document> selected) {
                DocumentsListFragment.this.deleteDocuments(selected);
            }

            public void copyDocuments(ArrayList<Document> selected) {
                DocumentsListFragment.this.copyDocuments(selected);
            }

            public void shareDocuments(ArrayList<Document> selected, boolean isLocal) {
                if (swipeDocumentsListListner != null) swipeDocumentsListListner.shareDocuments(selected, isLocal);
            }

            public void addToFavorites(ArrayList<Document> selected) {
                if (swipeDocumentsListListner != null) swipeDocumentsListListner.addToFavorites(selected);
            }
        });
        // Given the current list, so a rebuilt collection shows the documents at once without
        // reloading.
        collection.setObjects(documents);
        // The old collection is removed and the new one added in two separate commits.
        if (old != null) {
            getChildFragmentManager().beginTransaction().remove(old).commit();
        }
        getChildFragmentManager().beginTransaction().add(R.id.collection_container, collection, COLLECTION_TAG).commit();
    }

    /**
     * Asks the host only while no account was set or restored; the first non-null result is kept
     * for later calls.
     */
    private DocumentAccount currentAccount() {
        if (account == null && mGetDataFromActivity != null) {
            account = mGetDataFromActivity.getDocumentAccount();
        }
        return account;
    }

    /** Loads the folder again: local files from the SD card, the rest from the server. */
    public void updateDocumentsList() {
        if (local) {
            // With no folder, the external storage root is listed.
            File dir = folder != null ? new File(folder.getFullPath()) : Environment.getExternalStorageDirectory();
            // Read on the calling thread, with no progress dialog and no network call.
            show(SDFileService.getDocuments(dir));
            return;
        }
        // A null message gives the dialog its default text.
        showProgressDialog(null);
        ValtarenNetworkManager.getInstanceSharedManager().getDocumentsInFolder(currentAccount(), folder,
                new ResponseListener<ArrayList<Document>>(getActivity()) {
                    @Override
                    public void onResponse(NetworkManager.NetworkResult<ArrayList<Document>> response) {
                        // Dismissed before the isAdded check, so the dialog does not stay up after
                        // the fragment has left.
                        dismissProgressDialog();
                        // A response that arrives after the fragment was detached is dropped,
                        // since there is no activity to show it in.
                        if (!isAdded()) {
                            return;
                        }
                        if (response.isSucces()) {
                            show(response.getResultObj());
                            return;
                        }
                        // A failed listing whose body carries an oauthUrl means the provider needs
                        // sign-in again; any other failure shows the error message as a toast.
                        String signIn = signInUrl(response.getResponseString());
                        if (signIn != null && startActivityListener != null) {
                            startActivityListener.shouldStartActivityListener(signIn);
                        } else {
                            Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /** The provider sign-in URL of a refused listing, or null. */
    private static String signInUrl(String response) {
        // Any body that does not parse as a JSON object yields null. Example: {"oauthUrl":null}
        // gives null and {"oauthUrl":"x"} gives "x".
        try {
            JSONObject json = new JSONObject(response);
            return json.isNull("oauthUrl") ? null : json.getString("oauthUrl");
        } catch (Exception notJson) {
            return null;
        }
    }

    /**
     * Called after every load; it refreshes the bar because the checked and pasteable counts may
     * have changed.
     */
    private void show(ArrayList<Document> list) {
        documents = list;
        if (collection != null) {
            collection.setObjects(documents);
        }
        updateActionBar();
    }

    /** The bar shows while documents are checked, or copied ones wait to be pasted here. */
    public void updateActionBar() {
        // May be called before the view or the collection exist, or after they are gone, so it
        // returns quietly then.
        if (bottomActionBar == null || collection == null) {
            return;
        }
        boolean anyChecked = collection.getCheckedItemCount() > 0;
        // Paste is offered only in server folders, and only while copied documents are waiting.
        boolean canPaste = !local && CopyPasteManager.getInstanceSharedManager().getCopiedDocumentsCount() > 0;
        // Example: in a server folder with nothing checked and 2 documents copied, the bar shows
        // with the select icon and paste visible. In a local folder with nothing checked, the bar
        // is hidden.
        bottomActionBar.setVisibility(anyChecked || canPaste ? View.VISIBLE : View.GONE);
        ((ImageView) citrix.android.view.View.findViewById(bottomActionBar, R.id.unselectionImage))
                .setImageResource(anyChecked ? R.drawable.unselect_action : R.drawable.select_action);
        // The paste item: its icon with its caption.
        ((View) citrix.android.view.View.findViewById(bottomActionBar, R.id.pasteImage).getParent()).setVisibility(canPaste ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Each row's check box carries its position as a String tag; for example, tag "4" checks
        // or unchecks item 4.
        collection.setItemChecked(Integer.parseInt((String) button.getTag()), isChecked);
        updateActionBar();
    }

    private void copyDocuments(ArrayList<Document> selected) {
        // An empty selection only shows a hint and leaves the copied set untouched.
        if (selected.isEmpty()) {
            Toast.makeText(getActivity(), R.string.please_select_one_file, Toast.LENGTH_SHORT).show();
            return;
        }
        // Replaces any earlier copied set. The shared manager holds it beyond this fragment, so
        // the set can be pasted in another folder.
        CopyPasteManager.getInstanceSharedManager().setCopiedDocuments(selected);
        Toast.makeText(getActivity(), R.string.Files_copied, Toast.LENGTH_SHORT).show();
        updateActionBar();
    }

    /** Uploads the copied documents into this folder. */
    private void pasteDocuments() {
        // Read at paste time, so documents copied while another folder was open go into this one.
        final ArrayList<Document> copied = CopyPasteManager.getInstanceSharedManager().getCopiedDocuments();
        showProgressDialog(null);
        ValtarenNetworkManager.getInstanceSharedManager().uploadDocumentsToFolder(copied, folder, currentAccount(), new ResponseListener(getActivity()) {
            @Override
            public void onResponse(NetworkManager.NetworkResult response) {
                dismissProgressDialog();
                if (!isAdded()) {
                    return;
                }
                if (response.isSucces()) {
                    // Cleared only after a successful upload, so a failed paste can be tried
                    // again; the reload then shows the new files.
                    CopyPasteManager.getInstanceSharedManager().setCopiedDocuments(null);
                    updateDocumentsList();
                } else {
                    Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Rejects an empty selection. Local files are removed at once and the folder is reread; server
     * files are removed through the network manager behind a progress dialog, with a reload on
     * success.
     */
    private void deleteDocuments(final ArrayList<Document> selected) {
        if (selected.isEmpty()) {
            Toast.makeText(getActivity(), R.string.delete_documents_empty_list_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (local) {
            // Deleted on the calling thread; the reload that follows lists whatever remains.
            Utils.deleteLocalFile(selected);
            updateDocumentsList();
            return;
        }
        showProgressDialog(null);
        ValtarenNetworkManager.getInstanceSharedManager().deleteDocuments(selected, new ResponseListener(getActivity()) {
            @Override
            public void onResponse(NetworkManager.NetworkResult response) {
                dismissProgressDialog();
                if (!isAdded()) {
                    return;
                }
                if (response.isSucces()) {
                    Toast.makeText(getActivity(), R.string.delete_documents_success, Toast.LENGTH_SHORT).show();
                    updateDocumentsList();
                } else {
                    Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
