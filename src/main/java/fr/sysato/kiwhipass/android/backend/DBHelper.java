/*
 * Creates and versions the SQLite database holding the single STATION table. It exposes the table
 * and column names as constants that DBAdapter uses to build its SQL and ContentValues.
 * SQLiteOpenHelper calls onCreate when the database is first created and onUpgrade when the stored
 * version is lower than DATABASE_VERSION.
 */
package fr.sysato.kiwhipass.android.backend;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBHelper";

	/* METADATA */
	private static final String DATABASE_NAME = "database_kiwhi";
	/**
	 * Raising this number makes existing databases go through onUpgrade, which drops every stored
	 * station.
	 */
	private static final int DATABASE_VERSION = 1;

	/* TABLES */
	public static final String DATABASE_TABLE_STATION = "STATION";

	/* STATION */

	public static final String _ID = "_id";
	public static final String POSITION = "position";
	public static final String NAME = "name";
	public static final String ADDRESS = "address";
	public static final String CP = "cp";
	public static final String CITY = "city";
	public static final String TYPE = "type";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String OPENFORPUBLIC = "openforpublic";
	public static final String STATUS = "status";
	
	
	/**
	 * An INTEGER PRIMARY KEY _id aliases SQLite's rowid, so inserts assign it automatically. Every
	 * other column except position is NOT NULL, so inserting a station with a null name, address
	 * or city fails with an SQLException.
	 */
	private static final String DATABASE_CREATE_STATION = "CREATE TABLE " + DATABASE_TABLE_STATION + " (" + _ID
	        + " INTEGER PRIMARY KEY, " + POSITION + " INTEGER, " + NAME + " TEXT NOT NULL, " + ADDRESS
	        + " TEXT NOT NULL, " + CP + " TEXT NOT NULL, " + CITY + " TEXT NOT NULL, " + TYPE
	        + " TEXT NOT NULL, " + LATITUDE + " REAL NOT NULL, " + LONGITUDE + " REAL NOT NULL, " + OPENFORPUBLIC
	        + " INT NOT NULL, " + STATUS + " TEXT NOT NULL);";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE_STATION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Ignores both version numbers: the table is dropped and recreated empty on any upgrade.
		Log.w(TAG, "UPGRADING DATABASE FROM VERSION " + oldVersion + " TO " + newVersion + ", WHICH WILL DESTROY ALL OLD DATA !");
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_STATION);
		onCreate(db);
	}

}
