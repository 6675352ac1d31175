/*
 * Lists stations in a ListView and serves as the drag-and-drop remove and drop callbacks. Each row
 * shows "pos. name - city postalcode". After a removal or a move the list is changed in place, and
 * every station is renumbered from its new index and saved through DBAdapter, so the stored order
 * follows the screen.
 */
package fr.sysato.kiwhipass.android.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.DBAdapter;
import fr.sysato.kiwhipass.android.backend.model.Station;
import fr.sysato.kiwhipass.android.ui.dragdrop.DropListener;
import fr.sysato.kiwhipass.android.ui.dragdrop.RemoveListener;

import java.util.List;

public class StationAdapter extends BaseAdapter implements RemoveListener, DropListener {

    private final Context mContext;
    private List<Station> mListStations;
    private LayoutInflater mInflater;

    private Typeface tfCenturyGothic;

    public StationAdapter(Context context, List<Station> listStations) {

        mListStations = listStations;
        mContext = context;
        mInflater = LayoutInflater.from(context);

        tfCenturyGothic = Typeface.createFromAsset(context.getAssets(), "gothic.ttf");

    }

    @Override
    public int getCount() {
        return mListStations.size();
    }

    @Override
    public Object getItem(int pos) {
        return mListStations.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so ids shift when stations are moved or removed.
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Passing parent with false applies the parent's layout params while leaving the
            // ListView to attach the row.
            convertView = mInflater.inflate(R.layout.map_view_station_listview, parent, false);
            holder = new ViewHolder();

            holder.tvStation = (TextView) convertView.findViewById(R.id.textViewStation);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast UI access
            holder = (ViewHolder) convertView.getTag();
        }

        // Example: pos 3, name "Gare", city "Lyon", postal code 69000 gives "3. Gare - Lyon
        // 69000".
        String stationTitle = mListStations.get(pos).getPos() + ". "
                + mListStations.get(pos).getName() + " - " + mListStations.get(pos).getCity() + " "
                + mListStations.get(pos).getPostalCode();
        holder.tvStation.setText(stationTitle);
        holder.tvStation.setTypeface(tfCenturyGothic);

        return convertView;
    }

    @Override
    public void onRemove(int which) {
        // Out-of-range indexes are ignored, so neither the list nor the database changes.
        if (which < 0 || which >= mListStations.size())
            return;

        mListStations.remove(which);
        updatePosition();
    }

    @Override
    public void onDrop(int from, int to) {
        Station temp = mListStations.get(from);
        mListStations.remove(from);
        // The target index is applied to the list after removal: [A,B,C] dropped from 0 to 2
        // becomes [B,C] and then [B,C,A].
        mListStations.add(to, temp);
        updatePosition();
    }

    /**
     * Each station gets its index plus one and is saved, even when its position did not change:
     * [B,C,A] stores positions 1, 2 and 3.
     */
    private void updatePosition() {
        DBAdapter db = new DBAdapter(mContext);
        for (Station station : mListStations) {
            int newPos = mListStations.indexOf(station);
            newPos++;
            station.setPos(newPos);
            db.updateStation(station);
        }
    }

    private class ViewHolder {
        TextView tvStation;
    }

}
