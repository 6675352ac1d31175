package fr.sysato.kiwhipass.android.ui.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.model.Station;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is a custom adapter used to overwrite the default info window of Google Maps.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * The tag to trace this class.
     */
    private static final String TAG = CustomInfoWindowAdapter.class.getSimpleName();

    /**
     * The inflater layout.
     */
    private LayoutInflater inflater = null;

    /**
     * The stations by their reference.
     */
    private Map<String, Station> stationDirectory;

    /**
     * Constructor
     * 
     * @param inflater The inflater used to inflate the default layout
     */
    public CustomInfoWindowAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here, and null from getInfoWindow, makes the map fall back to its default
        // window.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View popup = null;

        // Find the Station with the marker
        String key = marker.getSnippet();
        // The marker snippet carries the station reference used as the directory key.
        if (key != null) {
            // addStation must have run at least once before a marker with a snippet is shown,
            // since the map is only created there.
            Station station = stationDirectory.get(key);

            // If we find it
            if (station != null) {
                popup = inflater.inflate(R.layout.map_info_window, null);

                // Set the title of the popup
                TextView titleTV = (TextView) popup.findViewById(R.id.balloonStationTitleTextView);
                titleTV.setText(station.getName());
            }
        }

        return popup;
    }

    /**
     * Add a station to the directory.
     * 
     * @param station the station to add
     */
    public void addStation(Station station) {
        if (station != null) {
            if (stationDirectory == null) {
                stationDirectory = new HashMap<String, Station>();
            }

            // Add the station to the list
            String key = String.valueOf(station.getStationRef());
            Log.e("Key2", key);
            stationDirectory.put(key, station);
        } else {
            Log.w(TAG, "The station to add must not be null");
        }
    }

    /**
     * Method to retrieve the station from its reference.
     * 
     * @param reference The id of the station to retrieve
     * @return the Station which have the reference specified in the parameter
     */
    public Station getStation(String reference) {
        // Returns null both before any station was added and for an unknown reference.
        return stationDirectory == null ? null : stationDirectory.get(reference);
    }
}
