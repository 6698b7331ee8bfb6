package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Local copy of the account's area and device lists, saved after login and after each change, so
 * the app can start from them before the platform answers; and the ids of alarm pushes already
 * handled, so a push that arrives twice (by two push channels) is shown once.
 *
 * A list entry is a HashMap from XML label to text value, as XmlDevice.parseLnListNoType makes
 * it. The labels the app reads have their own column; any other label of the entry is kept in
 * the "other" column as a JSON object, so an entry comes back from fetch with the same labels and
 * values it was stored with.
 */
public class MaDataBase {
	// all table define
	public static String KEY_ID = "_id";

	public static String TABLE_AREA = "table_area";
	public static String KEY_AREA_ID = "area_id";
	public static String KEY_AREA_NAME = "area_name";
	public static String KEY_AREA_PARENT_ID = "area_parent_id";
	public static String KEY_AREA_OTHER = "area_other";

	public static String TABLE_DEVICE = "table_device";
	public static String KEY_DEV_ID = "dev_id";
	public static String KEY_DEV_ALIAS = "dev_alias";
	public static String KEY_DEV_TYPE = "dev_type";
	public static String KEY_DEV_STATE = "dev_state";
	public static String KEY_DEV_ALARM_STATE = "dev_alarm_state";
	public static String KEY_DEV_BUSINESS_TYPE = "dev_business_type";
	public static String KEY_DEV_P2P_ID = "dev_p2p_id";
	public static String KEY_DEV_P2P_USER_PWD = "dev_p2p_user_pwd";
	public static String KEY_DEV_PARENT_ID = "dev_parent_id";
	public static String KEY_DEV_NODE_ID = "dev_node_id";
	public static String KEY_DEV_CHANNELS = "dev_channels";
	public static String KEY_DEV_OTHER = "dev_other";

	public static String TABLE_ALARM_ID = "table_alarm_id";
	public static String KEY_ALARM_ID = "alarm_id";
	public static String KEY_ALARM_TIME = "alarm_time";

	/**
	 * Column and XML label pairs of the area table, in column order.
	 */
	private static final String[][] AREA_COLUMNS = {
		{KEY_AREA_ID, "AreaId"},
		{KEY_AREA_NAME, "AreaName"},
		{KEY_AREA_PARENT_ID, "ParentId"},
	};

	/**
	 * Column and XML label pairs of the device table, in column order.
	 */
	private static final String[][] DEVICE_COLUMNS = {
		{KEY_DEV_ID, "DevId"},
		{KEY_DEV_ALIAS, "DevAlias"},
		{KEY_DEV_TYPE, "DevType"},
		{KEY_DEV_STATE, "DevState"},
		{KEY_DEV_ALARM_STATE, "AlarmState"},
		{KEY_DEV_BUSINESS_TYPE, "BusinessType"},
		{KEY_DEV_P2P_ID, "P2pId"},
		{KEY_DEV_P2P_USER_PWD, "P2pUserPwd"},
		{KEY_DEV_PARENT_ID, "ParentId"},
		{KEY_DEV_NODE_ID, "NodeId"},
		{KEY_DEV_CHANNELS, "Channels"},
	};

	/**
	 * Only the newest alarm ids are kept; older ones are dropped on insert.
	 */
	private static final int MAX_ALARM_ID_COUNT = 500;

	private static String DB_NAME = "MaSql.db";
	private static int DB_VERSION = 1;

	/**
	 * Every instance writes through the one helper; this lock keeps a replace of a whole list from
	 * interleaving with another one.
	 */
	private static final Object m_lock = new Object();

	private Context m_Context = null;

	private SQLiteDatabase m_sqliteDatabase = null;
	private DatabaseHelper m_databaseHelper = null;

	/**
	 * The tables are made on first open. The tables only cache what the platform sends, so an
	 * upgrade drops and remakes them.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		private static DatabaseHelper m_instance = null;

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(createTableSql(TABLE_AREA, AREA_COLUMNS, KEY_AREA_OTHER));
			db.execSQL(createTableSql(TABLE_DEVICE, DEVICE_COLUMNS, KEY_DEV_OTHER));
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALARM_ID + " ("
					+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ KEY_ALARM_ID + " TEXT UNIQUE NOT NULL,"
					+ KEY_ALARM_TIME + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_AREA);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARM_ID);
			onCreate(db);
		}

		/**
		 * The static field keeps the application Context, so no Activity is held.
		 */
		static synchronized DatabaseHelper getInstance(Context context) {
			if (m_instance == null) {
				m_instance = new DatabaseHelper(context.getApplicationContext() != null
						? context.getApplicationContext() : context);
			}
			return m_instance;
		}

		private static String createTableSql(String strTable, String[][] arrayColumns, String strOther) {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ").append(strTable).append(" (");
			sb.append(KEY_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
			for (String[] column : arrayColumns) {
				sb.append(column[0]).append(" TEXT,");
			}
			sb.append(strOther).append(" TEXT)");
			return sb.toString();
		}
	}

	/**
	 * Opens the database writable at construction. Every instance shares the same helper.
	 */
	public MaDataBase(Context context) {
		m_Context = context;
		m_databaseHelper = DatabaseHelper.getInstance(m_Context);
		m_sqliteDatabase = m_databaseHelper.getWritableDatabase();
	}

	/*area table*/
	/**
	 * Replaces the stored areas with listMap, in its order. A null list changes nothing and gives
	 * false.
	 */
	public boolean insertAreaInfo(List<HashMap<String, Object>> listMap) {
		return replaceAll(TABLE_AREA, AREA_COLUMNS, KEY_AREA_OTHER, listMap);
	}

	/**
	 * The stored areas in the order they were saved; an empty list when none.
	 */
	public List<HashMap<String, Object>> fetchAreaAllData() {
		return fetchAll(TABLE_AREA, AREA_COLUMNS, KEY_AREA_OTHER);
	}
	/*area end*/

	/*device table*/
	/**
	 * Replaces the stored devices with listMap, in its order. The list itself is not changed. A
	 * null list changes nothing and gives false.
	 */
	public boolean insertDeviceInfo(List<HashMap<String, Object>> listMap) {
		return replaceAll(TABLE_DEVICE, DEVICE_COLUMNS, KEY_DEV_OTHER, listMap);
	}

	/**
	 * The stored devices in the order they were saved, each a new map; an empty list when none.
	 */
	public List<HashMap<String, Object>> fetchDeviceAllData() {
		return fetchAll(TABLE_DEVICE, DEVICE_COLUMNS, KEY_DEV_OTHER);
	}

	/**
	 * A null or empty id gives false.
	 */
	public boolean isExistDevId(String strDevId) {
		if (TextUtils.isEmpty(strDevId)) {
			return false;
		}
		boolean bResult = false;
		Cursor cursor = null;
		try {
			cursor = m_sqliteDatabase.query(TABLE_DEVICE, new String[] {"count(*)"},
					KEY_DEV_ID + "= ?", new String[] {strDevId}, null, null, null);
			if (cursor.moveToFirst()) {
				bResult = cursor.getInt(0) > 0;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bResult;
	}

	/**
	 * The stored alias of the device, or "" when the device or its alias is not stored.
	 */
	public String getDevAlias(String strDevId) {
		return getDevColumn(strDevId, KEY_DEV_ALIAS);
	}

	/**
	 * The stored P2P id of the device, or "" when the device has none.
	 */
	public String getDevP2pId(String strDevId) {
		return getDevColumn(strDevId, KEY_DEV_P2P_ID);
	}

	/**
	 * The stored alarm state of the device, or "" when the device is not stored.
	 */
	public String getDevAlarmState(String strDevId) {
		return getDevColumn(strDevId, KEY_DEV_ALARM_STATE);
	}

	private String getDevColumn(String strDevId, String strColumn) {
		if (TextUtils.isEmpty(strDevId)) {
			return "";
		}
		String strValue = null;
		Cursor cursor = null;
		try {
			cursor = m_sqliteDatabase.query(TABLE_DEVICE, new String[] {strColumn},
					KEY_DEV_ID + "= ?", new String[] {strDevId}, null, null, KEY_ID, "1");
			if (cursor.moveToFirst()) {
				strValue = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return (strValue == null) ? "" : strValue;
	}
	/*device end*/

	/*alarm id table*/
	/**
	 * Stores the alarm id when it is new and returns true; returns false when the id is empty or
	 * was stored before, so each alarm is handled once.
	 */
	public boolean isInsertAlarmId(String strAlarmId) {
		if (TextUtils.isEmpty(strAlarmId)) {
			return false;
		}
		synchronized (m_lock) {
			ContentValues args = new ContentValues();
			args.put(KEY_ALARM_ID, strAlarmId);
			args.put(KEY_ALARM_TIME, System.currentTimeMillis());
			long s64RowId = m_sqliteDatabase.insertWithOnConflict(TABLE_ALARM_ID, null, args,
					SQLiteDatabase.CONFLICT_IGNORE);
			if (s64RowId == -1) {
				return false;
			}
			// Keeps the newest MAX_ALARM_ID_COUNT rows.
			m_sqliteDatabase.delete(TABLE_ALARM_ID, KEY_ID + " <= ?",
					new String[] {String.valueOf(s64RowId - MAX_ALARM_ID_COUNT)});
			return true;
		}
	}
	/*alarm id end*/

	/**
	 * Deletes every row of the table, then inserts one row per entry, all in one transaction: on
	 * failure the old rows stay.
	 */
	private boolean replaceAll(String strTable, String[][] arrayColumns, String strOther,
			List<HashMap<String, Object>> listMap) {
		if (listMap == null) {
			return false;
		}
		// A copy, so a caller changing its list meanwhile does not disturb the loop.
		List<HashMap<String, Object>> listCopy = new ArrayList<HashMap<String, Object>>(listMap);
		boolean bResult = false;
		synchronized (m_lock) {
			m_sqliteDatabase.beginTransaction();
			try {
				m_sqliteDatabase.delete(strTable, null, null);
				for (HashMap<String, Object> map : listCopy) {
					if (map == null) {
						continue;
					}
					ContentValues args = toContentValues(map, arrayColumns, strOther);
					if (m_sqliteDatabase.insert(strTable, null, args) == -1) {
						throw new IllegalStateException("insert into " + strTable + " failed");
					}
				}
				m_sqliteDatabase.setTransactionSuccessful();
				bResult = true;
			} catch (RuntimeException e) {
				LogUtil.e("replace " + strTable + " failed: " + e.getMessage());
			} finally {
				m_sqliteDatabase.endTransaction();
			}
		}
		return bResult;
	}

	private List<HashMap<String, Object>> fetchAll(String strTable, String[][] arrayColumns, String strOther) {
		List<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>>();
		String[] arrayQuery = new String[arrayColumns.length + 1];
		for (int i = 0; i < arrayColumns.length; i++) {
			arrayQuery[i] = arrayColumns[i][0];
		}
		arrayQuery[arrayColumns.length] = strOther;

		Cursor cursor = null;
		try {
			cursor = m_sqliteDatabase.query(strTable, arrayQuery, null, null, null, null, KEY_ID);
			while (cursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < arrayColumns.length; i++) {
					if (!cursor.isNull(i)) {
						map.put(arrayColumns[i][1], cursor.getString(i));
					}
				}
				if (!cursor.isNull(arrayColumns.length)) {
					putOtherLabels(map, cursor.getString(arrayColumns.length));
				}
				listMap.add(map);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listMap;
	}

	/**
	 * Labels with a column go to it; the rest go into one JSON object. Values are stored as text,
	 * a null value as a missing one.
	 */
	private static ContentValues toContentValues(HashMap<String, Object> map, String[][] arrayColumns, String strOther) {
		ContentValues args = new ContentValues();
		HashMap<String, Object> mapRest = new HashMap<String, Object>(map);
		for (String[] column : arrayColumns) {
			Object value = mapRest.remove(column[1]);
			if (value != null) {
				args.put(column[0], String.valueOf(value));
			}
		}
		if (!mapRest.isEmpty()) {
			JSONObject jsonOther = new JSONObject();
			try {
				for (Map.Entry<String, Object> entry : mapRest.entrySet()) {
					if (entry.getKey() != null && entry.getValue() != null) {
						jsonOther.put(entry.getKey(), String.valueOf(entry.getValue()));
					}
				}
			} catch (JSONException e) {
				LogUtil.e("label not stored: " + e.getMessage());
			}
			args.put(strOther, jsonOther.toString());
		}
		return args;
	}

	private static void putOtherLabels(HashMap<String, Object> map, String strJson) {
		try {
			JSONObject jsonOther = new JSONObject(strJson);
			Iterator<String> keys = jsonOther.keys();
			while (keys.hasNext()) {
				String strKey = keys.next();
				map.put(strKey, jsonOther.getString(strKey));
			}
		} catch (JSONException e) {
			LogUtil.e("stored labels unreadable: " + e.getMessage());
		}
	}
}
