/*
 * Reads and writes the STATION table of the SQLite database managed by DBHelper, converting
 * between Station objects and table rows. Every operation that touches the database gets a
 * writable database from the helper itself and closes the helper when it finishes, so callers need
 * not call open() first. Reads go through executeQuery, which returns a cursor already on its
 * first row. The convert methods then turn that cursor into one Station or a list of them. Enums
 * are stored by name() and read back with valueOf, and the public flag is stored as 1 or 0.
 */
package fr.sysato.kiwhipass.android.backend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.sysato.kiwhipass.android.backend.enums.StationStatus;
import fr.sysato.kiwhipass.android.backend.enums.StationType;
import fr.sysato.kiwhipass.android.backend.model.Station;

import java.util.ArrayList;
import java.util.List;

public class DBAdapter {
	private static final String TAG = "DBAdapter";

	private final Context context;

	private DBHelper databaseHelper;
	/**
	 * Reassigned by each operation, so it only holds whichever database was obtained last.
	 */
	private SQLiteDatabase db;

	public DBAdapter(Context ctx) {
		this.context = ctx;
		this.databaseHelper = new DBHelper(this.context);
	}

	/**
	 * Stores a writable database in db and returns this so calls can be chained; the other methods
	 * fetch their own database and do not depend on this call.
	 */
	public DBAdapter open() throws SQLException {
		db = databaseHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper also closes any database it handed out.
	 */
	public void close() {
		databaseHelper.close();
	}

	/**
	 * Runs raw SQL with optional ? bindings and moves a non-null cursor to its first row, so
	 * single-row results can be read at once. The helper is closed before the cursor is returned,
	 * and the caller is responsible for closing the cursor.
	 */
	public Cursor executeQuery(String Query, String[] selectionArgs) {
		/* Collections des données */
		db = databaseHelper.getWritableDatabase();
		Cursor mCursor = db.rawQuery(Query, selectionArgs);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		databaseHelper.close();
		return mCursor;
	}

	private long insertStation(int a_pos, String name, String address, String cp, String city, StationType type,
			double lat, double lon, int open, StationStatus status) {

		// A station counts as a duplicate when a row has exactly the same latitude and longitude.
		// In that case -1 is returned and nothing is inserted. Coordinates are put into the SQL
		// text with Double.toString, so 48.85 becomes "latitude = 48.85".
		String query = "SELECT * FROM " + DBHelper.DATABASE_TABLE_STATION + " WHERE " + DBHelper.LATITUDE + " = "
				+ Double.toString(lat) + " AND " + DBHelper.LONGITUDE + " = " + Double.toString(lon);

		Cursor mCursor = executeQuery(query, null);

		if (mCursor.getCount() != 0) {
			mCursor.close();
			return -1;
		}
		mCursor.close();

		// Stays 0 when insertOrThrow throws, because the SQLException is only logged. The caller
		// therefore gets -1 for a duplicate, 0 for a failed insert, or otherwise the row id
		// returned by insertOrThrow.
		long idStation = 0;

		try {
			db = databaseHelper.getWritableDatabase();
			ContentValues initialValues = new ContentValues();
			initialValues.put(DBHelper.POSITION, a_pos);
			initialValues.put(DBHelper.NAME, name);
			initialValues.put(DBHelper.ADDRESS, address);
			initialValues.put(DBHelper.CP, cp);
			initialValues.put(DBHelper.CITY, city);
			// Type and status are stored as enum constant names so that convertCursorToStation can
			// restore them with valueOf.
			initialValues.put(DBHelper.TYPE, type.name());
			initialValues.put(DBHelper.LATITUDE, lat);
			initialValues.put(DBHelper.LONGITUDE, lon);
			initialValues.put(DBHelper.OPENFORPUBLIC, open);
			initialValues.put(DBHelper.STATUS, status.name());
			idStation = db.insertOrThrow(DBHelper.DATABASE_TABLE_STATION, null, initialValues);
		} catch (SQLException sqle) {
			Log.e(TAG, "insertStation Error");
			Log.e(TAG, "Exception : " + sqle);
		} finally {
			databaseHelper.close();
		}
		return idStation;
	}

	/**
	 * Encodes getIsPublic as 1 or 0 for the INT openforpublic column, then delegates to the
	 * private overload and returns its -1, 0 or row id result.
	 */
	public long insertStation(Station uneStation) {
		int i_public;
		if (uneStation.getIsPublic())
			i_public = 1;
		else
			i_public = 0;

		return insertStation(uneStation.getPos(), uneStation.getName(), uneStation.getAddress(),
				uneStation.getPostalCode(), uneStation.getCity(), uneStation.getType(), uneStation.getLatitude(),
				uneStation.getLongitude(), i_public, uneStation.getStatus());
	}

	/**
	 * Deletes by _id using a bound argument; an unknown id deletes nothing, and an SQLException is
	 * logged instead of thrown.
	 */
	public void deleteStation(long idStation) {
		try {
			db = databaseHelper.getWritableDatabase();
			String where = DBHelper._ID + " = ?";
			String[] whereArgs = new String[] { Long.toString(idStation) };
			db.delete(DBHelper.DATABASE_TABLE_STATION, where, whereArgs);
		} catch (SQLException sqle) {
			Log.e(TAG, "deleteStation Error");
			Log.e(TAG, "Exception : " + sqle);
		} finally {
			databaseHelper.close();
		}
	}

	public void deleteAllStations() {
		try {
			db = databaseHelper.getWritableDatabase();
			// A null where clause makes delete remove every row of the table.
			db.delete(DBHelper.DATABASE_TABLE_STATION, null, null);
		} catch (SQLException sqle) {
			Log.e(TAG, "deleteAllStations Error");
			Log.e(TAG, "Exception : " + sqle);
		} finally {
			databaseHelper.close();
		}
	}

	/**
	 * Returns null when no row has this _id, because convertCursorToStation returns null for an
	 * empty cursor; it reads the first row that executeQuery has already positioned.
	 */
	public Station selectStation(int idStation) {
		String query = "SELECT " + DBHelper._ID + ", " + DBHelper.POSITION + ", " + DBHelper.NAME + ", "
				+ DBHelper.ADDRESS + ", " + DBHelper.CP + ", " + DBHelper.CITY + ", " + DBHelper.TYPE + ", "
				+ DBHelper.LATITUDE + ", " + DBHelper.LONGITUDE + ", " + DBHelper.OPENFORPUBLIC + ", "
				+ DBHelper.STATUS + " FROM " + DBHelper.DATABASE_TABLE_STATION + " WHERE " + DBHelper._ID + " = "
				+ idStation;
		Cursor mCursor = executeQuery(query, null);
		Station station = convertCursorToStation(mCursor);
		mCursor.close();
		return station;
	}

	/**
	 * Matches exact coordinates in the same way as the duplicate check in insertStation; when rows
	 * match, the first one is returned, otherwise null.
	 */
	public Station selectStation(double lat, double lon) {
		String query = "SELECT " + DBHelper._ID + ", " + DBHelper.POSITION + ", " + DBHelper.NAME + ", "
				+ DBHelper.ADDRESS + ", " + DBHelper.CP + ", " + DBHelper.CITY + ", " + DBHelper.TYPE + ", "
				+ DBHelper.LATITUDE + ", " + DBHelper.LONGITUDE + ", " + DBHelper.OPENFORPUBLIC + ", "
				+ DBHelper.STATUS + " FROM " + DBHelper.DATABASE_TABLE_STATION + " WHERE " + DBHelper.LATITUDE + " = "
				+ Double.toString(lat) + " AND " + DBHelper.LONGITUDE + " = " + Double.toString(lon);
		Cursor mCursor = executeQuery(query, null);
		Station station = convertCursorToStation(mCursor);
		mCursor.close();
		return station;
	}

	/**
	 * The returned list is empty when the table is empty; convertCursorToListStation closes the
	 * cursor.
	 */
	public List<Station> selectAllStation() {
		String query = "SELECT " + DBHelper._ID + ", " + DBHelper.POSITION + ", " + DBHelper.NAME + ", "
				+ DBHelper.ADDRESS + ", " + DBHelper.CP + ", " + DBHelper.CITY + ", " + DBHelper.TYPE + ", "
				+ DBHelper.LATITUDE + ", " + DBHelper.LONGITUDE + ", " + DBHelper.OPENFORPUBLIC + ", "
				+ DBHelper.STATUS + " FROM " + DBHelper.DATABASE_TABLE_STATION;
		Cursor mCursor = executeQuery(query, null);
		return convertCursorToListStation(mCursor);
	}

	public int countStation() {
		String query = "SELECT COUNT(*) FROM " + DBHelper.DATABASE_TABLE_STATION;
		Cursor mCursor = executeQuery(query, null);
		// COUNT(*) always yields exactly one row, so getInt(0) reads the count, which is 0 for an
		// empty table.
		mCursor.moveToFirst();
		int count = mCursor.getInt(0);
		mCursor.close();
		return count;
	}

	/* UPDATE */

	public void updateStationPosition(Station a_station, int a_position) {
		// Only the position column of the row whose _id equals the station's id changes; if no row
		// has that id, nothing is updated and no error is raised.
		try {
			Log.i(TAG, "update station " + a_station.getName() + " position with arg " + a_position);
			db = databaseHelper.getWritableDatabase();
			ContentValues updateValues = new ContentValues();
			updateValues.put(DBHelper.POSITION, a_position);
			String where = DBHelper._ID + " = ?";
			String[] whereArgs = new String[] { Long.toString(a_station.getId()) };
			db.update(DBHelper.DATABASE_TABLE_STATION, updateValues, where, whereArgs);
		} catch (SQLException sqle) {
			Log.e(TAG, "updateStationPosition Error");
			Log.e(TAG, "Exception : " + sqle);
		} finally {
			databaseHelper.close();
		}
	}

	/**
	 * Overwrites every column except _id with the station's current values, selecting the row by
	 * getId.
	 */
	public void updateStation(Station a_station) {
		try {
			Log.i(TAG, "update station " + a_station.getName());
			db = databaseHelper.getWritableDatabase();
			ContentValues updateValues = new ContentValues();
			updateValues.put(DBHelper.NAME, a_station.getName());
			updateValues.put(DBHelper.POSITION, a_station.getPos());
			updateValues.put(DBHelper.ADDRESS, a_station.getAddress());
			updateValues.put(DBHelper.CP, a_station.getPostalCode());
			updateValues.put(DBHelper.CITY, a_station.getCity());
			updateValues.put(DBHelper.TYPE, a_station.getType().name());
			updateValues.put(DBHelper.LATITUDE, a_station.getLatitude());
			updateValues.put(DBHelper.LONGITUDE, a_station.getLongitude());
			// Uses the same 1 or 0 encoding as insertStation so the flag reads back correctly.
			updateValues.put(DBHelper.OPENFORPUBLIC, a_station.getIsPublic() ? 1 : 0);
			updateValues.put(DBHelper.STATUS, a_station.getStatus().name());
			String where = DBHelper._ID + " = ?";
			String[] whereArgs = new String[] { Long.toString(a_station.getId()) };
			db.update(DBHelper.DATABASE_TABLE_STATION, updateValues, where, whereArgs);
		} catch (SQLException sqle) {
			Log.e(TAG, "updateStation Error");
			Log.e(TAG, "Exception : " + sqle);
		} finally {
			databaseHelper.close();
		}
	}

	/**
	 * Calls updateStation once per station, so the helper is opened and closed for each one and
	 * the updates are not grouped into one transaction.
	 */
	public void updateAllStation(List<Station> a_stationsList) {
		for (int i = 0; i < a_stationsList.size(); i++) {
			updateStation(a_stationsList.get(i));
		}
	}

	/* SECTION CONVERT */

	public List<Station> convertCursorToListStation(Cursor c) {
		// An empty cursor gives an empty list. The cursor is closed either way.
		List<Station> maListe = new ArrayList<Station>();
		// Without this guard the do-while would try to read a row from an empty cursor.
		if (c.getCount() != 0) {
			c.moveToFirst();
			do {
				Station station = convertCursorToStation(c);
				maListe.add(station);
			} while (c.moveToNext());

		}
		c.close();
		return maListe;
	}

	/**
	 * Reads the cursor's current row without moving it, looking up columns by name, so the query
	 * must select every column used here. An empty cursor gives null.
	 */
	public Station convertCursorToStation(Cursor c) {
		Station unStation = null;

		if (c.getCount() != 0) {
			boolean is_pub_B;
			// Any nonzero value means public, so 1 gives true and 0 gives false.
			int is_pub_I = c.getInt(c.getColumnIndex(DBHelper.OPENFORPUBLIC));
			if (is_pub_I == 0)
				is_pub_B = false;
			else
				is_pub_B = true;

			// Latitude and longitude are read as strings and parsed with Double.valueOf. valueOf
			// on TYPE or STATUS throws IllegalArgumentException if the stored text is not a
			// constant name.
			unStation = new Station(c.getInt(c.getColumnIndex(DBHelper._ID)),
					c.getInt(c.getColumnIndex(DBHelper.POSITION)), c.getString(c.getColumnIndex(DBHelper.NAME)),
					c.getString(c.getColumnIndex(DBHelper.ADDRESS)), c.getString(c.getColumnIndex(DBHelper.CP)),
					c.getString(c.getColumnIndex(DBHelper.CITY)),
					StationType.valueOf(c.getString(c.getColumnIndex(DBHelper.TYPE))),
					Double.valueOf(c.getString(c.getColumnIndex(DBHelper.LATITUDE))),
					Double.valueOf(c.getString(c.getColumnIndex(DBHelper.LONGITUDE))), is_pub_B,
					StationStatus.valueOf(c.getString(c.getColumnIndex(DBHelper.STATUS))));
		}

		return unStation;
	}
}
