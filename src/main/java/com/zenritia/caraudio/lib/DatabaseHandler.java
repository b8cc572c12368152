/*
 * Wraps one SQLite table through SQLiteOpenHelper; each public method opens the database, does a
 * single insert, query or delete, and closes it again, so callers hold no connection between
 * calls.
 */
package com.zenritia.caraudio.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Keeps the logged-in user of the account server in SQLite: one row at a time.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Raising this runs onUpgrade, which drops the table and with it any stored user.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "caraudio_account";
	private static final String TABLE_LOGIN = "login";

	private static final String KEY_NAME = "name";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_UID = "uid";
	private static final String KEY_PWD = "pwd";
	private static final String KEY_DEVICE_ID = "device_id";
	private static final String KEY_CREATED_AT = "created_at";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id column is the rowid SQLite assigns, and email is UNIQUE, so inserting a second
		// row with the same email fails.
		db.execSQL("CREATE TABLE " + TABLE_LOGIN + "(id INTEGER PRIMARY KEY, " + KEY_NAME
				+ " TEXT, " + KEY_EMAIL + " TEXT UNIQUE, " + KEY_UID + " TEXT, " + KEY_PWD
				+ " TEXT, " + KEY_DEVICE_ID + " TEXT, " + KEY_CREATED_AT + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
		onCreate(db);
	}

	public void addUser(String name, String email, String uid, String pwd, String device_id,
			String created_at) {
		// Nothing is cleared before the insert, so one row at a time holds only if callers run
		// resetTables first; on a duplicate email SQLiteDatabase.insert returns -1 rather than
		// throwing, and the old row stays.
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_EMAIL, email);
		values.put(KEY_UID, uid);
		values.put(KEY_PWD, pwd);
		values.put(KEY_DEVICE_ID, device_id);
		values.put(KEY_CREATED_AT, created_at);
		db.insert(TABLE_LOGIN, null, values);
		db.close();
	}

	/**
	 * The stored user under the keys name, email, uid, pwd, device_id and created_at; empty when
	 * nobody is stored.
	 */
	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_LOGIN, new String[] { KEY_NAME, KEY_EMAIL, KEY_UID,
				KEY_PWD, KEY_DEVICE_ID, KEY_CREATED_AT }, null, null, null, null, null);
		// Only the first row is read; the map's keys are the column names in projection order, and
		// a column stored as null gives a null value.
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getColumnCount(); i++)
				user.put(cursor.getColumnName(i), cursor.getString(i));
		}
		cursor.close();
		db.close();
		return user;
	}

	public int getRowCount() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_LOGIN, null, null, null, null, null, null);
		int rowCount = cursor.getCount();
		cursor.close();
		db.close();
		return rowCount;
	}

	public void resetTables() {
		SQLiteDatabase db = getWritableDatabase();
		// Deletes every row but keeps the table, so later inserts need no onCreate.
		db.delete(TABLE_LOGIN, null, null);
		db.close();
	}
}
