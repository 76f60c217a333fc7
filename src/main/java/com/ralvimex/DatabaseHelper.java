/*
 * SQLite open helper at schema version 1. It runs each supplied SQL string when the database file
 * is first created and does nothing on upgrade. shareToPublic copies the database file from the
 * app's databases directory into its files area under the same name, opened world-readable. Any
 * I/O error is printed and swallowed.
 */
package com.ralvimex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DatabaseHelper extends SQLiteOpenHelper {

	private String[] createTableSQL = null;

	private Context context = null;
	private String dbName;

	public DatabaseHelper(Context context, String dbName, String[] createTableSQL) {
		super(context, dbName, null, 1);
		this.context = context;
		this.dbName = dbName;
		this.createTableSQL = createTableSQL;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Statements run in array order; a null array throws NullPointerException here.
		for (int i = 0; i < createTableSQL.length; i++) {
			db.execSQL(createTableSQL[i]);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void shareToPublic() {
		FileInputStream inputStream = null;
		FileOutputStream outStream = null;

		// Open your local db as the input stream
		File sourcePath = new File("/data/data/"
				+ context.getPackageName() + "/databases/"
				+ dbName);
		try {
			inputStream = new FileInputStream(sourcePath);
			outStream = context.openFileOutput(
					dbName,
					Context.MODE_WORLD_READABLE);
			FileUtil.copyFileThroughStream(inputStream,
					outStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failed close of one still lets the other
			// close.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
