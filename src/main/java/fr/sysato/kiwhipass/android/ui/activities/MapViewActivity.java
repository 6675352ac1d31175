/*
 * Shows stations on a Google map and lets the user open one, search by city or change the map
 * type. onCreate checks the account, sets up the map and asks the StationManager singleton for
 * near stations, passing this activity as the NearStationsListener. The answer comes back through
 * onSuccess, which reads the manager's station list, replaces the markers and registers each
 * station in the info window adapter under its station ref. That ref is stored as the marker
 * snippet, which is how a tap on an info window finds its station. Location comes from a
 * GoogleApiClient connected in onStart, whose callbacks feed onLocationChanged.
 */
package fr.sysato.kiwhipass.android.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.DBAdapter;
import fr.sysato.kiwhipass.android.backend.StationSearchParams;
import fr.sysato.kiwhipass.android.backend.enums.SearchStationOptions;
import fr.sysato.kiwhipass.android.backend.managers.AccountManager;
import fr.sysato.kiwhipass.android.backend.managers.StationManager;
import fr.sysato.kiwhipass.android.backend.model.Account;
import fr.sysato.kiwhipass.android.backend.model.Station;
import fr.sysato.kiwhipass.android.ui.activities.base.BaseFragmentActivity;
import fr.sysato.kiwhipass.android.ui.adapters.CustomInfoWindowAdapter;
import fr.sysato.kiwhipass.android.ui.adapters.StationAdapter;
import fr.sysato.kiwhipass.android.ui.dragdrop.DragListener;
import fr.sysato.kiwhipass.android.ui.dragdrop.DropListener;
import fr.sysato.kiwhipass.android.ui.dragdrop.RemoveListener;
import fr.sysato.kiwhipass.android.ui.listeners.NearStationsListener;
import fr.sysato.kiwhipass.android.utils.DistanceUtils;
import fr.sysato.kiwhipass.android.utils.ReturnCodes;

import java.util.ArrayList;
import java.util.List;

public class MapViewActivity extends BaseFragmentActivity implements
		LocationListener, LocationSource, NearStationsListener,
		GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Site par defaut si ce dernier n'a pas pu etre trouve
	 */
	private static final double MONTLUCON_LAT = 46.341;
	private static final double MONTLUCON_LONG = 2.606;
	/**
	 * Fallback camera position used when the fused provider has no last fix or the client fails to
	 * connect; the MONTLUCON pair only seeds the first station search.
	 */
	private static final double DEFAULT_LATITUDE = 47.383;
	private static final double DEFAULT_LONGITUDE = 0.7;
	private static final String TAG = MapViewActivity.class.getSimpleName();
	/**
	 * The previous position.
	 */
	private Location previousLoc;
	/**
	 * Screen size read once in onCreate and used only to size the search popup.
	 */
	private int heightScreenPixels;
	private int widthScreenPixels;
	private List<Station> myListFavoritesStations;
	private GoogleMap myMap;
	private SupportMapFragment mapView;
	private LocationManager locManager;

	private OnLocationChangedListener mListener;

	private Account currentAccount;
	private Typeface typefaceCenturyGothic;
	private Typeface typefaceCenturyGothicBold;

	private String lastToken;

	private Context context;

	/**
	 * Markers added by displayStation, kept so populateMap can take them off the map before
	 * drawing a new result.
	 */
	private List<Marker> stationsMarkers;

	/**
	 * True until the first onSuccess, so the first result never moves the camera and later results
	 * do.
	 */
	private boolean isFirstTimeSetUp;

	/**
	 * Set by the first onLocationChanged so the camera jumps to the user only once.
	 */
	private boolean isPositionInitialized;

	// Listener for the retrieve of near stations
	private NearStationsListener nearStationsListener;
	
	/**
	 * Holds the displayed stations by station ref; both displayStation and the info window click
	 * listener go through it, so a marker snippet must match a key added here.
	 */
	private CustomInfoWindowAdapter adapter;
	
	private List<Station> myListStations;

    GoogleApiClient mGoogleApiClient;
	
	@Override
	public void onStart()
	{
	    super.onStart();
	    // The client answers through onConnected or onConnectionFailed, each of which centers the
	    // camera on a location.
	    mGoogleApiClient.connect();
	}
	
	@Override
	public void onStop()
	{
	    super.onStop();
	    mGoogleApiClient.disconnect();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView, or it is not applied
		// to the inflated views.
		this.setTheme(R.style.Theme_Sherlock_Light_ForceOverflow);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_view);

		setScreenTitle(R.string.nearStation);

		setChild(true);

		this.isFirstTimeSetUp = true;
            
	    // Built before the account check so onStart and onStop always have a client to call.
	    mGoogleApiClient = new GoogleApiClient.Builder(this)
	    .addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();

        
		// get the account
		if (initializeAccount()) {
			// The activity is already finishing with a logout result, so setup stops here and
			// nothing below runs with a null account.
			return;
		}

		lastToken = StationManager.getInstance().getLastToken();

		// screen size
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		heightScreenPixels = metrics.heightPixels;
		widthScreenPixels = metrics.widthPixels;

		typefaceCenturyGothic = Typeface
				.createFromAsset(getAssets(), "gothic.ttf");

		typefaceCenturyGothicBold = Typeface.createFromAsset(getAssets(),
				"gothicb.ttf");
		
		this.isPositionInitialized = false;
		
		this.stationsMarkers = new ArrayList<Marker>();

		myMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		
		mapView = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		myMap.setTrafficEnabled(false);
		
		myMap.setMyLocationEnabled(true);
		
		adapter = new CustomInfoWindowAdapter(getLayoutInflater());
		myMap.setInfoWindowAdapter(adapter);

		myMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				
				// The snippet holds the station ref put there by displayStation; markers without a
				// snippet give a null key and fall to the error branch.
				String key = marker.getSnippet();
				Log.e("Key", key);
				Log.i("LoggerDebug", "key : " + key);
				Station station = null;
				
				if (key != null) {
					station = adapter.getStation(key);
					if (station != null) {
						Log.i("LoggerDebug", "Station : " + station.getName());
					}
				}

				if (station != null) {
					Intent intent = new Intent(MapViewActivity.this,
							ShowStationActivity.class);
					intent.putExtra("title", station.getName());
					intent.putExtra("stationRef", String.valueOf(station.getStationRef()));
					startActivity(intent);
				} else {
					Log.e(TAG,
							"The station is not found in directory. What happened man?");
				}
			}
		});
		
		// myMap is already assigned above, so this only acts, and only installs this activity as
		// location source, when getMap returned null.
		setUpMapIfNeeded();

		// Must run after the map and the adapter exist, since its result is drawn on them in
		// onSuccess.
		initializeStationManagerAndSearchParameters();

		Log.i("LoggerDebug", "OnCreate OUT");
	}

	@Override
	public void onResume() {
		Log.i("activity", "L'activité MapViewActivity a ete reprise (onResume())");
		Log.i("LoggerDebug", "L'activité MapViewActivity a ete reprise (onResume())");

		super.onResume();

		setUpMapIfNeeded();

		StationSearchParams stationSearchParams = StationManager.getInstance()
                .getStationSearchParams();
        // Each resume resets the search to position mode with the large radius, undoing a city
        // search left by the popup.
        stationSearchParams.setOption("position");
        stationSearchParams.setDistance("1000000");
        StationManager.getInstance().setStationSearchParams(stationSearchParams);

		if (locManager != null) {
			// Le bouton changer position est disponible
			myMap.setMyLocationEnabled(true);
		}
	}

	@Override
	public void onPause() {
		Log.i(TAG, "Activity in Pause");
		if (locManager != null) {
			// Stops location updates to this listener while paused; nothing is removed when
			// locManager was never set.
			locManager.removeUpdates(this);
		}
		super.onPause();
	}

	/**
	 * Initialize the account or ask the user to reconnect
	 */
	private boolean initializeAccount() {

		// Initialize the account
		currentAccount = AccountManager.getInstance().getAccount(this);

		// If the account is not found in memory
		if (currentAccount == null) {

			// The result carries the login error text under MESSAGE_LOGOUT with code ALL_LOGOUT so
			// the caller can show why the user was sent out.
			Intent intent = new Intent();
		    String message_logout = getResources().getString(R.string.error_login);

			intent.putExtra(ReturnCodes.MESSAGE_LOGOUT, message_logout);
			setResult(ReturnCodes.ALL_LOGOUT, intent);
			finish();

			// True tells onCreate to stop; false means currentAccount is set.
			return true;
		}
		return false;
	}

	/**
	 * Initialize the stationManager to prepare a near stations search
	 */
	private void initializeStationManagerAndSearchParameters() {
		Log.i("LoggerDebug", "initializeStationManagerAndSearchParameters IN");
		nearStationsListener = this;
		context = this;

		// The account token is copied into StationManager before the search, so the request and
		// later screens share the same token.
		lastToken = currentAccount.getToken();
		StationManager.getInstance().setLastToken(lastToken);

		StationSearchParams stationSearchParams = StationManager.getInstance()
				.getStationSearchParams();
		stationSearchParams.setLatitude(Double.toString(MONTLUCON_LAT));
		stationSearchParams.setLongitude(Double.toString(MONTLUCON_LONG));
		stationSearchParams.setDistance(Double.toString(1000000));
		// The first search is always by position, whatever option the last popup search left.
		stationSearchParams.setOption(SearchStationOptions.POSITION.getValue());
		

		StationManager.getInstance().setStationSearchParams(
				stationSearchParams);
		// Asynchronous: the stations arrive later through onSuccess or onError on this activity.
		StationManager.getInstance().getNearStations(this, nearStationsListener,
				currentAccount);

        Log.i("LoggerDebug", "initializeStationManagerAndSearchParameters OUT");
	}

	private void displayStation(Station station) {
		if (station != null) {
			
			Log.i("LoggerDebug", "displayStation " + station.getName());
			
			// The same ref string is both the adapter key and the marker snippet, which links a
			// marker back to its station on click.
			String key = String.valueOf(station.getStationRef());
			
			adapter.addStation(station);
			
			double lat = station.getLatitude();
			double lon = station.getLongitude();
			LatLng position = new LatLng(lat, lon);

			Marker marker = myMap.addMarker(new MarkerOptions().position(position)
					.snippet(key));
			this.stationsMarkers.add(marker);
			
			if (marker == null) {
				Log.i("LoggerDebug", "Marker null");
			}
			
		} else {
			Log.e(TAG, "The station cannot be displayed");
		}
	}

	private DBAdapter db;

	/**
	 * If the map is not already created, go set it up
	 */
	private void setUpMapIfNeeded() {
		
		if (myMap == null) {
			
			myMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			
			if (myMap != null) {
				setUpMap();
				// Makes this activity the map's LocationSource, so the map calls activate and
				// deactivate with its own listener.
				myMap.setLocationSource(this);
			}
		}
	}

	/**
	 * Set up the map with the user's location layer enabled.
	 */
	private void setUpMap() {
		myMap.setMyLocationEnabled(true);
	}

	/**
	 * La vue de la popup
	 */
	private View viewSearch;

	private PopupWindow pwSearch;

	private Spinner spinnerDistance;

	/**
	 * Initialisation et affichage du pop up de recherche
	 */
	private void initPopupSearch() {
        Log.i("LoggerDebug", "initPopupSearch IN");
		try {
			LayoutInflater inflater = getLayoutInflater();
			viewSearch = inflater.inflate(R.layout.map_view_dialog_search,
					(ViewGroup) findViewById(R.id.popupSearch));

			// The size comes from the screen metrics read in onCreate and the current orientation;
			// the final true makes the popup focusable so the text field can take input.
			pwSearch = new PopupWindow(viewSearch, calculateWidthPopupSize(),
					calculateHeightPopupSize(), true);

			// A background drawable is set so the popup can be dismissed by touching outside it.
			pwSearch.setBackgroundDrawable(new BitmapDrawable());
			spinnerDistance = (Spinner) viewSearch
					.findViewById(R.id.spinnerDistanceValue);

			// Create an ArrayAdapter using the string array and a default
			// spinner layout
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(this, R.array.value_distance,
							android.R.layout.simple_spinner_item);

			// Specify the layout to use when the list of choices appears
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);

			// Apply the adapter to the spinner
			spinnerDistance.setAdapter(adapter);

			// Launch the search by city when the search button is pressed
			Button btnSearch = (Button) viewSearch
					.findViewById(R.id.buttonSearch);
			btnSearch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					EditText field = (EditText) viewSearch
							.findViewById(R.id.editText1);
					String fieldName = field.getText().toString();

					String distance = spinnerDistance.getSelectedItem()
							.toString();

					// The spinner shows a readable distance; DistanceUtils turns it into the
					// meters string the search parameters expect.
					distance = DistanceUtils.getDistanceInMeters(distance);

					StationSearchParams stationSearchParams = StationManager
							.getInstance().getStationSearchParams();

					stationSearchParams
							.setOption(SearchStationOptions.VILLE.getValue());
					stationSearchParams.setOptionData(fieldName);

					stationSearchParams.setDistance(distance);
					// The parameters are stored before the empty check, so an empty field still
					// leaves the city option in place until onResume or a new search resets it.
					StationManager.getInstance().setStationSearchParams(
							stationSearchParams);

					// Only a non-empty city starts a search and closes the popup; otherwise a
					// warning toast is shown and the popup stays open.
					if (fieldName.length() > 0) {
						StationManager.getInstance().getNearStations(context,
								nearStationsListener, currentAccount);
						pwSearch.dismiss();
					} else {
						Toast.makeText(viewSearch.getContext(),
								R.string.searchStationWarning,
								Toast.LENGTH_LONG).show();
					}
				}
			});
			pwSearch.showAtLocation(viewSearch, Gravity.CENTER, 0, 0);

		} catch (Exception ex) {
			// Any failure while building or showing the popup is only printed, so the menu action
			// then does nothing visible.
			ex.printStackTrace();
		}
        Log.i("LoggerDebug", "initPopupSearch OUT");
	}

	/**
	 * Corrige l'affichage de la popup suivant l'orientation
	 * 
	 * @return La largeur de l'affichage souhaite
	 */
	private int calculateWidthPopupSize() {
		// Stays 0 when the orientation is neither landscape nor portrait.
		int widthPopup = 0;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 90 percent of the width clamped to 500..800; for example a landscape width of 1920
			// gives 1728, clamped to 800.
			widthPopup = ((90 * widthScreenPixels) / 100);

			if (widthPopup < 500) {
				widthPopup = 500;
			} else if (widthPopup > 800) {
				widthPopup = 800;
			}
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait uses a lower floor of 400; for example a width of 1080 gives 972, clamped
			// to 800, and a width of 400 gives 360, raised to 400.
			widthPopup = ((90 * widthScreenPixels) / 100);

			if (widthPopup < 400) {
				widthPopup = 400;
			} else if (widthPopup > 800) {
				widthPopup = 800;
			}
		}

		return widthPopup;
	}

	/**
	 * Corrige l'affichage de la popup suivant l'orientation
	 * 
	 * @return La hauteur de l'affichage souhaite
	 */
	private int calculateHeightPopupSize() {
		int heightPopup = 0;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape uses 90 percent clamped to 400..600; for example a height of 720 gives
			// 648, clamped to 600.
			heightPopup = ((90 * heightScreenPixels) / 100);

			if (heightPopup < 400) {
				heightPopup = 400;
			} else if (heightPopup > 600) {
				heightPopup = 600;
			}
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait uses 85 percent clamped to 400..800; for example a height of 1920 gives
			// 1632, clamped to 800.
			heightPopup = ((85 * heightScreenPixels) / 100);

			if (heightPopup < 400) {
				heightPopup = 400;
			} else if (heightPopup > 800) {
				heightPopup = 800;
			}
		}

		return heightPopup;
	}

	/**
	 * The view popup
	 */
	private View viewFavorites;

	/**
	 * The view popup
	 */
	private View viewFavoritesDetails;

	/**
	 * The popup view
	 */
	private PopupWindow pwFav;

	/**
	 * The popup view favorite details
	 */
	private PopupWindow pwFavDetails;

	/**
	 * List of all favorite stations
	 */
	private ListView listViewFavorites;

	/**
	 * Inflate the map menu
	 * 
	 * @return boolean for success
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getSupportMenuInflater().inflate(R.menu.menu_mapview, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * What to do when a menu item is selected
	 * 
	 * @param item
	 *            Selected item
	 * @return boolean for success
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every branch still returns what the superclass reports for the item.
		boolean returnBoolean = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button closes the map screen.
			finish();
			returnBoolean = super.onOptionsItemSelected(item);
			break;
		case R.id.filtre:
			this.initPopupSearch();
			returnBoolean = super.onOptionsItemSelected(item);
			break;
		case R.id.maptype:
			final CharSequence[] items = { "Vue standard", "Vue satellite" };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Type de carte");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					Toast.makeText(getApplicationContext(), items[item],
							Toast.LENGTH_SHORT).show();
					// The index is the position in items: 0 gives the standard map with traffic
					// off, 1 gives satellite.
					switch (item) {
					case 0:
						myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						myMap.setTrafficEnabled(false);
						break;
					case 1:
						myMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						break;
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			returnBoolean = super.onOptionsItemSelected(item);
			break;
		case R.id.actualiser:
			// Refresh only shows a toast; no new search is made.
			Toast.makeText(getApplicationContext(),
					"Actualisation... (fake)", Toast.LENGTH_SHORT).show();
			returnBoolean = super.onOptionsItemSelected(item);
			break;
		default:
			returnBoolean = super.onOptionsItemSelected(item);
		}
		return returnBoolean;
	}

	@Override
	public void onLocationChanged(Location location) {
		
		// Only the first location moves the camera, at zoom 12, so later updates don't pull the
		// view away from where the user scrolled.
		if (!isPositionInitialized) {
			
			Log.d(TAG, "The position of the user is not initialized, going to show it");
	
			Log.i("LoggerDebug", "Initial camera position: " + location.getLatitude() + " - "
					+ location.getLongitude());
			myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location
					.getLatitude(), location.getLongitude()), 12));
			
			this.isPositionInitialized = true;

		}

		// Getting latitude of the current location
		myLatitude = location.getLatitude();

		// Getting longitude of the current location
		myLongitude = location.getLongitude();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * My position in Latitude
	 */
	private double myLatitude;

	/**
	 * My position in Longitude
	 */
	private double myLongitude;

	private void populateMap(List<Station> stations) {

		Log.i("LoggerDebug", "populateMap IN");
		
		// Clears the map of every marker added by earlier calls before drawing the new list.
		for (Marker m : stationsMarkers) {
			m.remove();
		}
		
		// Each station goes through displayStation, which both adds the marker and registers the
		// station in the info window adapter.
		for (int i = 0; i < stations.size(); i++) {

			Log.e("StationRef", stations.get(i).getStationRef());
			Log.e("StationName", stations.get(i).getName());
			
			displayStation(stations.get(i));
		}
		Log.i("LoggerDebug", "populateMap OUT");
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// Called by the map when this activity is its LocationSource; the map's listener is kept
		// until deactivate clears it.
		mListener = listener;
	}

	@Override
	public void deactivate() {
		mListener = null;
	}

	@Override
	public void onSuccess(List<Station> status) {
		
		// The parameter is ignored; the list is read again from StationManager, which holds the
		// result of the last search.
		List<Station> stations = StationManager.getInstance().getStations();

		Log.i("LoggerDebug", "Number of Stations : " + stations.size());
		
		// Later results center on the first station; for example a city search whose first station
		// is at 46.34, 2.60 moves the camera there without changing zoom. An empty result leaves
		// the camera where it is.
		if (stations.size() > 0 && !isFirstTimeSetUp) {
			LatLng newCameraPosition = new LatLng(stations.get(0).getLatitude(), stations.get(0).getLongitude());
			Log.i("LoggerDebug", "New map coordinate : " + stations.get(0).getLatitude() + " - "+ stations.get(0).getLongitude());
			
			myMap.animateCamera(CameraUpdateFactory.newLatLng(newCameraPosition));
		}
		
		this.isFirstTimeSetUp = false;
		
		populateMap(stations);

	}

    @Override
    public void onError(int code) {
    }

	@Override
	public void onConnected(Bundle bundle) {
		
	    // Uses the fused provider's last known fix; with none, a passive location at the default
	    // coordinates is used so the camera still gets an initial position.
	    previousLoc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (previousLoc == null) {
        	previousLoc = new Location("passive");
            previousLoc.setLatitude(DEFAULT_LATITUDE);
            previousLoc.setLongitude(DEFAULT_LONGITUDE);
        }
        
        onLocationChanged(previousLoc);
	}

	@Override
    public void onConnectionSuspended(int i) {
    }

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Reuses previousLoc when it exists, so a fix from an earlier connection is replaced by
		// the defaults before recentering.
		if (previousLoc == null) {
        	previousLoc = new Location("passive");
        }
        previousLoc.setLatitude(DEFAULT_LATITUDE);
        previousLoc.setLongitude(DEFAULT_LONGITUDE);
        onLocationChanged(previousLoc);
	}
	
	/**
	 * Message code 0 hides the action bar progress spinner and 1 shows it; other codes are
	 * ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {

			if (message.what == 0) {
				setSupportProgressBarIndeterminateVisibility(false);
			} else if (message.what == 1) {
				setSupportProgressBarIndeterminateVisibility(true);
			}
		};
	};
	
	
	/** Listener asking confirmation before deleting all the favorite stations */
	private View.OnClickListener MyDeleteAllListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			// AlertDialog
			AlertDialog.Builder builder = new AlertDialog.Builder(MapViewActivity.this);
			builder.setMessage("Etes-vous sur de vouloir supprimer toutes les stations ?")
					.setCancelable(false)
					.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
						// Removes every favorite from the database, then empties the in-memory
						// list and redraws the list view so the two stay in step.
						public void onClick(DialogInterface dialog, int id) {
							
							// Delete all the table
							db.deleteAllStations();
							
							myListFavoritesStations.clear();
							
							listViewFavorites.invalidateViews();
							
							Button btn_deleteAll = (Button) viewFavorites.findViewById(R.id.imageButtonDeleteAll);
							// With no favorites left, the delete-all button is made unclickable.
							btn_deleteAll.setClickable(false);
							
							
							Toast.makeText(getApplicationContext(),"Les stations favorites ont toutes ?t? supprim?es.", Toast.LENGTH_SHORT).show();
						}
					})
					.setNegativeButton("Non", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			
		}
	};
	
	/** Manage the favorites activity stations when it is clicked*/
	private AdapterView.OnItemClickListener MyListViewListener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parentView, View childView, int pos, long id) {

			Station itemAtPosition = (Station) listViewFavorites.getItemAtPosition(pos);
		}
	};
	
	private DropListener mDropListener =
	        new DropListener() {
	            @Override
				public void onDrop(int from, int to) {
	                // Reordering is handled by StationAdapter only; with another adapter type the
	                // drop is ignored.
	                ListAdapter adapter = listViewFavorites.getAdapter();
	                if (adapter instanceof StationAdapter) {
	                    ((StationAdapter)adapter).onDrop(from, to);
	                    // Redraws the rows so the new order shows at once.
	                    listViewFavorites.invalidateViews();
	                }
	            }
	        };
	        
    private RemoveListener mRemoveListener =
	        new RemoveListener() {
	            @Override 
				public void onRemove(int which) {
	                ListAdapter adapter = listViewFavorites.getAdapter();
	                // Same rule as drops: only a StationAdapter removes the row, then the list is
	                // redrawn.
	                if (adapter instanceof StationAdapter) {
	                    ((StationAdapter)adapter).onRemove(which);
	                    listViewFavorites.invalidateViews();
	                }
	            }
	        };
	        
	private DragListener mDragListener =
	        new DragListener() {
	
	            @Override 
				public void onDrag(int x, int y, ListView listView) {
	            }
	
	            @Override 
				public void onStartDrag(View itemView) {
	                // The dragged row and its drag handle are hidden while it moves, and its
	                // background is set to a fixed color.
	                itemView.setVisibility(View.INVISIBLE);
	                itemView.setBackgroundColor(-16731920);
	                ImageView iv = (ImageView)itemView.findViewById(R.id.imageViewDrapDrop);
	                if (iv != null)
	                    iv.setVisibility(View.INVISIBLE);
	            }
	
	            @Override 
				public void onStopDrag(View itemView) {
	                // Undoes onStartDrag: the row and handle become visible again and the
	                // background color is reset to 0.
	                itemView.setVisibility(View.VISIBLE);
	                itemView.setBackgroundColor(0);
	                ImageView iv = (ImageView)itemView.findViewById(R.id.imageViewDrapDrop);
	                if (iv != null)
	                    iv.setVisibility(View.VISIBLE);
	            }
	        };
}
