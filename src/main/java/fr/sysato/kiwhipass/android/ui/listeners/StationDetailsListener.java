package fr.sysato.kiwhipass.android.ui.listeners;

import fr.sysato.kiwhipass.android.backend.model.Station;

/**
 * Station callback adding onStationDetailsReceived beside the inherited success and error methods.
 */
public interface StationDetailsListener extends GenericUpdatedListener<Station> {

    public void onStationDetailsReceived(Station station);

}
