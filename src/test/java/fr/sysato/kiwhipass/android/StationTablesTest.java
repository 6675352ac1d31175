/*
 * Robolectric tests for the plug and tariff tables of a station's details screen. A two-plug
 * station is written to a Parcel and read back, so each fragment gets only what the parcel
 * carries. Each fragment is then hosted in a bare SherlockFragmentActivity, and the tests read the
 * first two cells of each table row.
 */
package fr.sysato.kiwhipass.android;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import fr.sysato.kiwhipass.android.backend.enums.PlugState;
import fr.sysato.kiwhipass.android.backend.model.ChargeDelivery;
import fr.sysato.kiwhipass.android.backend.model.Plug;
import fr.sysato.kiwhipass.android.backend.model.Station;
import fr.sysato.kiwhipass.android.ui.fragments.StationDetailsPlugsFragment;
import fr.sysato.kiwhipass.android.ui.fragments.StationDetailsTarifsFragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A station's plug and tariff tables, given the station as the fragments' argument. */
@RunWith(RobolectricTestRunner.class)
public class StationTablesTest {

    /**
     * The second plug gets its own ChargeDelivery with the same values as FAST, so the three
     * deliveries are expected to give two tariff rows rather than three.
     */
    private static final ChargeDelivery FAST = new ChargeDelivery("22 kW", "2,50 €/h");
    private static final ChargeDelivery SLOW = new ChargeDelivery("7 kW", "1,20 €/h");

    /** The station as the fragments receive it: through a Parcel. */
    private static Bundle stationArgument() {
        Station station = new Station();
        station.setName("Gare de Montluçon");
        Plug first = new Plug("P1", Arrays.asList(FAST, SLOW), PlugState.LIBRE);
        first.setPowerType("22 kW");
        first.setPowerTypePrice(2.5);
        station.setPlugs(Arrays.asList(first,
                new Plug("P2", Arrays.asList(new ChargeDelivery("22 kW", "2,50 €/h")), PlugState.OCCUPEE)));
        Parcel parcel = Parcel.obtain();
        station.writeToParcel(parcel, 0);
        // Rewinding is needed because writing leaves the position at the end, and createFromParcel
        // would otherwise read nothing.
        parcel.setDataPosition(0);
        Bundle args = new Bundle();
        // createFromParcel builds a new Station, so any plug field that writeToParcel or CREATOR
        // drops is lost here; the plugs test checks power type and price for that reason.
        args.putParcelable("station", Station.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        return args;
    }

    private static TableLayout host(Fragment fragment, int tableId) {
        fragment.setArguments(stationArgument());
        // setup() takes the activity through create, start and resume, so it can take a fragment
        // under android.R.id.content.
        SherlockFragmentActivity activity = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Without this, commit() only schedules the add, and getView() would still be null on the
        // next line.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (TableLayout) fragment.getView().findViewById(tableId);
    }

    private static String row(TableLayout table, int index) {
        TableRow row = (TableRow) table.getChildAt(index);
        // Each row must have at least two TextView cells; their texts are joined with " | ".
        return ((TextView) row.getChildAt(0)).getText() + " | " + ((TextView) row.getChildAt(1)).getText();
    }

    @Test
    public void plugsTableHasAHeaderAndOneRowPerPlug() {
        StationDetailsPlugsFragment fragment = StationDetailsPlugsFragment.create();
        TableLayout table = host(fragment, R.id.tableLayoutPrises);
        Plug received = ((Station) fragment.getArguments().getParcelable("station")).getPlugs().get(0);
        assertEquals("22 kW", received.getPowerType());
        assertEquals(2.5, received.getPowerTypePrice(), 0);
        // Three rows: the header plus one row per plug.
        assertEquals(3, table.getChildCount());
        assertEquals("Puissance | Statut", row(table, 0));
        assertEquals("22 kW | LIBRE", row(table, 1));
        assertEquals("22 kW | OCCUPEE", row(table, 2));
    }

    @Test
    public void tariffsTableHasOneRowPerDistinctDelivery() {
        TableLayout table = host(StationDetailsTarifsFragment.create(), R.id.tableLayoutTarifs);
        // The tariffs table has no header row: two distinct deliveries give two rows.
        assertEquals(2, table.getChildCount());
        assertEquals("22 kW | 2,50 €/h", row(table, 0));
        assertEquals("7 kW | 1,20 €/h", row(table, 1));
    }
}
