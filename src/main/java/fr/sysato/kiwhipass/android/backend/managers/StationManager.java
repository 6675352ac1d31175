/*
 * Singleton holding station search parameters, the last station list, a selected station and a
 * last token. It also starts NearStationsTask with a non-cancelable progress dialog.
 * getStationSearchParams builds defaults lazily: the POSITION option and RADIUS as the distance.
 * Everything else here is plain storage filled through the setters.
 */
package fr.sysato.kiwhipass.android.backend.managers;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.StationSearchParams;
import fr.sysato.kiwhipass.android.backend.enums.SearchStationOptions;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.model.Station;
import fr.sysato.kiwhipass.android.backend.tasks.NearStationsTask;
import fr.sysato.kiwhipass.android.ui.listeners.NearStationsListener;

import java.util.List;

public class StationManager {

	private static StationManager stationManager = new StationManager();
	private StationSearchParams stationSearchParams;
	private List<Station> stations = null;
	private Station station;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private String lastToken = null;
	/**
	 * Default distance, a string because setDistance receives it as one here.
	 */
	public static final String RADIUS = "5000";

	public static StationManager getInstance() {
		return stationManager;
	}

	public void getNearStations(Context context,
			NearStationsListener nearStationsListener, Account account) {
		// With a null account no task starts and the listener is never called.
		if (account != null) {
			Log.i("LoggerDebug", "Account not null in getNearStations ");
			// The field is read directly, not through getStationSearchParams, so the parameters
			// must already exist (from that getter or the setter) before this runs.
			Log.i("LoggerDebug",
					"getNearStations distance : "
							+ stationSearchParams.getDistance());
			// create dialog
			ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getText(R.string.gettingStations));
			progressDialog.setCancelable(false);

			// create stations task
			NearStationsTask nearStationsTask = new NearStationsTask(
					progressDialog, nearStationsListener, account, context,
					stationSearchParams.getDistance());
			nearStationsTask.execute();
		}
	}

	public StationSearchParams getStationSearchParams() {
		// Defaults are built once; after setStationSearchParams(null) the next call builds them
		// again.
		if (stationSearchParams == null) {
			this.stationSearchParams = new StationSearchParams();
			this.stationSearchParams.setOption(SearchStationOptions.POSITION
					.getValue());
			this.stationSearchParams.setDistance(RADIUS);
		}
		return stationSearchParams;
	}

	/**
	 * Replaces the parameters whole; getNearStations uses the new distance on its next call.
	 */
	public void setStationSearchParams(StationSearchParams stationSearchParams) {
		this.stationSearchParams = stationSearchParams;
	}

	public List<Station> getStations() {
		return stations;
	}

	public void setStations(List<Station> stations) {
		this.stations = stations;
	}

	public Station getStation() {
		return station;
	}

	public void setStation(Station station) {
		this.station = station;
	}

	public String getLastToken() {
		return lastToken;
	}

	public void setLastToken(String lastToken) {
		this.lastToken = lastToken;
	}

}
