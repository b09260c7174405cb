/*
 * Binds a list of document accounts to list rows, each showing the account's display name, its
 * icon and a colored background behind the icon. setObjects swaps the whole list and tells the
 * attached view to redraw. getView inflates a row only when no recycled row is passed in, then
 * fills it from the account at that position.
 */
package core.primadesk.com.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import core.primadesk.com.R;
import core.primadesk.com.provider.DocumentAccount;
import core.primadesk.com.provider.Provider;

import java.util.List;

public class ProvidersListAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports zero, but getItem and getView index it without a check.
     */
    private List<DocumentAccount> objects;
    private Context context;
    private int resource;

    public void setObjects(List<DocumentAccount> objects) {
        this.objects = objects;
        notifyDataSetChanged();
    }

    public ProvidersListAdapter(Context context, int resource, List<DocumentAccount> providers) {

        this.objects = providers;
        this.context = context;
        this.resource = resource;

    }

    @Override
    public int getCount() {

        return objects != null ? objects.size() : 0;
    }

    @Override
    public DocumentAccount getItem(int i) {

        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            // The context must be an Activity, since its inflater is reached through a cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(resource, parent, false);

        }

        // Each DocumentAccount is used here as a Provider, the type that supplies the name, icon
        // and color resource ids.
        Provider provider = objects.get(position);

        TextView textViewTitle = (TextView) citrix.android.view.View.findViewById(v, R.id.providerName);
        ImageView imageViewIco = (ImageView) citrix.android.view.View.findViewById(v, R.id.providerImage);
        textViewTitle.setText(provider.getDisplayName());
        imageViewIco.setImageResource(provider.getIcoId());
        View backView = citrix.android.view.View.findViewById(v, R.id.providerImageBackground);
        // The color id is resolved as a drawable and set as the background of the view behind the
        // icon.
        backView.setBackgroundDrawable(citrix.android.content.Context.getResources(context).getDrawable(provider.getColorId()));

        return v;
    }

}
