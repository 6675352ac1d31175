/*
 * Fetches nearby stations from the SOAP web service, using the search distance given to the
 * constructor. doInBackground writes that distance into the StationSearchParams held by
 * StationManager, sends the account and those params, and turns each indexed entry of a success
 * reply into a Station. The resulting list and the account are stored in StationManager and
 * AccountManager whatever the outcome. onPostExecute uses the code kept in a field to pick the
 * listener callback and the toast. The class also implements StationDetailsListener, whose
 * onSuccess appends the manager's current station to the same list.
 */
package fr.sysato.kiwhipass.android.backend.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.StationSearchParams;
import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.managers.StationManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.model.Station;
import fr.sysato.kiwhipass.android.ui.listeners.NearStationsListener;
import fr.sysato.kiwhipass.android.ui.listeners.StationDetailsListener;
import fr.sysato.kiwhipass.android.utils.HttpUtils;
import fr.sysato.kiwhipass.android.utils.ServerSideReturnCodes;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class makes an HTTP call and waits for the result
 */
public class NearStationsTask extends AsyncTask<String, Void, List<Station>> implements StationDetailsListener {

    private Account currentAccount;
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * -1 means no reply has been parsed. It stays -1 when an exception is thrown before
     * getResponseCode, which sends onPostExecute to the generic error branch.
     */
    private int code = -1;
    private ProgressDialog progressDialog;
    /**
     * Shared between doInBackground and onSuccess. It is the list that is returned, handed to
     * StationManager and passed to the listener.
     */
    private List<Station> stations = new ArrayList<>();
    private NearStationsListener nearStationsListener;
    private Context context;
    private String distance;

    //Constructor, calling origin Activity sends an account
    public NearStationsTask(ProgressDialog progressDialog, NearStationsListener nearStationsListener, Account currentAccount, Context context, String distance) {

        this.currentAccount = currentAccount;
        this.nearStationsListener = nearStationsListener;
        this.progressDialog = progressDialog;
        this.context = context;
        this.distance = distance;
        Log.e("LoggerDebug", "Constructeur nearStationTask stationSearchParams distance : " + distance);
    }

    @Override
    protected List<Station> doInBackground(String... strings) {
        // The distance is written into the params returned by StationManager before they are sent
        // with the request.
        StationSearchParams stationSearchParams = StationManager.getInstance().getStationSearchParams();
        stationSearchParams.setDistance(distance);
        try {
            //calling soap method with url (class utils), currentAccount as content and stationSearchParams
            SoapObject result = httpUtils.soap("getNearStations", "", "urn:emoneto-ws-mobile-webapp", HttpUtils.getUrl(), currentAccount, null, null, stationSearchParams, null);
            //Retrieving HTTP response
            code = httpUtils.getResponseCode(result);
            if (code == ServerSideReturnCodes.RESULT_CODE_SUCCESS) {
                //Getting response elements in map
                HashMap<String, Object> elements = new HashMap<>();
                elements = httpUtils.getResponseElements(result, elements);
                Log.i("LoggerDebug", "Map " + elements.toString());
                //retreiving stations as hashMaps in List stations.
                for (int i = 0; i < HttpUtils.objectIndex; i++) {
                    if (elements.get(Integer.toString(i)) != null) {
                        Log.e("Getting Elements",stationSearchParams.getOption());
                        //Retreiving all stations in HashMaps

                        HashMap<String, Object> element = new HashMap<>();
                        // Each entry must be a SoapObject or the cast fails. getStationElements
                        // flattens it into the map, then getStation builds the Station from that
                        // map.
                        element = httpUtils.getStationElements((SoapObject) elements.get(Integer.toString(i)), element);

                        //Instanciating Station class information
                        Station station = httpUtils.getStation(element);
                        Log.e("StationRef", station.getStationRef());
                        stations.add(station);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();

        } catch (XmlPullParserException e) {
            e.printStackTrace();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Runs on success, on failure and after a caught exception alike. A failed search
        // therefore stores whatever the list holds, possibly nothing, along with the unchanged
        // account.
        StationManager.getInstance().setStations(stations);
        AccountManager.getInstance().setAccount(currentAccount, context);
        return stations;
    }

    //start executor
    @Override
    protected void onPreExecute() {
        progressDialog.show();

    }

    //End of executor
    @Override
    protected void onPostExecute(List<Station> result) {
        progressDialog.dismiss();
        // The branch is chosen from the code field, not from the result; a caught exception leaves
        // -1, which lands in the last branch.
        if (code == ServerSideReturnCodes.RESULT_CODE_SUCCESS) {
            nearStationsListener.onSuccess(result);
        } else if (code == ServerSideReturnCodes.STATION_ERROR) {
            showStationErrorMessageToast();
            // A station error reaches the listener as 500, while the zip code branch and the
            // generic branch pass the server code through.
            nearStationsListener.onError(500);
        } else if (code == ServerSideReturnCodes.NO_ZIP_CODE_ERROR) {
            showCityErrorMessageToast();
            nearStationsListener.onError(code);
        } else {
            showGenericErrorMessageToast();
            nearStationsListener.onError(code);
        }
    }

    private void showGenericErrorMessageToast() {
        Toast.makeText(progressDialog.getContext(),
                R.string.genericError, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * 31 means station not found
     */
    private void showStationErrorMessageToast() {
        Toast.makeText(progressDialog.getContext(),
                R.string.stationError, Toast.LENGTH_LONG)
                .show();
    }

    private void showCityErrorMessageToast() {
        Toast.makeText(progressDialog.getContext(),
                R.string.cityError, Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onSuccess(Station result) {
        Station station = StationManager.getInstance().getStation();
        stations.add(station);
    }

    @Override
    public void onError(int msgId) {

    }

    @Override
    public void onStationDetailsReceived(Station result) {

    }
}
