/*
 * Wraps one SQLite database file that holds two app tables: a device table, whose rows store a
 * name, a phone number and eight prebuilt SMS command texts, and a log table of messages with a
 * timestamp and a direction flag. The constructor gets a helper shared by the whole process and
 * opens a writable handle that every method then uses. The helper's onCreate is empty, so callers
 * must run initDeviceTable or initLogTable before inserting into or reading from a table. Each
 * init method checks sqlite_master through tabIsExist and issues CREATE TABLE only when the table
 * is absent. The fetch methods return open Cursors, and the caller must close them.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendevel.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MaMsmDataBase {
    // all table define
    public static String KEY_ID = "_id";

    public static String TABLE_CONTENT = "table_content";
    
    /**
     * Device table name; the KEY_ALARM_* names below are its column names in the CREATE statement,
     * the inserts and the fetch projections.
     */
    public static String TABLE_DEVICE = "table_device";
	public static String KEY_ALARM_NAME = "alarm_name";
	public static String KEY_ALARM_ARM = "alarm_arm";
	public static String KEY_ALARM_DISARM = "alarm_disarm";
	public static String KEY_ALARM_STAY = "alarm_stay";
	public static String KEY_ALARM_STATUS = "alarm_status";
	public static String KEY_ALARM_CLEAR = "alarm_clear";
	public static String KEY_ALARM_CUSTOM = "alarm_custom";
	public static String KEY_ALARM_SWITCH_ON = "alarm_switch_on";
	public static String KEY_ALARM_SWITCH_OFF = "alarm_switch_off";
	public static String KEY_ALARM_TEL = "alarm_tel";
	public static String KEY_ALARM_CONTENT = "alarm_content";

	/**
	 * Log table name and its columns, created by initLogTable.
	 */
	public static String TABLE_LOG = "table_log";
	public static String KEY_LOG_NAME = "log_name";
	public static String KEY_LOG_TEL = "log_tel";
	public static String KEY_LOG_CONTENT = "log_content";
	public static String KEY_LOG_TIME = "log_time";
	public static String KEY_LOG_TYPE = "log_type";
	/**
	 * Values the caller passes as nType to insertLogData and that are stored in the log_type
	 * column.
	 */
	public static int LOG_RECV = 0;
	public static int LOG_SEND = 1;
	
	/**
	 * Name of the database file and the schema version passed to SQLiteOpenHelper; onUpgrade is
	 * empty, so raising the version would change no tables by itself.
	 */
	private static String DB_NAME = "SmsSql.db";
	private static int DB_VERSION = 1;
	private Context m_Context = null;
	
	/**
	 * Opened once in the constructor and shared by every method, so a MaMsmDataBase is usable as
	 * soon as it is built.
	 */
	private SQLiteDatabase m_sqliteDatabase = null;
	private DatabaseHelper m_databaseHelper =null;
	
	/**
	 * Opens the database file but creates no schema, because both callbacks are empty; the tables
	 * are created later by the init methods of the outer class.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		
		/**
		 * Single instance reused by every MaMsmDataBase, so all of them share one connection; it
		 * keeps the Context from the first call.
		 */
		private static DatabaseHelper m_instance = null;
		
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {				
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		public boolean deleteDatabase(Context context) {
			return context.deleteDatabase(DB_NAME);
		}
		
		/**
		 * Synchronized, so concurrent first calls still build only one helper; any Context passed
		 * after the first is ignored.
		 */
		static synchronized DatabaseHelper getInstance(Context context) {
			if(m_instance == null) {
				m_instance = new DatabaseHelper(context);
			}
			return m_instance;
		}
	}
	
    /**
     * getWritableDatabase creates the empty file on its first call and does disk I/O on the
     * calling thread.
     */
    public MaMsmDataBase(Context context) {
    	m_Context = context;
    	m_databaseHelper = DatabaseHelper.getInstance(m_Context);
    	m_sqliteDatabase = m_databaseHelper.getWritableDatabase();
    }
    
    public int getVersion() {
    	return m_sqliteDatabase.getVersion();
    }
    /**
     * Runs whatever SQL it is given, not only CREATE statements; both init methods pass their
     * CREATE TABLE text through it.
     */
    public void createTable(String strTable) {
    	m_sqliteDatabase.execSQL(strTable);
    }
    
    public boolean deleteDatabase(Context context) {
    	return m_databaseHelper.deleteDatabase(context);
    }
    
    /**
     * The row id is appended to the WHERE clause as a number; the method returns true only when at
     * least one row was removed.
     */
    public boolean deleteData(String strTableName, long rowId) {
        return m_sqliteDatabase.delete(strTableName, KEY_ID + "=" + rowId, null) > 0;
    }
    
    /**
     * SQLite throws SQLException here if the table does not exist, so check tabIsExist first.
     */
    public void deleteTable(String table) {
    	m_sqliteDatabase.execSQL("DROP TABLE " + table);
    }
    
    //判断表是否存在
    public boolean tabIsExist(String tabName){
    	boolean result = false;
    	if(tabName == null){
    		return false;
    	}
    	Cursor cursor = null;
    	try {
    		// Counts sqlite_master rows of type table with the trimmed name, so " table_log "
    		// finds table_log; a null name has already returned false.
    		String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
			cursor = m_sqliteDatabase.rawQuery(sql, new String[] {tabName.trim()});
			if(cursor.moveToNext()){
				int count = cursor.getInt(0);
				if(count>0){
					result = true;
				}
			}  
		} catch (Exception e) {
		}                 
    	// Closed after the try block; any exception leaves result false, so a failed lookup reads
    	// as "table missing".
    	if (cursor != null) {
    		cursor.close();
    	}
    	return result;
    }
    
    //获取数据库中表的数量
    public int getTableCount(){
    	int count = 0;    	
    	Cursor cursor = null;
    	try {
    		// Counts every table in the file, including any the platform creates, not only the two
    		// defined here.
    		String sql = "select count(*) as c from sqlite_master where type ='table';";
			cursor = m_sqliteDatabase.rawQuery(sql, null);
			if(cursor.moveToNext()){
				count = cursor.getInt(0);
			}  
		} catch (Exception e) {
		}       	
		if (cursor != null) {
			cursor.close();
		}
		return count;
    }
    
    /**
     * Can be called repeatedly: it creates the table only when tabIsExist reports it missing.
     */
    public void initDeviceTable() {
    	// if not exist the table,create it
        if (tabIsExist(TABLE_DEVICE) == false) {
        	// INTEGER PRIMARY KEY makes _id the rowid, so insert returns the new row's _id.
        	String strTable = "CREATE TABLE " + TABLE_DEVICE + " ("
        			+ KEY_ID + " INTEGER PRIMARY KEY,"
        			+ KEY_ALARM_NAME + " TEXT,"
        			+ KEY_ALARM_TEL + " TEXT,"
        			+ KEY_ALARM_ARM + " TEXT,"
        			+ KEY_ALARM_DISARM + " TEXT,"
        			+ KEY_ALARM_STAY + " TEXT,"
        			+ KEY_ALARM_STATUS + " TEXT,"
        			+ KEY_ALARM_CLEAR + " TEXT,"
        			+ KEY_ALARM_CUSTOM + " TEXT,"
        			+ KEY_ALARM_SWITCH_ON + " TEXT,"
        			+ KEY_ALARM_SWITCH_OFF + " TEXT)";
        	createTable(strTable);
        }
    }
    
    /**
     * Each command column is built as SmsContent[0] + password + "\n" + SmsContent[n] for n from 1
     * to 8; with [0]="A", password "1234" and [1]="B", the arm text is "A1234\nB". The resource
     * array needs at least nine entries, or this throws ArrayIndexOutOfBoundsException.
     */
    public long insertDeviceData(String strName, String strPsw,String strTel) {
    	
    	String [] m_strSms = m_Context.getResources().getStringArray(R.array.SmsContent);
    	
        ContentValues args = new ContentValues();
        args.put(KEY_ALARM_NAME, strName);
        args.put(KEY_ALARM_TEL, strTel);
        args.put(KEY_ALARM_ARM, m_strSms[0] + strPsw + "\n" + m_strSms[1]);
        args.put(KEY_ALARM_DISARM, m_strSms[0] + strPsw + "\n" + m_strSms[2]);
        args.put(KEY_ALARM_STAY, m_strSms[0] + strPsw + "\n" + m_strSms[3]);
        args.put(KEY_ALARM_STATUS, m_strSms[0] + strPsw + "\n" + m_strSms[4]);
        args.put(KEY_ALARM_CLEAR, m_strSms[0] + strPsw + "\n" + m_strSms[5]);
        args.put(KEY_ALARM_CUSTOM, m_strSms[0] + strPsw + "\n" + m_strSms[6]);
        args.put(KEY_ALARM_SWITCH_ON, m_strSms[0] + strPsw + "\n" + m_strSms[7]);
        args.put(KEY_ALARM_SWITCH_OFF, m_strSms[0] + strPsw + "\n" + m_strSms[8]);

        // Returns the new _id, or -1 if the insert fails.
        return m_sqliteDatabase.insert(TABLE_DEVICE, KEY_ID, args);
    }
    
	/**
	 * A null name gives false without a query; otherwise the method counts device rows whose name
	 * matches exactly and returns true when the count is above zero.
	 */
	public boolean isExistDeviceName(String strName) throws SQLException {
		boolean bResult = true;
		if (strName == null) {
			bResult = false;
		} else {
			Cursor cursor = null;
			cursor = m_sqliteDatabase.query(true, TABLE_DEVICE, 
					new String[] {"count(*)"}, KEY_ALARM_NAME + "= ?", new String[] {strName}, null, null, null, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count <= 0) {
					bResult = false;
				}
			} else {
				bResult = false;
			}
			cursor.close();
		}

		return bResult;
	}  
    
    /**
     * strTitle is used as the column name, so it must be one of the KEY_ALARM_* names; only that
     * one column of the row with this _id is changed.
     */
    public boolean updateDeviceData(long id, String strTitle, String strContent) {
        ContentValues args = new ContentValues();
    
        args.put(strTitle, strContent);
        
        return m_sqliteDatabase.update(TABLE_DEVICE, args, KEY_ID + "= " + id, null) > 0;
    }
    
    public boolean deleteDeviceData(long rowId) {
        return deleteData(TABLE_DEVICE, rowId);
    }   

    /**
     * All device rows in no set order; the caller owns and must close the Cursor.
     */
    public Cursor fetchDeviceAllData() {
    	return m_sqliteDatabase.query(TABLE_DEVICE, new String[] { KEY_ID, KEY_ALARM_NAME, KEY_ALARM_TEL, KEY_ALARM_ARM, KEY_ALARM_DISARM, KEY_ALARM_STAY, KEY_ALARM_STATUS, KEY_ALARM_CLEAR, KEY_ALARM_CUSTOM, KEY_ALARM_SWITCH_ON, KEY_ALARM_SWITCH_OFF }, null, 
        		null, null, null, null);
    }

    /**
     * Already moved to the first row; when no row has this id the Cursor is empty, so check
     * getCount or the result of moveToFirst before reading.
     */
    public Cursor fetchDeviceData(long id) throws SQLException {
        Cursor mCursor = m_sqliteDatabase.query(true, TABLE_DEVICE, new String[] { KEY_ID, KEY_ALARM_NAME, KEY_ALARM_TEL, KEY_ALARM_ARM, KEY_ALARM_DISARM, KEY_ALARM_STAY, KEY_ALARM_STATUS, KEY_ALARM_CLEAR, KEY_ALARM_CUSTOM, KEY_ALARM_SWITCH_ON, KEY_ALARM_SWITCH_OFF },
                KEY_ID + "= " + id, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }  
    
    /*log table*/
    public void initLogTable() {
    	// if not exist the table,create it
        if (tabIsExist(TABLE_LOG) == false) {
        	// Same _id rule as the device table; log_type holds LOG_RECV or LOG_SEND.
        	String strTable = "CREATE TABLE " + TABLE_LOG + " ("
        			+ KEY_ID + " INTEGER PRIMARY KEY,"
        			+ KEY_LOG_NAME + " TEXT,"
        			+ KEY_LOG_TEL + " TEXT,"
        			+ KEY_LOG_CONTENT + " TEXT,"
        			+ KEY_LOG_TIME + " TEXT,"
        			+ KEY_LOG_TYPE + " INTERGER)";
        	createTable(strTable);
        }
    }
    
    public long insertLogData(String strName, String strTel,String strContent, int nType) {
    	
    	// Uses the default locale and time zone with two spaces between date and time; the fields
    	// are fixed-width and run from largest to smallest, so sorting by this text gives time
    	// order.
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String strTime = formatter.format(curDate);
		
        ContentValues args = new ContentValues();
        args.put(KEY_LOG_NAME, strName);
        args.put(KEY_LOG_TEL, strTel);
        args.put(KEY_LOG_CONTENT, strContent);
        args.put(KEY_LOG_TIME, strTime);
        args.put(KEY_LOG_TYPE, nType);

        return m_sqliteDatabase.insert(TABLE_LOG, KEY_ID, args);
    }
     
    /**
     * All log rows in no set order; the caller must close the Cursor.
     */
    public Cursor fetchLogAllData() {
    	return m_sqliteDatabase.query(TABLE_LOG, new String[] { KEY_ID, KEY_LOG_NAME, KEY_LOG_TEL, KEY_LOG_CONTENT, KEY_LOG_TIME, KEY_LOG_TYPE }, null, 
        		null, null, null, null);
    }
    
    /**
     * Deletes every log row with this name; String.valueOf turns a null name into "null", which
     * matches only rows whose name is that literal text.
     */
    public boolean DeleteLog(String strName) {
		return m_sqliteDatabase.delete(TABLE_LOG, KEY_LOG_NAME + "= ?", new String[] {String.valueOf(strName)}) > 0;
	}
    /*log end*/
}
