package fr.sysato.kiwhipass.android.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.enums.StationStatus;
import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.managers.StationManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.model.Station;
import fr.sysato.kiwhipass.android.backend.tasks.StationInfoTask;
import fr.sysato.kiwhipass.android.ui.activities.base.BaseActivity;
import fr.sysato.kiwhipass.android.ui.adapters.PlugListAdapter;
import fr.sysato.kiwhipass.android.ui.listeners.StationDetailsListener;
import fr.sysato.kiwhipass.android.utils.ReturnCodes;

/**
 * Shows one station. The title comes from the intent extras at once, then StationInfoTask fetches
 * the details and the screen is filled when they arrive.
 */
public class ShowStationActivity extends BaseActivity implements
        StationDetailsListener {

    // This TAG
    private static final String TAG = ShowStationActivity.class.getSimpleName();

    // Parameters of the intent call
    public static final String STATION_REF = "stationRef";
    public static final String TITLE = "title";
    public static final String ADDRESS = "address";

    // Current account
    private Account account;

    // UI components
    private TextView titleTV;
    private TextView addressTV;
    private ImageView statusIconIV;
    private TextView statusTextTV;
    private LinearLayout plugsLayout;
    private ProgressBar showStationProgressBar;
    private LinearLayout stationStateLayout;
    private ListView plugsLV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Default processing
        super.onCreate(savedInstanceState);

        // Associate the UI
        setContentView(R.layout.show_station);

        // Display the title
        setScreenTitle(R.string.nearStation);

        // Specify that this screen is a child screen
        setChild(true);

        // Retrieve the current account
        account = AccountManager.getInstance().getAccount(this);

        // Retrieve the UI components
        titleTV = (TextView) findViewById(R.id.stationTitleTV);
        addressTV = (TextView) findViewById(R.id.stationAddressTV);
        statusIconIV = (ImageView) findViewById(R.id.stationStateIcon);
        statusTextTV = (TextView) findViewById(R.id.stationStateTextView);
        plugsLayout = (LinearLayout) findViewById(R.id.plugsLayout);
        showStationProgressBar = (ProgressBar) findViewById(R.id.showStationProgressBar);
        stationStateLayout = (LinearLayout) findViewById(R.id.stationStateLayout);
        plugsLV = (ListView) findViewById(R.id.plugsLV);

        // Retrieve the parameters from the caller Activity
        String id = getIntent().getStringExtra(STATION_REF);
        String title = getIntent().getStringExtra(TITLE);

        // Build the station from the intent call to be able to display data
        // before asking the server
        Station station = new Station();
        // Only the reference and name are known at this point; the task sends this partial station
        // to ask the server for the rest.
        station.setStationRef(id);
        station.setName(title);

        // Update the UI
        titleTV.setText(title);
        // This replaces the nearStation title set a few lines above, so the station name is what
        // stays in the bar.
        setScreenTitle(title);

        // Display the progress bar
        setPending(true);

        // Ask the information to the server
        StationInfoTask stationInfoTask = new StationInfoTask(this, account, station, this);
        // This activity is both the context and the listener, so the result comes back through
        // onStationDetailsReceived.
        stationInfoTask.execute();
    }

    /**
     * Method which display an entire station
     *
     * @param station The station to display
     */
    public void displayStation(Station station) {
        if (station != null) {
            // Check the status
            boolean isActive = station.getIsPublic();

            // Display the status
            statusIconIV.setVisibility(View.VISIBLE);
            statusTextTV.setVisibility(View.VISIBLE);

            // Show the general information about the station
            titleTV.setText(station.getName());

            // Show the address
            String finalAddress = station.formatAddress();
            addressTV.setText(finalAddress);

            // The open or closed state is read from getIsPublic. Only an open station gets the
            // plug list; a closed one hides the plugs layout.
            if (isActive) {
                statusIconIV.setImageResource(R.drawable.check);
                statusTextTV.setText(StationStatus.OUVERTE.getValue());
                statusTextTV.setTextColor(getResources().getColor(R.color.green));

                // Show the plugs layout
                plugsLayout.setVisibility(View.VISIBLE);

                // Set the adapter
                plugsLV.setAdapter(new PlugListAdapter(station.getPlugs(), this));
            }
            // If station is not active
            else {
                statusIconIV.setImageResource(R.drawable.x);
                statusTextTV.setText(StationStatus.FERMEE.getValue());
                statusTextTV.setTextColor(getResources().getColor(R.color.red));

                // Hide the plugs layout
                plugsLayout.setVisibility(View.GONE);
            }
        } else {
            // A null station is only logged and result code 89456 is set for the caller; the views
            // keep their pending-free state from setPending(false).
            Log.e(TAG, "Error, the station is null... Finishing the activity");
            // No need to treat this case because this is a case not possible
            // This activity can be call only if the stations are available,
            // so if a station is null it is a bug
            setResult(ReturnCodes.STATIONS_ERROR);
        }
    }

    /**
     * Method which switch between the progress bar or the result
     *
     * @param pending tell which mode we want (progress bar or result)
     */
    private void setPending(boolean pending) {
        // Pending hides both the state block and the plugs and shows the progress bar. Leaving
        // pending shows both, so plugs appear until displayStation hides them for a closed
        // station.
        if (pending) {
            // Update the visibility
            stationStateLayout.setVisibility(View.GONE);
            showStationProgressBar.setVisibility(View.VISIBLE);
            plugsLayout.setVisibility(View.GONE);
        } else {
            // Update the visibility
            stationStateLayout.setVisibility(View.VISIBLE);
            showStationProgressBar.setVisibility(View.GONE);
            plugsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(Station status) {
        // Never used
    }

    /**
     * An error is not handled, so the screen stays in pending mode with the progress bar showing.
     */
    @Override
    public void onError(int code) {
        // Never used
    }

    /**
     * setPending(false) must run before displayStation, otherwise it would show the plugs again
     * after a closed station hid them. The station is read from StationManager and the argument is
     * not used.
     */
    @Override
    public void onStationDetailsReceived(Station receivedStation) {
        // Switch between the progress bar mode and the results mode
        setPending(false);
        /**
         * By default, a command should be: displayStation(receivedStation); But, we added a
         * trick to put the station in a global variable that can be access from many activity
         * thanks to the StationManager, So, we can call directly a getStation from it instead
         * of using the "receivedStation"
         */
        Station station = StationManager.getInstance().getStation();
        // Display the station
        displayStation(station);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Switch action on item id
        switch (item.getItemId()) {
            // If home icon selected
            case android.R.id.home:
                // The home icon behaves like the back button. Every item is still passed on to
                // onOptionsItemSelected.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
