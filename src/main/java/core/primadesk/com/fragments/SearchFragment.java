/*
 * Shows search or recent-content results from the shared network manager in a swipeable,
 * multi-select list, with a sort spinner, a provider filter spinner and a bottom bar of bulk
 * actions. Each fetch replaces the list held by DocumentsSwipeListAdapter, which keeps the full
 * list plus a filtered view. The filter spinner's item id (0 for all, otherwise a provider id)
 * becomes the filter constraint, and setDataToSpinner rebuilds that spinner's provider list after
 * each fetch. Row checkboxes mirror the list view's checked positions through onCheckedChanged,
 * and updateActionBar keeps the select icon in step. The setters must run before onCreateView or
 * update(), since both read those fields.
 */
package core.primadesk.com.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import core.primadesk.com.R;
import core.primadesk.com.fragments.customClasses.OnItemSelectedChangeListener;
import core.primadesk.com.fragments.customClasses.SortSpinner;
import core.primadesk.com.fragments.customClasses.SwipeDocumentsListListner;
import core.primadesk.com.models.Document;
import core.primadesk.com.models.SearchDocument;
import core.primadesk.com.network.NetworkManager;
import core.primadesk.com.network.ValtarenNetworkManager;
import core.primadesk.com.network.ResponseListener;
import core.primadesk.com.provider.Provider;
import core.primadesk.com.utils.CopyPasteManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchFragment extends ValtarenBaseFragment implements
		CompoundButton.OnCheckedChangeListener {

	private String mSearchString;
	/**
	 * Passed unchanged as the content type to both the search and the recent-content requests.
	 */
	private int mSearchType;
	private SwipeListView mSwipeListView;
	private LinearLayout mBotomActionBar;

	/**
	 * Host callback for opening, sharing and favoriting documents; every use checks it for null
	 * because it is cleared in onDetach.
	 */
	private SwipeDocumentsListListner tmpSwipeDocumentsListListner;

	private DocumentsSwipeListAdapter documentsSwipeListAdapter;
	private SpinnerFilterAdapter spinnerFilterAdapter;
	/**
	 * Last filter requested through filterDocuments, kept so onCreateView can replay it once the
	 * adapter exists.
	 */
	private String tmpFilter;
	private Filter.FilterListener tmpFilterListener;
	/**
	 * When true, searchData asks for recent content limited by rowsNumber and ignores the search
	 * string.
	 */
	private boolean isRecent;
	private int rowsNumber;
	private Spinner mFilterSpinner;
	/**
	 * The same list object is handed to SpinnerFilterAdapter, and setDataToSpinner clears and
	 * refills it in place.
	 */
	private ArrayList<Provider> currentDocsProviders;

	/**
	 * With these defaults, the first onCreateView runs a normal search for the empty string.
	 */
	public SearchFragment() {
		myResults = new ArrayList<SearchDocument>();
		mSearchString = "";
		mSearchType = 7;
		isRecent = false;
		rowsNumber = 0;
		currentDocsProviders = new ArrayList<Provider>();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host activity implements
		// SwipeDocumentsListListner.
		tmpSwipeDocumentsListListner = (SwipeDocumentsListListner) activity;
	}

	@Override
	public void onDetach() {
		tmpSwipeDocumentsListListner = null;
		super.onDetach();
	}

	/**
	 * Backing list given to the adapter at creation; fetched results are stored through setObjects
	 * instead.
	 */
	private ArrayList<SearchDocument> myResults;

	public ArrayList<SearchDocument> getMyResults() {
		return myResults;
	}

	public void setSwipeDocumentsListListner(
			SwipeDocumentsListListner swipeDocumentsListListner) {
		tmpSwipeDocumentsListListner = swipeDocumentsListListner;
	}

	/**
	 * Before the first onCreateView the adapter is null, so the filter is only remembered here and
	 * applied later.
	 */
	public void filterDocuments(String filter, Filter.FilterListener listener) {
		if (documentsSwipeListAdapter != null) {

			documentsSwipeListAdapter.getFilter().filter(filter, listener);
		}
		this.tmpFilter = filter;
		this.tmpFilterListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_fragment, container, false);

		mSwipeListView = (SwipeListView) citrix.android.view.View.findViewById(v,
				R.id.resultsList);
		// Starting a swipe closes any row already open, and a tap on a row's front forwards the
		// item at that position in the filtered list.
		mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				mSwipeListView.closeOpenedItems();
			}

			@Override
			public void onClickFrontView(int position) {
				if (tmpSwipeDocumentsListListner != null) {
					tmpSwipeDocumentsListListner
							.onDocumentItemClick((Document) mSwipeListView
									.getAdapter().getItem(position));
				}
			}
		});

		documentsSwipeListAdapter = new DocumentsSwipeListAdapter(getActivity(),
				R.layout.document_list_item_for_search, myResults);
		// Replays a filter requested before the view existed; mSwipeListView is already assigned,
		// which publishResults needs.
		if (tmpFilter != null) {
			filterDocuments(tmpFilter, tmpFilterListener);
		}
		documentsSwipeListAdapter.setOnCheckedChangeListener(this);

		mBotomActionBar = (LinearLayout) citrix.android.view.View.findViewById(v,
				R.id.bottomActionBar);

		mSwipeListView.setAdapter(documentsSwipeListAdapter);
		SortSpinner mSortSpinner = (SortSpinner) citrix.android.view.View
				.findViewById(v, R.id.sortSpinner);

		mSortSpinner.setAdapter(new SortSpinner.SpinnerSortAdapter(getActivity(),
				R.layout.documents_sort_spinner_item, this.getResources()
						.getStringArray(R.array.sort_spinner_values)));
		mSortSpinner
				.SetOnItemSelectedChangeListener(new OnItemSelectedChangeListener() {

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id, boolean direction) {

						// The selected position picks the comparator, and a false direction
						// reverses it.
						documentsSwipeListAdapter.sortData(
								getSortComparator(position), direction);

					}

				});

		//this is for filter spinner:
		mFilterSpinner = (Spinner) citrix.android.view.View.findViewById(v,
				R.id.filterSpinner);
		// Position 0 of this adapter is a synthetic "All items" entry whose id is 0.
		spinnerFilterAdapter = new SpinnerFilterAdapter(getActivity(),
				R.layout.documents_filter_spinner, currentDocsProviders);

		mFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemClicked,
					int position, long id) {
				// The item id becomes the filter constraint, e.g. "0" keeps every document and "3"
				// keeps only documents whose provider id is 3.
				documentsSwipeListAdapter.getFilter().filter(
						String.valueOf(spinnerFilterAdapter
								.getItemId(position)));

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Must be set before any dropdown row is drawn, because getDropDownView reads the
		// spinner's selected position.
		spinnerFilterAdapter.setParent(mFilterSpinner);
		mFilterSpinner.setAdapter(spinnerFilterAdapter);

		View unselectionImage = mBotomActionBar
				.findViewById(R.id.unselectionImage);
		unselectionImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Acts as a toggle: if any row is checked, every row is unchecked; otherwise every
				// row is checked. With 2 of 5 checked, all 5 end up unchecked.
				boolean action = mSwipeListView.getCheckedItemCount() > 0;

				for (int i = 0; i < mSwipeListView.getCount(); i++) {
					mSwipeListView.setItemChecked(i, !action);
				}

				updateActionBar();
			}
		});

		// copy

		View copyImage = mBotomActionBar.findViewById(R.id.copyImage);
		copyImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ArrayList<Document> documents = new ArrayList<Document>();

				// The array can hold entries whose value is false after a row is unchecked, so
				// only true values are collected; keys are positions in the filtered list.
				SparseBooleanArray items = mSwipeListView
						.getCheckedItemPositions();

				for (int i = 0; i < items.size(); i++) {

					if (items.valueAt(i)) {

						documents.add((Document) mSwipeListView.getAdapter()
								.getItem(items.keyAt(i)));
					}
				}

				copyDocuments(documents);
			}
		});

		View deleteImage = mBotomActionBar.findViewById(R.id.deleteImage);
		deleteImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<Document> documents = new ArrayList<Document>();
				// get only the checked items
				SparseBooleanArray items = mSwipeListView
						.getCheckedItemPositions();

				for (int i = 0; i < items.size(); i++) {
					if (items.valueAt(i)) {
						documents.add((Document) mSwipeListView.getAdapter()
								.getItem(items.keyAt(i)));
					}
				}

				deleteDocuments(documents);
			}
		});

		ImageView favoriteImage = (ImageView) mBotomActionBar
				.findViewById(R.id.favoriteImage);
		favoriteImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<Document> documents = new ArrayList<Document>();
				// get only the checked items
				SparseBooleanArray items = mSwipeListView
						.getCheckedItemPositions();
				for (int i = 0; i < items.size(); i++) {
					if (items.valueAt(i)) {
						documents.add((Document) mSwipeListView.getAdapter()
								.getItem(items.keyAt(i)));
					}
				}

				addToFavorites(documents);
			}
		});

		ImageView shareImage = (ImageView) mBotomActionBar
				.findViewById(R.id.shareImage);
		shareImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<Document> documents = new ArrayList<Document>();
				// get only the checked items
				SparseBooleanArray items = mSwipeListView
						.getCheckedItemPositions();
				for (int i = 0; i < items.size(); i++) {
					if (items.valueAt(i)) {
						documents.add((Document) mSwipeListView.getAdapter()
								.getItem(items.keyAt(i)));
					}
				}

				shareDocuments(documents);
			}
		});

		// Sets the select icon for the empty selection, then starts the first fetch from the
		// stored search fields.
		updateActionBar();
		searchData(mSearchString, mSearchType, isRecent, rowsNumber);

		return v;
	}

	/**
	 * Null or empty input stores nothing in the shared copy manager and only shows a toast.
	 */
	public void copyDocuments(ArrayList<Document> documents) {
		if (documents != null && documents.size() > 0) {

			CopyPasteManager.getInstanceSharedManager().setCopiedDocuments(
					documents);

			Toast.makeText(getActivity(), R.string.Files_copied,
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getActivity(),
					R.string.delete_documents_empty_list_error,
					Toast.LENGTH_LONG).show();
		}
	}

	public void shareDocuments(ArrayList<Document> documents) {

		// The false flag is passed the same way as by a row's own share button.
		if (tmpSwipeDocumentsListListner != null) {
			tmpSwipeDocumentsListListner.shareDocuments(documents, false);
		}
	}

	public void addToFavorites(ArrayList<Document> documents) {

		if (tmpSwipeDocumentsListListner != null) {
			tmpSwipeDocumentsListListner.addToFavorites(documents);
		} else {
			Toast.makeText(getActivity(), "Not implemented yet",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Positions other than 0, 1 and 2 keep the date comparator.
	 */
	public Comparator<SearchDocument> getSortComparator(int position) {

		Comparator<SearchDocument> selectedComparator = SearchDocument.dateComparator;
		switch (position) {
		case 0: { // by date
			selectedComparator = SearchDocument.dateComparator;
			break;
		}
		case 1: { // by name
			selectedComparator = SearchDocument.nameComparator;
			break;
		}
		case 2: { // by size
			selectedComparator = SearchDocument.sizeComparator;
			break;
		}
		}
		return selectedComparator;
	}

	/**
	 * Re-runs the last search with the stored fields, for example after a delete succeeds.
	 */
	public void update() {
		searchData(mSearchString, mSearchType, isRecent, rowsNumber);

		updateActionBar();
	}

	public void searchData(String searchString, int contentType,
			boolean isRecent, int rowsNumber) {

		// The dialog is dismissed only from the response callbacks, and only while the fragment is
		// still added.
		showProgressDialog(null);

		if (isRecent) {
			ValtarenNetworkManager.getInstanceSharedManager()
					.getRecentContent(
							contentType,
							rowsNumber,
							new ResponseListener<ArrayList<SearchDocument>>(
									getActivity()) {

								@Override
								public void onResponse(
										NetworkManager.NetworkResult<ArrayList<SearchDocument>> response) {
									// A response arriving after the fragment is removed is
									// dropped, so no view or activity is touched.
									if (isAdded()) {
										if (response.isSucces()) {
											// The new list is shown unfiltered at once, then
											// re-filtered with the spinner's current id so the
											// chosen provider stays applied.
											documentsSwipeListAdapter.setObjects(response.getResultObj());
											documentsSwipeListAdapter
													.getFilter().filter(
															String.valueOf(mFilterSpinner
																	.getSelectedItemId()));
										}
										// The filter runs asynchronously, so at this point the
										// adapter still exposes the full fetched list, and the
										// spinner is built from all its providers. On a failed
										// response the old list is kept and the spinner is rebuilt
										// from it.
										setDataToSpinner();
										dismissProgressDialog();
									}
								}
							});
		} else {
			ValtarenNetworkManager.getInstanceSharedManager().searchContent(
					searchString, contentType,
					new ResponseListener<ArrayList<SearchDocument>>(
							getActivity()) {

						@Override
						public void onResponse(
								NetworkManager.NetworkResult<ArrayList<SearchDocument>> response) {
							if (isAdded()) {
								if (response.isSucces()) {
									documentsSwipeListAdapter.setObjects(response.getResultObj());
									documentsSwipeListAdapter
											.getFilter()
											.filter(String
													.valueOf(mFilterSpinner
															.getSelectedItemId()));
								}
								setDataToSpinner();
								dismissProgressDialog();
							}
						}
					});
		}
	}

	public void setSearchString(String searchString) {
		mSearchString = searchString;
	}

	public void setSearchType(int searchType) {
		mSearchType = searchType;
	}

	public void setRecent(boolean isRecent) {
		this.isRecent = isRecent;
	}

	public void setRowsNumber(int rowsNumber) {
		this.rowsNumber = rowsNumber;
	}

	/**
	 * Null or empty input sends no request; a successful delete shows a toast and refetches
	 * through update().
	 */
	public void deleteDocuments(final ArrayList<Document> documents) {
		if (documents != null && documents.size() > 0) {

			showProgressDialog(null);

			ValtarenNetworkManager
					.getInstanceSharedManager()
					.deleteDocuments(
							documents,
							new ResponseListener(getActivity()) {

								@Override
								public void onResponse(
										NetworkManager.NetworkResult response) {
									// Results are ignored once the fragment is detached, so
									// getActivity is not used after that.
									if (isAdded()) {
										dismissProgressDialog();

										if (response.isSucces()) {

											Toast.makeText(
													getActivity(),
													R.string.delete_documents_success,
													Toast.LENGTH_LONG).show();
											update();

										} else {
											dismissProgressDialog();
											Toast.makeText(getActivity(),
													response.getErrorMessage(),
													Toast.LENGTH_LONG).show();
										}
									}
								}

							});

		} else if (getActivity() != null) {
			Toast.makeText(getActivity(),
					R.string.delete_documents_empty_list_error,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the unselect icon while any row is checked and the select icon otherwise, matching the
	 * toggle behaviour of that button.
	 */
	public void updateActionBar() {
		ImageView pasteImage = (ImageView) mBotomActionBar
				.findViewById(R.id.unselectionImage);

		if (mSwipeListView.getCheckedItemCount() > 0) {
			pasteImage.setImageResource(R.drawable.unselect_action);
		} else {
			pasteImage.setImageResource(R.drawable.select_action);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is the row position string written in getView, so parsing it gives the list
		// position to check.
		String position = (String) buttonView.getTag();
		int pos = Integer.parseInt(position);
		mSwipeListView.setItemChecked(pos, isChecked);
		updateActionBar();
	}

	/**
	 * Keeps the full fetched list in objects and the visible rows in filteredObjects; getCount,
	 * getItem and getView all read filteredObjects.
	 */
	public class DocumentsSwipeListAdapter extends ArrayAdapter<SearchDocument> {

		private Context context;
		private int resource;
		private List<SearchDocument> filteredObjects;
		private List<SearchDocument> objects;
		private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

		/**
		 * Both references point to the same list until a filter publishes a new one.
		 */
		public void setObjects(List<SearchDocument> objects) {
			this.objects = objects;
			this.filteredObjects = objects;
			this.notifyDataSetChanged();
		}

		/**
		 * Sorts the visible list in place; before any filter runs it is the same list as objects,
		 * so the full list is reordered too. A true direction keeps the comparator's order.
		 */
		public void sortData(Comparator<SearchDocument> comparator,
				boolean direction) {
			if (filteredObjects != null) {
				Collections.sort(filteredObjects, (!direction) ? Collections
						.reverseOrder(comparator) : comparator);
				this.notifyDataSetChanged();
			}
		}

		public void setOnCheckedChangeListener(
				CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
			this.onCheckedChangeListener = onCheckedChangeListener;
		}

		public DocumentsSwipeListAdapter(Context context, int resource,
				List<SearchDocument> objects) {
			super(context, resource, objects);
			filteredObjects = objects;
			this.objects = objects;
			this.context = context;
			this.resource = resource;
		}

		/**
		 * Filters the documents by provider id; the constraint "0" keeps all
		 * documents.
		 */
		@Override
		public Filter getFilter() {
			// A new Filter is built on each call; filtering reads objects, so it always starts
			// from the full list, not from the last filtered one.
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults oReturn = new FilterResults();
					ArrayList<SearchDocument> results = new ArrayList<SearchDocument>();
					if (constraint != null) {
						// A constraint that is not a number leaves -1, which matches neither
						// branch and yields an empty list, as does any negative id.
						int id = -1;
						try {
							id = Integer.parseInt(constraint.toString());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
						if (objects != null && objects.size() > 0) {
							if (id > 0) {
								for (SearchDocument g : objects) {

									if (g.getUniqueProviderId() == id) {
										results.add(g);
									}
								}
							} else if (id == 0) {
								results.addAll(objects);
							}
						}
						// A null constraint leaves values null, so publishResults sets
						// filteredObjects to null and getCount returns 0.
						oReturn.values = results;
					}
					return oReturn;
				}

				@Override
				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence constraint,
						FilterResults results) {

					filteredObjects = (List<SearchDocument>) results.values;
					// Checked positions belong to the rows shown before.
					mSwipeListView.clearChoices();
					notifyDataSetChanged();
					// The icon is refreshed because clearChoices has just emptied the selection.
					updateActionBar();
				}
			};
		}

		@Override
		public int getCount() {
			if (filteredObjects != null) {
				return filteredObjects.size();
			} else {
				return 0;
			}

		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;

			// Assumes this adapter is only attached to a SwipeListView, since the row's checked
			// state is read from it.
			SwipeListView swipeListView = (SwipeListView) parent;

			if (row == null) {
				// The context must be an Activity for this cast to succeed.
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(resource, parent, false);
			}

			SearchDocument document = filteredObjects.get(position);

			TextView docName = (TextView) citrix.android.view.View
					.findViewById(row, R.id.documentItemName);
			TextView documenSize = (TextView) citrix.android.view.View
					.findViewById(row, R.id.documentItemSize);
			TextView docDate = (TextView) citrix.android.view.View
					.findViewById(row, R.id.documentItemDate);
			TextView docFolder = (TextView) citrix.android.view.View
					.findViewById(row, R.id.folderPath);
			ImageView docImage = (ImageView) citrix.android.view.View
					.findViewById(row, R.id.documentItemImage);

			TextView providerName = (TextView) citrix.android.view.View
					.findViewById(row, R.id.providerName);
			providerName.setText(document.getAccount());
			
			ImageView providerIco = (ImageView) citrix.android.view.View
					.findViewById(row, R.id.providerImage);
			// Provider colour and icon are both looked up by the document's provider id.
			providerIco.setBackgroundDrawable(getResources().getDrawable(Provider.getColorId(document.getUniqueProviderId())));
			providerIco.setImageResource(Provider.getIcoId(document.getUniqueProviderId()));

			// getting element id so we can bind it wih oncheckedlistener_
			CheckBox checkBox = (CheckBox) citrix.android.view.View
					.findViewById(row, R.id.documentChecked);
			// The tag is set before the listener and setChecked, so the callback that setChecked
			// can fire on a recycled row reports this row's position.
			checkBox.setTag(String.valueOf(position));
			checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
			// The list view's checked positions are the source of truth, and the checkbox only
			// reflects them.
			checkBox.setChecked(swipeListView.isItemChecked(position));
			
			docImage.setImageResource(document.getIconId());
			docName.setText(document.getName());
			docDate.setText(document.getDateString());
			documenSize.setText(document.getStringSize());
			docFolder.setText(document.getFolder());

			// set the position as tag on each element so we can bind with onclick
			ImageView documentDelete = (ImageView) citrix.android.view.View
					.findViewById(row, R.id.documentDelete);
			documentDelete.setTag(String.valueOf(position));
			documentDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The position comes from the tag, and getItem reads filteredObjects at click
					// time.
					String position = (String) v.getTag();
					int pos = Integer.parseInt(position);

					ArrayList<Document> doc = new ArrayList<Document>();

					doc.add(getItem(pos));

					deleteDocuments(doc);

				}
			});

			ImageView documentCopy = (ImageView) citrix.android.view.View
					.findViewById(row, R.id.documentCopy);
			documentCopy.setTag(String.valueOf(position));
			documentCopy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String position = (String) v.getTag();
					int pos = Integer.parseInt(position);

					ArrayList<Document> doc = new ArrayList<Document>();

					doc.add(getItem(pos));

					copyDocuments(doc);
				}
			});

			ImageView documentFavorite = (ImageView) citrix.android.view.View
					.findViewById(row, R.id.documentFavorite);
			documentFavorite.setTag(String.valueOf(position));
			documentFavorite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String position = (String) v.getTag();
					int pos = Integer.parseInt(position);

					ArrayList<Document> doc = new ArrayList<Document>();

					doc.add(getItem(pos));

					addToFavorites(doc);
				}
			});

			ImageView documentShare = (ImageView) citrix.android.view.View
					.findViewById(row, R.id.documentShare);
			documentShare.setTag(String.valueOf(position));
			documentShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String position = (String) v.getTag();
					int pos = Integer.parseInt(position);

					ArrayList<Document> doc = new ArrayList<Document>();

					doc.add(getItem(pos));

					// Behaves like shareDocuments for a single document, but skips the call when
					// no host listener is attached.
					if (tmpSwipeDocumentsListListner != null) {
						tmpSwipeDocumentsListListner.shareDocuments(doc, false);
					}

				}
			});
			return row;
		}

		/**
		 * Indexes the visible list, so positions from the list view map to filtered rows.
		 */
		@Override
		public SearchDocument getItem(int position) {
			return filteredObjects.get(position);
		}

	}

	/**
	 * Collects one Provider per distinct provider id among the adapter's rows, keeping the account
	 * name of the first row seen. For rows with provider ids 3, 5, 3 the list becomes [3, 5]. The
	 * check scans the list for every row, so the cost grows with rows times providers.
	 */
	private void setDataToSpinner() {

		currentDocsProviders.clear();

		for (int i = 0; i < documentsSwipeListAdapter.getCount(); i++) {

			Provider provider = new Provider();
			provider.setUniqueProviderId(documentsSwipeListAdapter.getItem(i)
					.getUniqueProviderId());
			provider.setName(documentsSwipeListAdapter.getItem(i).getAccount());

			if (currentDocsProviders.size() != 0) {

				boolean isConsists = false;

				for (Provider prov : currentDocsProviders) {
					if (prov.getUniqueProviderId() == provider
							.getUniqueProviderId()) {
						isConsists = true;
						break;
					}
				}

				if (!isConsists) {
					currentDocsProviders.add(provider);
				}

			} else {
				currentDocsProviders.add(provider);
			}

		}
		if (currentDocsProviders == null) {
			currentDocsProviders = new ArrayList<Provider>();
		}
		spinnerFilterAdapter.setObjects(currentDocsProviders);
	}
	
	/**
	 * Adds a synthetic first entry, "All items", in front of the provider list, so positions are
	 * shifted by one against objects.
	 */
	public static class SpinnerFilterAdapter extends ArrayAdapter<Provider> {
		private Context context;
		private ArrayList<Provider> objects;
		private Spinner parent;

		public void setParent(Spinner parent) {
			this.parent = parent;
		}

		/**
		 * Replaces only this adapter's reference; the ArrayAdapter base keeps the list given to
		 * the constructor.
		 */
		public void setObjects(ArrayList<Provider> objects) {
			this.objects = objects;
			this.notifyDataSetChanged();
		}

		public SpinnerFilterAdapter(Context context, int resource,
				ArrayList<Provider> objects) {
			super(context, resource, objects);
			this.objects = objects;
			this.context = context;
		}

		@Override
		public int getCount() {

			// One more than the provider count, counting the "All items" entry. Two providers give
			// a count of 3.
			int size = 0;
			if (this.objects != null) {
				size = this.objects.size();
			}

			return size + 1;
		}

		@Override
		public long getItemId(int position) {

			// Position 0 maps to id 0 ("All items"); position n maps to the provider id at
			// objects[n - 1]. With providers [3, 5], position 2 returns 5.
			long id = 0;
			if (position != 0) {
				id = this.objects.get(position - 1).getUniqueProviderId();
			}

			return id;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			View mySpinner = convertView;
			if (mySpinner == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();

				mySpinner = inflater.inflate(
						R.layout.documents_filter_spinner_item, parent, false);
			}

			// our control between text and image and checkbox

			TextView label = (TextView) citrix.android.view.View.findViewById(
					mySpinner, R.id.spinnerItemText);

			ImageView providerIco = (ImageView) citrix.android.view.View
					.findViewById(mySpinner, R.id.providerImage);

			ToggleButton spinnerItemCheckBox = (ToggleButton) citrix.android.view.View
					.findViewById(mySpinner, R.id.spinnerItemCheckBox);

			// Provider rows take their colour and icon from the provider id, and the first row
			// uses the fixed all-items drawables.
			if (position != 0) {
				label.setText(objects.get(position - 1).getName());
				providerIco.setBackgroundDrawable(citrix.android.content.Context
						.getResources(context).getDrawable(
								Provider.getColorId(objects.get(position - 1)
										.getUniqueProviderId())));
				providerIco.setImageResource(Provider.getIcoId(objects.get(
						position - 1).getUniqueProviderId()));
				providerIco.setVisibility(View.VISIBLE);
			} else {

				providerIco.setImageDrawable(citrix.android.content.Context
						.getResources(context).getDrawable(R.drawable.all));
				providerIco.setBackgroundDrawable(citrix.android.content.Context
						.getResources(context).getDrawable(R.drawable.all_selector));

				label.setText("All items");
			}

			// The toggle is on for every row while "All items" is selected, and otherwise only on
			// the selected row. With selection 2, only row 2 shows as checked.
			int selected = this.parent.getSelectedItemPosition();
			spinnerItemCheckBox.setChecked(selected == 0 || selected == position);
			return mySpinner;
		}

		/**
		 * Draws the closed spinner from the provider's own icon and colour ids, not the lookups by
		 * provider id that the dropdown uses.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mySpinner = convertView;
			if (mySpinner == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();

				mySpinner = inflater.inflate(R.layout.documents_filter_spinner,
						parent, false);
			}

			ImageView imageView = (ImageView) citrix.android.view.View
					.findViewById(mySpinner, R.id.providerImage);

			if (position != 0) {
				imageView.setImageDrawable(citrix.android.content.Context
						.getResources(context)
						.getDrawable(objects.get(position - 1).getIcoId()));
				imageView.setBackgroundDrawable(citrix.android.content.Context
						.getResources(context)
						.getDrawable(objects.get(position - 1).getColorId()));
			} else {
				imageView.setImageDrawable(citrix.android.content.Context
						.getResources(context).getDrawable(R.drawable.all));
				imageView.setBackgroundDrawable(citrix.android.content.Context
						.getResources(context).getDrawable(R.drawable.all_selector));
			}

			TextView label = (TextView) citrix.android.view.View.findViewById(
					mySpinner, R.id.spinnerItemText);

			if (position != 0)
				label.setText(objects.get(position - 1).getName());
			else {
				label.setText("All items");
			}

			return mySpinner;
		}

	}
}
