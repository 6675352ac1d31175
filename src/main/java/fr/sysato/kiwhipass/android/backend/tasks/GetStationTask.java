/*
 * Produces a Station for a station reference on a background thread after a three-second pause. It
 * fills in a fixed address, city, name, open status and postal code, and takes the id from the
 * reference's hashCode. The result goes to the listener on the UI thread; with no listener, only
 * an error is logged.
 */
package fr.sysato.kiwhipass.android.backend.tasks;

import android.os.AsyncTask;
import android.util.Log;

import fr.sysato.kiwhipass.android.backend.enums.StationStatus;
import fr.sysato.kiwhipass.android.backend.model.Station;
import fr.sysato.kiwhipass.android.ui.listeners.StationDetailsListener;

public class GetStationTask extends AsyncTask<String, Void, Station> {

	private static final String TAG = GetStationTask.class.getSimpleName();

	private StationDetailsListener listener;
	private String stationRef;

	public GetStationTask(final String stationRef, StationDetailsListener listener) {
		this.stationRef = stationRef;
		this.listener = listener;
	}

	@Override
	protected Station doInBackground(String... urls) {
		// Stub: waits, then returns fixed station data
		try {
			// An interrupt cuts the pause short. The stack trace is printed and the station is
			// still built.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Station returnedStation = new Station();
		// The id is the Java String hash, for example "A" gives 65. Equal references give equal
		// ids, but different references can collide. stationRef must be non-null.
		returnedStation.setId(this.stationRef.hashCode());
		returnedStation.setAddress("125 avenue du général Foch");
		returnedStation.setCity("Famnouvx");
		returnedStation.setName("Poste de garde");
		returnedStation.setStatus(StationStatus.OUVERTE);
		returnedStation.setPostalCode("59875");

		return returnedStation;
	}

	@Override
	protected void onPostExecute(Station result) {
		if (listener != null) {
			listener.onStationDetailsReceived(result);
		} else {
			Log.e(TAG, "Error while retreiving the station.");
		}
	}

}
