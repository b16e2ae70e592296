/*
 * SAX handler that collects rows while parsing and writes them only in endDocument, so a parse
 * error before the end leaves the database untouched. startElement takes the version from the
 * update element and turns each row element into a table name plus ContentValues. endDocument
 * inserts the rows in file order, stores the version and marks the handler as applied, which
 * deleteFile then reports.
 */
package com.dravera.stlouismarathon.xml;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dravera.stlouismarathon.util.SeedPreferences;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies a database update file to a skin's database:
 * <pre>
 * &lt;update version="5"&gt;
 *     &lt;row table="Events" _id="1" Name="Race day"/&gt;
 * &lt;/update&gt;
 * </pre>
 * Each row is inserted, replacing the row with the same key; the other attributes are its columns.
 * At the end of the file all rows are written in one transaction with the version, under
 * "&lt;updateType&gt;UpdateVersion" in the Settings table.
 */
public class DatabaseXMLHandler extends DefaultHandler {

	private final SQLiteDatabase mDatabase;
	private final SeedPreferences mSettings;
	private final String mUpdateType;
	/**
	 * Parallel lists: mTables.get(i) is the table for mRows.get(i).
	 */
	private final List<String> mTables = new ArrayList<String>();
	private final List<ContentValues> mRows = new ArrayList<ContentValues>();
	private String mVersion;
	private boolean mApplied;

	/**
	 * @param database the database to update, or null for the settings' own skin database.
	 */
	public DatabaseXMLHandler(SQLiteDatabase database, SeedPreferences settings, String updateType) {
		mSettings = settings;
		// Otherwise the settings' own database is used, which is the same one putString writes the
		// version to.
		mDatabase = database != null ? database : settings.getDatabase();
		mUpdateType = updateType;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (qName.equals("update")) {
			mVersion = attributes.getValue("version");
		} else if (qName.equals("row")) {
			ContentValues values = new ContentValues();
			for (int i = 0; i < attributes.getLength(); i++) {
				// Every attribute except table becomes a column, stored as a string.
				if (!attributes.getQName(i).equals("table")) {
					values.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
			mTables.add(attributes.getValue("table"));
			mRows.add(values);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		// A file without a version fails before any write, so no rows are applied and deleteFile
		// stays false.
		if (mVersion == null) {
			throw new SAXException("The update file has no version");
		}
		mDatabase.beginTransaction();
		try {
			for (int i = 0; i < mRows.size(); i++) {
				mDatabase.insertWithOnConflict(mTables.get(i), null, mRows.get(i), SQLiteDatabase.CONFLICT_REPLACE);
			}
			// When mDatabase is the settings' own database, this version write falls inside the
			// open transaction and commits or rolls back together with the rows.
			mSettings.putString(mUpdateType + "UpdateVersion", mVersion);
			mDatabase.setTransactionSuccessful();
		} finally {
			mDatabase.endTransaction();
		}
		// Reached only when the transaction block did not throw.
		mApplied = true;
	}

	/**
	 * True once the file is applied, so its local copy is no longer needed.
	 */
	public boolean deleteFile() {
		return mApplied;
	}
}
