/*
 * SQLiteOpenHelper that builds a skin's database file name from the skin and, for the client
 * event, its database version. On first open it runs each statement of assets/schema.sql to build
 * the tables. Schema version 1 is the only one, so onUpgrade does nothing.
 */
package com.dravera.stlouismarathon.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Opens a skin's event database, creating the schema from assets/schema.sql on first open.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * The schema version passed to SQLiteOpenHelper; it is separate from the version that appears
	 * in the file name.
	 */
	private static final int SCHEMA_VERSION = 1;

	private final Context mContext;

	/**
	 * Opens "&lt;skin&gt;_&lt;version&gt;.sqlite", or "&lt;skin&gt;.sqlite" for version -100.
	 */
	public DBHelper(Context context, String skin, int version) {
		// For example, skin stlouismarathon with version 3 gives stlouismarathon_3.sqlite, while
		// -100 marks a child skin and leaves the version out.
		super(context, version == -100 ? skin + ".sqlite" : skin + "_" + version + ".sqlite", null, SCHEMA_VERSION);
		mContext = context;
	}

	/**
	 * Opens a child skin's "&lt;skin&gt;.sqlite".
	 */
	public DBHelper(Context context, String skin) {
		this(context, skin, -100);
	}

	public String getDBName() {
		return getDatabaseName();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			InputStream in = mContext.getAssets().open("schema.sql");
			try {
				// The \A delimiter makes the Scanner return the whole file as one token, which is
				// then split on ';', so the schema may use ';' only between statements. Blank
				// pieces, such as the one after the last ';', are skipped.
				for (String statement : new Scanner(in, "UTF-8").useDelimiter("\\A").next().split(";")) {
					if (statement.trim().length() > 0) {
						db.execSQL(statement);
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("schema.sql is missing from the assets", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is only the first schema version.
	}
}
