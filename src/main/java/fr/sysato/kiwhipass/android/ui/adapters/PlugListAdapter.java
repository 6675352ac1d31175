/*
 * Adapter over a caller-owned plug list, read live on every call, so changes show after
 * notifyDataSetChanged; rows are recycled and refilled each time.
 */
package fr.sysato.kiwhipass.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.model.Plug;

import java.util.List;

/**
 * One row per plug of a station: its power type, its price and whether it is free.
 */
public class PlugListAdapter extends BaseAdapter {

    private final List<Plug> plugs;
    private final LayoutInflater inflater;

    public PlugListAdapter(List<Plug> plugs, Context context) {
        this.plugs = plugs;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return plugs.size();
    }

    @Override
    public Object getItem(int pos) {
        return plugs.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position serves as the id, so ids are not stable when the list changes.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given; a reused row keeps its views and gets all
        // three texts rewritten below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.plug_list_item, parent, false);
        }
        // The price uses Double.toString, e.g. 2.5 gives "2.5 €" and 3 gives "3.0 €"; a null state
        // sets the third text to empty so a reused row shows nothing old.
        Plug plug = plugs.get(pos);
        ((TextView) convertView.findViewById(R.id.textViewPowerType)).setText(plug.getPowerType());
        ((TextView) convertView.findViewById(R.id.textViewPrice)).setText(Double.toString(plug.getPowerTypePrice()) + " \u20ac");
        ((TextView) convertView.findViewById(R.id.textViewState)).setText(plug.getState() == null ? "" : plug.getState().getValue());
        return convertView;
    }
}
