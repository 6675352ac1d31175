/*
 * Loads the details of one station from the SOAP web service and writes them onto the Station
 * given to the constructor. doInBackground sends the account with the station reference and
 * collects each indexed entry of the reply as a Plug. On a success code it sets the plugs,
 * address, postal code, city and public flag. The station and account are then stored in
 * StationManager and AccountManager on every path. onPostExecute uses the code field to either
 * call onStationDetailsReceived or show a toast and report an error.
 */
package fr.sysato.kiwhipass.android.backend.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.managers.StationManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.model.Plug;
import fr.sysato.kiwhipass.android.backend.model.Station;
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
public class StationInfoTask extends AsyncTask<String, Void, Station> {

    private Account currentAccount;
    private Station station;
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * -1 until a reply is parsed. It remains -1 when the call throws, which onPostExecute treats
     * as an error.
     */
    private int code = -1;
    private ProgressBar progressBar;
    private StationDetailsListener stationDetailsListener;
    private Context context;

    //Constructor, calling origin Activity sends current station
    public StationInfoTask(StationDetailsListener stationDetailsListener, Account currentAccount, Station station, Context context) {
        this.currentAccount = currentAccount;
        // This same Station object is updated in place and returned, so the caller's reference
        // sees the new details.
        this.station = station;
        this.stationDetailsListener = stationDetailsListener;
        this.context = context;
    }

    @Override
    protected Station doInBackground(String... params) {
        List<Plug> plugs = new ArrayList<>();
        // station must be non-null, with a reference; it is read before the try block.
        Log.e("StationRef in StationInfoTask", station.getStationRef());
        try {
            // The station reference goes in the last argument of soap, and the search params are
            // null here.
            SoapObject result = httpUtils.soap("getStationInfo", "", "urn:emoneto-ws-mobile-webapp", HttpUtils.getUrl(), currentAccount, null, null, null, station.getStationRef());
            code = httpUtils.getResponseCode(result);

            HashMap<String, Object> elements = new HashMap<>();
            elements = httpUtils.getResponseElements(result, elements);

            //Grabbing plugs details from Station info
            for (int i = 0; i < HttpUtils.objectIndex; i++) {
                if (elements.get(Integer.toString(i)) != null) {

                    HashMap<String, Object> element = new HashMap<>();
                    // Each entry must be a SoapObject. getPlug builds the Plug from the flattened
                    // map.
                    element = httpUtils.getStationElements((SoapObject) elements.get(Integer.toString(i)), element);

                    Plug plug = httpUtils.getPlug(element);
                    plugs.add(plug);
                }
            }
            //got all station details, consolidating the rest
            if (code == ServerSideReturnCodes.RESULT_CODE_SUCCESS) {
                station.setPlugs(plugs);
                // On success the reply must contain label, zipCode, name and openToPublic, each
                // read with toString().
                station.setAddress(elements.get("label").toString());
                station.setPostalCode(elements.get("zipCode").toString());
                station.setCity(elements.get("name").toString());
                Log.e("OpenToPublic in StationInfoTask",  elements.get("openToPublic").toString());
                // Boolean.parseBoolean gives true only for "true" in any letter case; any other
                // text, such as "1", gives false.
                station.setIsPublic(Boolean.parseBoolean(elements.get("openToPublic").toString()));
                Log.e("OpenToPublic in StationInfoTask",  "" + station.getIsPublic());
            }
        } catch (IOException e) {
            e.printStackTrace();

        } catch (XmlPullParserException e) {
            e.printStackTrace();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Runs on every path, so a failed call stores the station as it was passed in, possibly
        // without new details.
        StationManager.getInstance().setStation(station);
        AccountManager.getInstance().setAccount(currentAccount, context);
        return station;
    }

    //End of executor
    @Override
    protected void onPostExecute(Station result) {
        if (code == ServerSideReturnCodes.RESULT_CODE_SUCCESS) {
            stationDetailsListener.onStationDetailsReceived(result);
        } else {
            showGenericErrorMessageToast();
            // The listener gets 500 for every failure, not the server's code.
            stationDetailsListener.onError(500);
        }
    }

    private void showGenericErrorMessageToast() {
        Toast.makeText(context,
                R.string.genericError, Toast.LENGTH_LONG)
                .show();
    }
}
