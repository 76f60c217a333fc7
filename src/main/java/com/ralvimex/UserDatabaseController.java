/*
 * Stores app events in a local SQLite table named Events and reads, logs or deletes them. One
 * shared instance, made on the first getInstance call, opens a writable database through
 * DatabaseHelper with the table's create statement. Each row holds an auto-increment id, the event
 * time, a type, a value and a creation time, both times written as Timestamp text.
 */
package com.ralvimex;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

public class UserDatabaseController {
	private static UserDatabaseController _instance = null;

	private SQLiteDatabase database = null;
	private DatabaseHelper databaseHelper = null;

	public enum IsCurrentUse {
		CURRENT_USE, NOT_CURRENT_USE, REMEMBER_CURRENT_USE, LOGOUT
	}

	public static UserDatabaseController getInstance(Context aContext) {
		// Created once, on the first call; later calls return it and ignore their Context.
		if (_instance == null) {
			_instance = new UserDatabaseController("AppStat", aContext);
		}
		return _instance;
	}

	public UserDatabaseController(String aDatabaseName, Context aContext) {
		String[] arrStrCreateDefaultDatabase_t = new String[] {
				"CREATE TABLE IF NOT EXISTS Events( "
						+ "event_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
						+ "timestamp TIMESTAMP(14) NOT NULL,"
						+ "type VARCHAR(255) NOT NULL DEFAULT 0,"
						+ "value VARCHAR(255) NOT NULL DEFAULT 0, "
						+ "created TIMESTAMP(14) NOT NULL  )" };
		databaseHelper = new DatabaseHelper(aContext, aDatabaseName,
				arrStrCreateDefaultDatabase_t);
		database = databaseHelper.getWritableDatabase();
	}

	public void deleteAllRecords() {
		Log.i("AppStatManager", "Delete All Records");

		String strDeleteSQL_t = "DELETE FROM Events";
		database.execSQL(strDeleteSQL_t);
	}

	public void deleteEventsByTime(Timestamp aCurrentTimestamp) {
		// Clearing the nanoseconds changes the caller's Timestamp, and toString then ends in ".0",
		// which the split removes: "yyyy-mm-dd hh:mm:ss.0" becomes "yyyy-mm-dd hh:mm:ss".
		aCurrentTimestamp.setNanos(0);

		String[] arrStrTime_t = aCurrentTimestamp.toString().split("\\.");
		String strTime_t = arrStrTime_t[0];

		// SQLite compares the text, and stored times keep their fraction, so a row stored at
		// hh:mm:ss.25 within the cutoff second sorts after the cutoff and is kept.
		String strDeleteSQL_t = "DELETE FROM Events WHERE timestamp < \""
				+ strTime_t + "\"";
		database.execSQL(strDeleteSQL_t);
	}

	public void insertRecord(String _type, String _value) {
		Timestamp currentTime = new Timestamp((new Date()).getTime());

		String strInsertSQL_t = "INSERT INTO Events ( "
				+ "timestamp, type, value, created )" + " VALUES ( ?, ?, ?, ? )";
		// String.valueOf on a null String gives the text "null", so the NOT NULL columns accept
		// it; timestamp and created get the same instant.
		database.execSQL(strInsertSQL_t, new Object[] {
				currentTime.toString(), String.valueOf(_type),
				String.valueOf(_value), currentTime.toString() });
	}

	// aRecord: event_id, timestamp, type, value, created
	// records: aRecord + aRecord + aRecord ...
	public Vector<Vector<String>> GetAllRecords() {
		Vector<Vector<String>> records = new Vector<Vector<String>>();
		String strSelectSQL_t = "SELECT * FROM Events";
		Cursor cursor = database.rawQuery(strSelectSQL_t, null);

		if (cursor.moveToFirst()) {
			do {
				Vector<String> aRecord_t = new Vector<String>();
				// Columns are read by position in the create order, so a schema change must keep
				// that order; an empty table yields an empty vector.
				aRecord_t.add(Integer.valueOf(cursor.getInt(0)).toString());
				aRecord_t.add(cursor.getString(1));
				aRecord_t.add(cursor.getString(2));
				aRecord_t.add(cursor.getString(3));
				aRecord_t.add(cursor.getString(4));
				records.add(aRecord_t);
			} while (cursor.moveToNext());

			cursor.close();// otherwise resource leak
		} else {
			cursor.close();
		}

		return records;
	}

	public void PrintAllRecords() {
		Log.i("UserDatabaseController", "PrintAllRecord");

		String strSelectSQL_t = "SELECT * FROM Events";
		Cursor cursor = database.rawQuery(strSelectSQL_t, null);

		if (cursor.moveToFirst()) {
			do {

				// Same row layout as GetAllRecords, written to the log separated by spaces.
				Log.i("UserDatabaseController", cursor.getInt(0) + " "
						+ cursor.getString(1) + " " + cursor.getString(2) + " "
						+ cursor.getString(3) + " " + cursor.getString(4));
			} while (cursor.moveToNext());

			cursor.close();// otherwise resource leak
		} else {
			cursor.close();
		}
	}

}
