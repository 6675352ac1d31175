/*
 * Plain stand-in for Google Play services' map fragment: getMap() gives the GoogleMap stand-in,
 * and the fragment shows a plain placeholder where the map would be drawn.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public GoogleMap getMap() {
        // The map exists before any view here, whereas Play services' getMap() gives null until
        // the map is ready.
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView placeholder = new TextView(inflater.getContext());
        placeholder.setBackgroundColor(Color.rgb(200, 225, 190));
        placeholder.setTextColor(Color.rgb(40, 60, 40));
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setText("Carte");
        return placeholder;
    }
}
