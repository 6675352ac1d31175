package fr.sysato.kiwhipass.android.ui.listeners;

import fr.sysato.kiwhipass.android.backend.model.Station;

import java.util.List;

/**
 * Nearby-stations callback: a station list on success, resource id on error.
 */
public interface NearStationsListener extends GenericUpdatedListener<List<Station>> {
}
