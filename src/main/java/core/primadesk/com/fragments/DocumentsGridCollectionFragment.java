/*
 * Shows documents in a two-column grid with a checkbox in each cell and supports filtering by
 * name, sorting and multi-selection for the collection fragment contract. The inner adapter keeps
 * two lists of ListItemForDoc. selectedlist holds every document with its check state, and
 * filteredlist holds what the grid shows, in display order. Grid positions index filteredlist,
 * while check state is read from and written to selectedlist by matching documents with
 * Document.isEquel. Listener and filter calls made before the view exists are stored and replayed
 * in onCreateView.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.primadesk.com.R;
import core.primadesk.com.fragments.customClasses.ListItemForDoc;
import core.primadesk.com.models.Document;
import core.primadesk.com.provider.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DocumentsGridCollectionFragment extends DocumentsCollectionFragment<Document> {

	private GridView mGridView;
	private DocumentsGridAdapter documentsGridAdapter;
	/**
	 * This is the list handed to ArrayAdapter; setObjects refills it in place, so it stays the
	 * same object the adapter was built with.
	 */
	private ArrayList<Document> myDocuments = new ArrayList<>();
	/**
	 * tmpOnCheckedChangeListener, tmpFilter and tmpFilterListener hold settings made before
	 * onCreateView, so they can be applied once the adapter exists.
	 */
	private CompoundButton.OnCheckedChangeListener tmpOnCheckedChangeListener;
	private String tmpFilter;
	private Filter.FilterListener tmpFilterListener;
	private AdapterView.OnItemClickListener documentClickListner;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.documents_grid_fragment, container, false);
		mGridView = (GridView) citrix.android.view.View.findViewById(v, R.id.documentsGrid);
		mGridView.setNumColumns(2);
		// myDocuments may already hold documents if setObjects ran before the view was created;
		// the adapter starts all of them unchecked.
		documentsGridAdapter = new DocumentsGridAdapter(getActivity(), R.layout.document_grid_item, myDocuments);
		if (tmpOnCheckedChangeListener != null)
		{
			documentsGridAdapter.setOnCheckedChangeListener(tmpOnCheckedChangeListener);
		}
		mGridView.setAdapter(documentsGridAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (documentClickListner != null)
					documentClickListner.onItemClick(mGridView, null, position, documentsGridAdapter.getItemId(position));
			}
		});
		if (tmpFilter != null) {
			// Reapplies the last filter so a recreated view shows the same subset.
			filterDocuments(tmpFilter, tmpFilterListener);
		}
		return v;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener)
	{
		if(documentsGridAdapter != null)
		{
			documentsGridAdapter.setOnCheckedChangeListener(onCheckedChangeListener);
		}
		// The listener is also kept on the fragment so that an adapter created later in
		// onCreateView receives it.
		tmpOnCheckedChangeListener = onCheckedChangeListener;
	}

	public void setDocumentClickListner(AdapterView.OnItemClickListener documentClickListner) {
		this.documentClickListner = documentClickListner;
	}

	@Override
	public void filterDocuments(String filter, Filter.FilterListener listener)
	{
		if (documentsGridAdapter != null) {
			// Filter runs asynchronously, so the listener is told about the result later, not
			// before this method returns.
			documentsGridAdapter.getFilter().filter(filter, listener);
		}
		// The filter is stored even when it was applied, so a recreated view can replay it.
		tmpFilter = filter;
		tmpFilterListener = listener;
	}

	@Override
	public int getItemsCount() {
		return documentsGridAdapter.getCount();
	}

	@Override
	public int getCheckedItemCount() {
		int count = 0;
		if (mGridView != null)
		{
			// Counts from selectedlist, so checked documents that the current filter hides are
			// still counted.
			ArrayList<ListItemForDoc> list = documentsGridAdapter.getSelectedlist();
			if (list != null)
			{
				int size = list.size();
				if (size > 0)
				{
					for (int i = 0; i < size; i++)
					{
						if (list.get(i).isChecked())
							count++;
					}
				}
			}
		}
		return count;
	}

	@Override
	public void setItemChecked(int position, boolean bool) {
		documentsGridAdapter.setCheckedItem(position, bool);
	}

	@Override
	public SparseBooleanArray getCheckedItemPositions() {
		// The grid has no choice mode; the check state lives in the adapter.
		SparseBooleanArray checked = new SparseBooleanArray();
		for (int i = 0; i < documentsGridAdapter.getCount(); i++)
			checked.put(i, documentsGridAdapter.isCheckCurrentElement(documentsGridAdapter.getItem(i), documentsGridAdapter.getSelectedlist()));
		return checked;
	}

	@Override
	public Document getItem(int position) {
		return documentsGridAdapter.getItem(position);
	}

	@Override
	public void sortData(Comparator<Document> comparator, boolean direction) {
		if (documentsGridAdapter != null)
		{
			documentsGridAdapter.sortData(comparator, direction);
		}
	}

	@Override
	public void setObjects(List<Document> objects) {
		myDocuments.clear();
		// The elements are copied into myDocuments instead of keeping the caller's list.
		myDocuments.addAll(objects);
		if (documentsGridAdapter != null)
		{
			// Rebuilding the adapter's lists resets every document to unchecked.
			documentsGridAdapter.setObjects(myDocuments);
			for (int i = 0; i < mGridView.getAdapter().getCount(); i++)
				mGridView.setItemChecked(i, false);
		}
	}

	@Override
	public ArrayList<Document> getSelectedItems() {
		ArrayList<Document> documents = new ArrayList<>();
		if (documentsGridAdapter != null)
		{
				// The result follows selectedlist order and includes checked documents that the
				// current filter hides.
				ArrayList<ListItemForDoc> selected = documentsGridAdapter.getSelectedlist();

				for (int i=0;i<selected.size();i++)
				{
					ListItemForDoc currentListItemForDoc = selected.get(i);
					if (currentListItemForDoc.isChecked())
					{
						documents.add(currentListItemForDoc.getDocument());
					}

				}
		}
		return documents;
	}

	@Override
	public void selectAllItems(boolean isSelected) {
		if (documentsGridAdapter != null)
			documentsGridAdapter.selectAll(isSelected);
	}

	/**
	 * Wraps the documents with check flags. It overrides getItem, getCount and getFilter so the
	 * grid reads filteredlist instead of ArrayAdapter's own list.
	 */
	public class  DocumentsGridAdapter extends ArrayAdapter<Document> {

		private Context context;
		private int resource;
		private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

		/**
		 * Holds every document with its check flag; it is the master for check state and the
		 * source that filtering reads.
		 */
		private ArrayList<ListItemForDoc> selectedlist = new ArrayList<>();
		/**
		 * Holds the visible subset in display order; positions passed to getItem, getView and
		 * setCheckedItem index this list.
		 */
		private ArrayList<ListItemForDoc> filteredlist = new ArrayList<>();


		public DocumentsGridAdapter(Context context, int resource, List<Document> objects) {
			super(context, resource, objects);
			for(Document doc : objects)
			{
				selectedlist.add(new ListItemForDoc(doc, Boolean.valueOf(false)));
			}
			// The clone is shallow, so at first both lists share the same ListItemForDoc objects;
			// sorting and filtering later build new ones.
			filteredlist = (ArrayList<ListItemForDoc>) selectedlist.clone();
			this.context = context;
			this.resource = resource;
		}

		public void setOnCheckedChangeListener(
				CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
			this.onCheckedChangeListener = onCheckedChangeListener;
		}

		public ArrayList<ListItemForDoc> getSelectedlist()
		{
			return selectedlist;
		}

		public ArrayList<ListItemForDoc> getFilteredlist()
		{
			return filteredlist;
		}

		public void setObjects(List<Document> objects)
		{
			selectedlist.clear();
			filteredlist.clear();
			for(Document doc : objects)
			{
				selectedlist.add(new ListItemForDoc(doc, Boolean.valueOf(false)));
			}
			filteredlist = (ArrayList<ListItemForDoc>) selectedlist.clone();
			notifyDataSetChanged();
		}

		public ArrayList<Document> getDocs(ArrayList<ListItemForDoc> docs)
		{
			ArrayList<Document> currentdocs = new ArrayList<>();
			for (int i=0;i<docs.size();i++)
			{
				currentdocs.add(docs.get(i).getDocument());
			}
			return currentdocs;
		}

		/**
		 * Scans all of docs without stopping and reads the flag from selectedlist at the index
		 * where docs matches. This gives the matched entry's own flag when docs is selectedlist.
		 * With duplicate documents, the last match wins.
		 */
		public boolean isCheckCurrentElement(Document doc, ArrayList<ListItemForDoc> docs)
		{
			boolean isChecked = false;
			for(int i = 0;i<docs.size(); i++)
			{
				if(Document.isEquel(docs.get(i).getDocument(), doc))
				{
					isChecked = selectedlist.get(i).isChecked();
				}
			}
			return isChecked;
		}

		/**
		 * Sorts only the visible documents, using the comparator when direction is true and its
		 * reverse otherwise. It then rebuilds filteredlist with fresh items whose flags come from
		 * selectedlist. For example, names B, A sorted ascending become A, B, and each keeps its
		 * check state.
		 */
		public void sortData(Comparator<Document> comparator, boolean direction)
		{
			ArrayList<Document > docs = getDocs(filteredlist);

			if(docs != null) {
				Collections.sort(docs, direction ? comparator : Collections.reverseOrder(comparator));
				filteredlist.clear();
				for (int i = 0; i < docs.size(); i++) {
					filteredlist.add(new ListItemForDoc(docs.get(i), Boolean.valueOf(isCheckCurrentElement(docs.get(i), selectedlist))));
				}
				notifyDataSetChanged();

			}
		}

		@Override
		public Document getItem(int position) {
			super.getItem(position);
			// The result of the super call is discarded; the document comes from filteredlist.
			return filteredlist.get(position).getDocument();
		}

		@Override
		public long getItemId(int position) {
			super.getItemId(position);
			return (long) position;
		}

		public void setCheckedItem(int position, boolean checked) {
			// Maps a visible position to its document, then sets the flag on every matching entry
			// in selectedlist. No redraw is requested here. Nothing happens when either list is
			// empty.
			if(selectedlist.size()>0 && filteredlist.size()>0) {
				ListItemForDoc selected = filteredlist.get(position);
				for(ListItemForDoc l : selectedlist )
				{
					if(Document.isEquel(l.getDocument(),selected.getDocument()))
					{
						l.setChecked(checked);
					}
				}
			}
		}

		@Override
		public Filter getFilter() {
			// Each call builds a new Filter bound to the current lists.
			Filter filter = new Filter() {
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {

					filteredlist.clear();
					// Replaces filteredlist with the result list rather than filling the old one.
					filteredlist = (ArrayList<ListItemForDoc>) results.values;
					notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults oReturn = new FilterResults();
					ArrayList<ListItemForDoc> results = new ArrayList<>();
					// A null constraint restores the full list. Otherwise the filter keeps names
					// containing the text, ignoring case in the default locale. For example, "rep"
					// matches "Q3 Report.pdf", and an empty string matches everything.
					if (constraint != null) {
						List<Document> objects = new ArrayList<>();
						for(ListItemForDoc doc : selectedlist )
						{
							objects.add(doc.getDocument());
						}
						if (objects != null && objects.size() > 0) {
							for (Document g : objects) {
								if (g.getName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault())))
									results.add(new ListItemForDoc(g, Boolean.valueOf(isCheckCurrentElement(g, selectedlist))));
							}
						}
						oReturn.values = results;
					} else {
						oReturn.values = new ArrayList<>(selectedlist);
					}
					return oReturn;
				}
			};
			return filter;
		}

		@Override
		public int getCount() {
			// The grid's item count is the size of the visible list, not of ArrayAdapter's own
			// list.
			return getDocs(filteredlist) != null ? getDocs(filteredlist).size() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			if (row == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(resource, parent, false);
			}

			Document document = filteredlist.get(position).getDocument();

			TextView docName = (TextView) citrix.android.view.View.findViewById(row, R.id.documentItemName);
			TextView docDate = (TextView) citrix.android.view.View.findViewById(row, R.id.documentItemDate);
			ImageView docImage = (ImageView) citrix.android.view.View.findViewById(row, R.id.documentItemImage);
			CheckBox checkBox = (CheckBox) citrix.android.view.View.findViewById(row, R.id.documentChecked);
			// The tag holds the position as a string so a shared listener can tell which cell
			// changed.
			checkBox.setTag(String.valueOf(position));
			// The listener is attached before setChecked, so restoring the state of a recycled
			// cell can fire it during binding.
			checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
			checkBox.setChecked(isCheckCurrentElement(document, selectedlist));
			docImage.setImageResource(document.getIconId());
			docName.setText(document.getName());
			docDate.setText(document.getDateString());

			// Documents from the aggregated provider show the originating provider's icon
			if (document.getUniqueProviderId() == 166) {
				citrix.android.view.View.findViewById(row, R.id.containerForIconProvider).setVisibility(View.VISIBLE);
				TextView providerName = (TextView) citrix.android.view.View.findViewById(row, R.id.providerName);
				providerName.setText(document.getAccount());
				ImageView providerIco = (ImageView) citrix.android.view.View.findViewById(row, R.id.providerImage);
				// The background colour and the icon are both chosen from the document's parent id
				// through Provider.
				providerIco.setBackgroundDrawable(getResources().getDrawable(Provider.getColorId(document.getmParentId())));
				providerIco.setImageResource(Provider.getIcoId(document.getmParentId()));
			} else {
				LinearLayout providerIco = (LinearLayout) citrix.android.view.View.findViewById(row, R.id.containerForIconProvider);
				// The provider container is hidden explicitly because a recycled row may have had
				// it shown.
				providerIco.setVisibility(View.GONE);
			}

			return row;
		}

		public void selectAll(boolean isSelected)
		{
			// Sets the flags in selectedlist, including hidden documents; cells are redrawn from
			// selectedlist, so the visible boxes follow.
			for(ListItemForDoc doc : selectedlist )
			{
				doc.setChecked(isSelected);
			}
			notifyDataSetChanged();
		}
	}

}
