/*
 * Robolectric tests that drive the stations map through its activities and read the GoogleMap
 * inside the map fragment to check markers, camera target, zoom and map type. Each test first
 * reaches a MapViewActivity, usually through openMapFromHome, and stores it in the map field,
 * which googleMap and snippets read, so those helpers work only after it is set. The search helper
 * fills and submits the filter popup. openStation clicks a marker's info window and builds the
 * station screen from the intent the map started. The expected counts, references and coordinates
 * are those of the station data the tests run against.
 */
package fr.sysato.kiwhipass.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import fr.sysato.kiwhipass.android.ui.activities.HomeActivity;
import fr.sysato.kiwhipass.android.ui.activities.MainActivity;
import fr.sysato.kiwhipass.android.ui.activities.MapViewActivity;
import fr.sysato.kiwhipass.android.ui.activities.ShowStationActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The stations map, searching by city, and a station's details. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends AppTestCase {

    /**
     * Activity under test, assigned by openMapFromHome or directly by a test; googleMap looks up
     * its fragment on every call, so reassigning the field switches every helper to the new map.
     */
    private MapViewActivity map;

    /**
     * Builds and sets up the home screen, clicks its stations button and takes the MapViewActivity
     * it started. It returns only once at least one marker is shown, so callers can read markers
     * at once; calling it again replaces the map field.
     */
    private MapViewActivity openMapFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.homeViewStationsButton).performClick();
        map = next(home, MapViewActivity.class);
        // Markers may arrive after setup returns, so reading them straight away could see an empty
        // map.
        waitFor(() -> googleMap().getMarkers().size() > 0);
        return map;
    }

    /**
     * The cast assumes the R.id.map fragment is a SupportMapFragment; the lookup is repeated each
     * time rather than cached, so it always follows the current map field.
     */
    private GoogleMap googleMap() {
        return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * Snippets are returned in the map's marker order; the tests use a marker's snippet as the
     * station reference, for example ST-MTL-01 for the first marker.
     */
    private List<String> snippets() {
        List<String> refs = new ArrayList<>();
        for (Marker m : googleMap().getMarkers()) {
            refs.add(m.getSnippet());
        }
        return refs;
    }

    @Test
    public void firstSearchPutsOneMarkerPerStationAndTheCameraOnTheDefaultPlace() {
        openMapFromHome();
        // Without a known position, the first search shows all 12 stations, and the camera goes to
        // 47.383, 0.7 at zoom 12 rather than to the first marker at latitude 46.3390.
        assertEquals(12, googleMap().getMarkers().size());
        assertEquals("ST-MTL-01", snippets().get(0));
        assertEquals(46.3390, googleMap().getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(47.383, googleMap().getCameraTarget().latitude, 1e-9);
        assertEquals(0.7, googleMap().getCameraTarget().longitude, 1e-9);
        assertEquals(12f, googleMap().getCameraZoom(), 0f);
    }

    @Test
    public void connectedLocationMovesTheCameraThere() {
        // The permission must be granted and the GPS fix simulated before the map opens, because
        // the map takes the position as it starts; the camera must then sit at latitude 45.78.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.78);
        here.setLongitude(3.08);
        shadowOf((LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(here);
        openMapFromHome();
        assertEquals(45.78, googleMap().getCameraTarget().latitude, 1e-9);
    }

    @Test
    public void signedInUserReachesTheMapFromTheMenu() {
        // Entry 3 of the main screen's menu is expected to open the map; this path waits for all
        // 12 markers, not just the first one.
        MainActivity main = signIn("jean.dupont@example.fr", "secret1");
        tapEntry(main, 3);
        map = next(main, MapViewActivity.class);
        waitFor(() -> googleMap().getMarkers().size() == 12);
    }

    @Test
    public void visitorsMapComesBackAfterARestart() throws Exception {
        openMapFromHome();
        // After the restart the map is built from a bare activity with no intent from home; it
        // must stay open and still load the 12 stations.
        restartProcess();
        map = Robolectric.buildActivity(MapViewActivity.class).setup().get();
        assertFalse(map.isFinishing());
        waitFor(() -> googleMap().getMarkers().size() == 12);
    }

    @Test
    public void mapTypeDialogSwitchesBetweenNormalAndSatellite() {
        openMapFromHome();
        // The map type dialog is opened afresh before each choice: item 1 must give satellite and
        // item 0 normal.
        selectMenuItem(map, R.id.maptype);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap().getMapType());
        selectMenuItem(map, R.id.maptype);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap().getMapType());
    }

    /**
     * Opens the filter popup from the menu, sets the city and the spinner position, and clicks
     * search. The distance is a position in the spinner's entries, not a distance in any unit. The
     * popup's content view is returned so the caller can still measure or draw it after the popup
     * closes.
     */
    private View search(String city, int distance) {
        selectMenuItem(map, R.id.filtre);
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = popup.getContentView();
        ((EditText) view.findViewById(R.id.editText1)).setText(city);
        ((Spinner) view.findViewById(R.id.spinnerDistanceValue)).setSelection(distance);
        view.findViewById(R.id.buttonSearch).performClick();
        return view;
    }

    @Test
    public void cityResultsReplaceTheMarkersAndTheCameraGoesToTheFirst() throws Exception {
        openMapFromHome();
        // An empty city shows the warning toast and leaves the popup open instead of searching.
        View popupView = search("", 2);
        assertEquals(map.getString(R.string.searchStationWarning), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // The view is measured at 300 px wide with free height and laid out before drawing,
        // because an unlaid view has zero width and height, and Bitmap.createBitmap rejects a zero
        // size.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        popupView.layout(0, 0, popupView.getMeasuredWidth(), popupView.getMeasuredHeight());
        screenshot(map, "map");
        Bitmap bitmap = Bitmap.createBitmap(popupView.getWidth(), popupView.getHeight(), Bitmap.Config.ARGB_8888);
        popupView.draw(new Canvas(bitmap));
        // The target/screens directory must already exist, or FileOutputStream fails to open the
        // file.
        try (FileOutputStream out = new FileOutputStream(new File("target/screens/map_search_popup.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // A city with stations replaces the 12 markers with its 2 stations, closes the popup, and
        // moves the camera to the first result at latitude 46.5667.
        search("Moulins", 2);
        assertTrue(!shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        waitFor(() -> googleMap().getMarkers().size() == 2);
        assertEquals("[ST-MOU-01, ST-MOU-02]", snippets().toString());
        assertEquals(46.5667, googleMap().getCameraTarget().latitude, 1e-9);
    }

    @Test
    public void unknownCityAndCityWithoutStationsSaySo() {
        openMapFromHome();
        // Vichy at spinner position 0 must give the no-station toast and Atlantis the unknown-city
        // toast; neither failure removes the 12 markers already shown.
        search("Vichy", 0);
        waitForToast(map.getString(R.string.stationError));
        search("Atlantis", 2);
        waitForToast(map.getString(R.string.cityError));
        assertEquals(12, googleMap().getMarkers().size());
        // A map opened again searches by position, not by the last city.
        openMapFromHome();
        assertEquals(12, googleMap().getMarkers().size());
        assertEquals("ST-MTL-01", snippets().get(0));
    }

    /**
     * Keeps the marker whose snippet equals ref; if several match, the last one wins. Clicking its
     * info window returns the balloon view, whose title must equal the "title" extra of the intent
     * the map started. The station screen is built from that intent and returned once its state
     * layout shows.
     */
    private ShowStationActivity openStation(String ref) {
        Marker marker = null;
        for (Marker m : googleMap().getMarkers()) {
            if (m.getSnippet().equals(ref)) {
                marker = m;
            }
        }
        View window = googleMap().performInfoWindowClick(marker);
        Intent started = shadowOf(map).getNextStartedActivity();
        assertEquals(((TextView) window.findViewById(R.id.balloonStationTitleTextView)).getText().toString(),
                started.getStringExtra("title"));
        ShowStationActivity station = Robolectric.buildActivity(ShowStationActivity.class, started).setup().get();
        // The state layout becomes visible only after the station's details have loaded, so the
        // text checks that follow need this wait.
        waitFor(() -> station.findViewById(R.id.stationStateLayout).getVisibility() == View.VISIBLE);
        return station;
    }

    private static String text(ShowStationActivity station, int id) {
        return ((TextView) station.findViewById(id)).getText().toString();
    }

    @Test
    public void openStationShowsItsAddressAndPlugs() throws Exception {
        openMapFromHome();
        ShowStationActivity station = openStation("ST-MTL-01");
        screenshot(station, "station");
        assertEquals("Gare de Montluçon", text(station, R.id.stationTitleTV));
        // The street and the postal code with the city appear on two lines, joined by a newline.
        assertEquals("Place de la Gare\n03100 Montluçon", text(station, R.id.stationAddressTV));
        assertEquals("Ouverte", text(station, R.id.stationStateTextView));
        assertEquals(station.getResources().getColor(R.color.green), ((TextView) station.findViewById(R.id.stationStateTextView)).getCurrentTextColor());
        // getCreatedFromResId ties the shown drawable to its resource: R.drawable.check for an
        // open station and R.drawable.x for a closed one.
        assertEquals(R.drawable.check, shadowOf(((ImageView) station.findViewById(R.id.stationStateIcon)).getDrawable()).getCreatedFromResId());
        ListView plugs = (ListView) station.findViewById(R.id.plugsLV);
        assertEquals(2, plugs.getAdapter().getCount());
        // The adapter inflates the second plug row directly, so the row can be checked without
        // laying out the list. Its power, price and state must read "7 kW", "1.2 €" and "OCCUPEE".
        View second = plugs.getAdapter().getView(1, null, plugs);
        assertEquals("7 kW", ((TextView) second.findViewById(R.id.textViewPowerType)).getText().toString());
        assertEquals("1.2 €", ((TextView) second.findViewById(R.id.textViewPrice)).getText().toString());
        assertEquals("OCCUPEE", ((TextView) second.findViewById(R.id.textViewState)).getText().toString());
    }

    @Test
    public void closedStationShowsNoPlugs() {
        openMapFromHome();
        ShowStationActivity station = openStation("ST-MTL-03");
        assertEquals("Fermée", text(station, R.id.stationStateTextView));
        assertEquals(station.getResources().getColor(R.color.red), ((TextView) station.findViewById(R.id.stationStateTextView)).getCurrentTextColor());
        assertEquals(R.drawable.x, shadowOf(((ImageView) station.findViewById(R.id.stationStateIcon)).getDrawable()).getCreatedFromResId());
        // A closed station shows "Fermée" in red with the x icon, and its whole plugs layout is
        // GONE rather than an empty list.
        assertEquals(View.GONE, station.findViewById(R.id.plugsLayout).getVisibility());
    }
}
