/*
 * SQLite store for downloads, one table, schema version 1. values maps a Download onto every
 * column. AddDownload inserts or overwrites, UpdateDownload rewrites an existing row, and
 * GetDownloadById reads a row back; DownloadServiceTest uses that last one to check status, file
 * name and size.
 */
package com.pelravex.tubevideodownloader.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps every download, keyed by its NotifyID.
 */
public class Database extends SQLiteOpenHelper {

	private static final String TABLE = "downloads";

	public Database(Context context) {
		super(context, "downloads.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Speed has no column, so it is never stored and a loaded Download always has Speed 0.
		db.execSQL("CREATE TABLE " + TABLE + " (NotifyID INTEGER PRIMARY KEY, URL TEXT, FileName TEXT,"
				+ " Title TEXT, VideoID TEXT, Quality INTEGER, Downloaded INTEGER, TotalBytes INTEGER,"
				+ " Status INTEGER, TStatus TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private ContentValues values(Download d) {
		ContentValues values = new ContentValues();
		values.put("NotifyID", d.NotifyID);
		values.put("URL", d.URL);
		values.put("FileName", d.FileName);
		values.put("Title", d.Title);
		values.put("VideoID", d.VideoID);
		values.put("Quality", d.Quality);
		values.put("Downloaded", d.Downloaded);
		values.put("TotalBytes", d.TotalBytes);
		values.put("Status", d.Status);
		values.put("TStatus", d.TStatus);
		return values;
	}

	public void AddDownload(Download d) {
		// CONFLICT_REPLACE makes a second add with the same NotifyID replace the first row instead
		// of failing.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values(d), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void UpdateDownload(Download d) {
		// Matches on NotifyID only; when no row has that id, nothing is written and no error is
		// raised.
		getWritableDatabase().update(TABLE, values(d), "NotifyID = ?", new String[] { String.valueOf(d.NotifyID) });
	}

	/** The stored download, or null when there is none with that id. */
	public Download GetDownloadById(int id) {
		Cursor c = getReadableDatabase().query(TABLE, null, "NotifyID = ?", new String[] { String.valueOf(id) },
				null, null, null);
		// The finally block closes the cursor on every path, including the early null return.
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			Download d = new Download();
			// getColumnIndexOrThrow throws when a column is missing instead of reading the wrong
			// index.
			d.NotifyID = c.getInt(c.getColumnIndexOrThrow("NotifyID"));
			d.URL = c.getString(c.getColumnIndexOrThrow("URL"));
			d.FileName = c.getString(c.getColumnIndexOrThrow("FileName"));
			d.Title = c.getString(c.getColumnIndexOrThrow("Title"));
			d.VideoID = c.getString(c.getColumnIndexOrThrow("VideoID"));
			d.Quality = c.getInt(c.getColumnIndexOrThrow("Quality"));
			d.Downloaded = c.getLong(c.getColumnIndexOrThrow("Downloaded"));
			d.TotalBytes = c.getLong(c.getColumnIndexOrThrow("TotalBytes"));
			d.Status = c.getInt(c.getColumnIndexOrThrow("Status"));
			d.TStatus = c.getString(c.getColumnIndexOrThrow("TStatus"));
			return d;
		} finally {
			c.close();
		}
	}
}
