/*
 * Plain stand-in for Google Play services' location: the last location comes from the platform's
 * LocationManager (GPS, then network), or is null when it has none.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

    public static final Api<Void> API = new Api<Void>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static final class FusedLocationProviderApi {

        public Location getLastLocation(GoogleApiClient client) {
            // An unconnected client gives null here, where Play services throws
            // IllegalStateException.
            if (!client.isConnected()) {
                return null;
            }
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            try {
                Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (SecurityException | IllegalArgumentException e) {
                return null;
            }
        }
    }
}
