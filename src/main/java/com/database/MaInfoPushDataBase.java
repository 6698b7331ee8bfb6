package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.struct.StructDevLocation;

/**
 * The last position an alarm push reported for each device (DevLongitude and DevLatitude of an
 * InfoPush), shown on the map when the user opens that alarm. One row per device: a newer push
 * replaces the older position.
 */
public class MaInfoPushDataBase {
	// all table define
	public static String KEY_ID = "_id";

	public static String TABLE_DEV_LOCATION = "table_dev_location";
	public static String KEY_DEV_ID = "dev_id";
	public static String KEY_DEV_LONGITUDE = "dev_longitude";
	public static String KEY_DEV_LATITUDE = "dev_latitude";
	public static String KEY_LOCATION_TIME = "location_time";

	private static String DB_NAME = "InfoPushSql.db";
	private static int DB_VERSION = 1;
	private Context m_Context = null;

	private SQLiteDatabase m_sqliteDatabase = null;
	private DatabaseHelper m_databaseHelper = null;

	/**
	 * The table is made on first open; an upgrade drops the stored positions and remakes it.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		private static DatabaseHelper m_instance = null;

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DEV_LOCATION + " ("
					+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ KEY_DEV_ID + " TEXT UNIQUE NOT NULL,"
					+ KEY_DEV_LONGITUDE + " TEXT,"
					+ KEY_DEV_LATITUDE + " TEXT,"
					+ KEY_LOCATION_TIME + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEV_LOCATION);
			onCreate(db);
		}

		static synchronized DatabaseHelper getInstance(Context context) {
			if (m_instance == null) {
				m_instance = new DatabaseHelper(context.getApplicationContext() != null
						? context.getApplicationContext() : context);
			}
			return m_instance;
		}
	}

	/**
	 * Opens the database writable at construction. Every instance shares the same helper.
	 */
	public MaInfoPushDataBase(Context context) {
		m_Context = context;
		m_databaseHelper = DatabaseHelper.getInstance(m_Context);
		m_sqliteDatabase = m_databaseHelper.getWritableDatabase();
	}

	/**
	 * Stores the position for the device, replacing any older one. A push without a device id or
	 * without both coordinates stores nothing, so the last known position stays. Returns the row
	 * id, or -1 when nothing was stored.
	 */
	public long insertLocationData(String strDevId, String strDevLongitude, String strDevLatitude) {
		if (TextUtils.isEmpty(strDevId) || TextUtils.isEmpty(strDevLongitude)
				|| TextUtils.isEmpty(strDevLatitude)) {
			return -1;
		}
		ContentValues args = new ContentValues();
		args.put(KEY_DEV_ID, strDevId);
		args.put(KEY_DEV_LONGITUDE, strDevLongitude);
		args.put(KEY_DEV_LATITUDE, strDevLatitude);
		args.put(KEY_LOCATION_TIME, System.currentTimeMillis());
		return m_sqliteDatabase.insertWithOnConflict(TABLE_DEV_LOCATION, null, args,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The stored position of the device, or null when there is none.
	 */
	public StructDevLocation QueryDevLocationData(String strDevId) {
		if (TextUtils.isEmpty(strDevId)) {
			return null;
		}
		StructDevLocation stLocation = null;
		Cursor cursor = null;
		try {
			cursor = m_sqliteDatabase.query(TABLE_DEV_LOCATION,
					new String[] {KEY_DEV_LONGITUDE, KEY_DEV_LATITUDE},
					KEY_DEV_ID + "= ?", new String[] {strDevId}, null, null, null);
			if (cursor.moveToFirst()) {
				stLocation = new StructDevLocation(strDevId, cursor.getString(0), cursor.getString(1));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return stLocation;
	}

	/**
	 * Forgets the device's position, as when the device is deleted. Returns true when a row went.
	 */
	public boolean deleteDevLocationData(String strDevId) {
		if (TextUtils.isEmpty(strDevId)) {
			return false;
		}
		return m_sqliteDatabase.delete(TABLE_DEV_LOCATION, KEY_DEV_ID + "= ?",
				new String[] {strDevId}) > 0;
	}
}
