/*
 * Checks the SQLite store of favourite stations through DBAdapter, including a schema upgrade
 * through DBHelper. It also checks the StationAdapter list, which reorders and removes stations
 * and writes their new positions back to the store. Each test builds its own adapter on the
 * Robolectric application context.
 */
package fr.sysato.kiwhipass.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.sysato.kiwhipass.android.backend.DBAdapter;
import fr.sysato.kiwhipass.android.backend.DBHelper;
import fr.sysato.kiwhipass.android.backend.enums.StationStatus;
import fr.sysato.kiwhipass.android.backend.enums.StationType;
import fr.sysato.kiwhipass.android.backend.model.Station;
import fr.sysato.kiwhipass.android.ui.adapters.StationAdapter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourite stations store and its reorderable list. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteStationsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DBAdapter db = new DBAdapter(context);

    /**
     * Every station gets id 0, type COLLECTIVITE, zip 03100 and longitude 2.6, and its status
     * follows the open flag; the result is the id the store returns.
     */
    private long insert(int pos, String name, String city, double lat, boolean open) {
        return db.insertStation(new Station(0, pos, name, "1 rue " + name, "03100", city, StationType.COLLECTIVITE,
                lat, 2.6, open, open ? StationStatus.OUVERTE : StationStatus.FERMEE));
    }

    @Test
    public void storeInsertsSelectsCountsUpdatesAndDeletes() {
        long gare = insert(1, "Gare", "Montluçon", 46.339, true);
        long mairie = insert(2, "Mairie", "Domérat", 46.3597, false);
        assertTrue(gare > 0 && mairie > gare);
        // This station shares Gare's city, zip and coordinates, and the store answers -1 without
        // adding a row, so the count stays 2.
        assertEquals(-1, insert(3, "Doublon", "Montluçon", 46.339, true));
        assertEquals(2, db.countStation());

        // Ids come back as long from insert but are looked up as int, hence the cast.
        Station read = db.selectStation((int) mairie);
        assertEquals("Mairie", read.getName());
        assertEquals("1 rue Mairie", read.getAddress());
        assertEquals(StationType.COLLECTIVITE, read.getType());
        assertEquals(StationStatus.FERMEE, read.getStatus());
        assertTrue(!read.getIsPublic());
        assertEquals(46.3597, read.getLatitude(), 1e-9);
        assertEquals("Gare", db.selectStation(46.339, 2.6).getName());
        // An unknown id or unknown coordinates give null rather than throwing.
        assertNull(db.selectStation(9999));
        assertNull(db.selectStation(1.0, 1.0));

        read.setName("Mairie annexe");
        read.setIsPublic(true);
        db.updateStation(read);
        // The position has its own setter in the store, separate from updateStation.
        db.updateStationPosition(read, 7);
        Station updated = db.selectStation((int) mairie);
        assertEquals("Mairie annexe", updated.getName());
        assertTrue(updated.getIsPublic());
        assertEquals(7, updated.getPos());

        db.deleteStation(gare);
        List<Station> left = db.selectAllStation();
        assertEquals(1, left.size());
        assertEquals("Mairie annexe", left.get(0).getName());
        db.deleteAllStations();
        assertEquals(0, db.countStation());
        assertTrue(db.selectAllStation().isEmpty());
    }

    @Test
    public void upgradeStartsTheStoreAfresh() {
        insert(1, "Gare", "Montluçon", 46.339, true);
        DBHelper helper = new DBHelper(context);
        // Upgrading from version 1 to 2 empties the table, and the insert after it shows the table
        // can be used again.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        helper.close();
        assertEquals(0, db.countStation());
        assertTrue(insert(1, "Gare", "Montluçon", 46.339, true) > 0);
    }

    @Test
    public void dropAndRemoveRenumberFromOneAndStoreThePositions() {
        insert(1, "A", "Montluçon", 46.1, true);
        insert(2, "B", "Montluçon", 46.2, true);
        insert(3, "C", "Domérat", 46.3, true);
        List<Station> list = db.selectAllStation();
        StationAdapter adapter = new StationAdapter(context, list);

        // Moving index 0 to index 2 turns A B C into B C A, and every position is renumbered from
        // 1 in list order and saved, so A gets 3 and B gets 1.
        adapter.onDrop(0, 2);
        assertEquals("B C A", list.get(0).getName() + " " + list.get(1).getName() + " " + list.get(2).getName());
        assertEquals(3, db.selectStation(list.get(2).getId()).getPos());
        assertEquals(1, db.selectStation(list.get(0).getId()).getPos());
        TextView row = (TextView) adapter.getView(1, null, new FrameLayout(context)).findViewById(R.id.textViewStation);
        // A row shows the position, name, city and zip, so C, now at index 1, reads 2.
        assertEquals("2. C - Domérat 03100", row.getText().toString());

        adapter.onRemove(0);
        // Index 5 is past the end and removes nothing, so two stations remain.
        adapter.onRemove(5);
        assertEquals(2, adapter.getCount());
        // Removing B renumbers the rest: C becomes 1 and A becomes 2.
        assertEquals(1, db.selectStation(list.get(0).getId()).getPos());
        assertEquals("C", list.get(0).getName());
        assertEquals(2, db.selectStation(list.get(1).getId()).getPos());
    }
}
