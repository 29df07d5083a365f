// Stand-in for Android's media provider (authority "media"), which Robolectric replaces with one
// that refuses the file paths the app reads and writes. It keeps the video rows in an in-memory
// SQLite table and takes the media scanner's scan_file call. register() puts it in place.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

public class MediaStandIn extends ContentProvider {

	private SQLiteDatabase db;

	public static MediaStandIn register() {
		return Robolectric.buildContentProvider(MediaStandIn.class).create(MediaStore.AUTHORITY).get();
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
				+ " _display_name TEXT, _size INTEGER, mime_type TEXT)");
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!MediaStore.SCAN_FILE_CALL.equals(method)) {
			return null;
		}
		File file = new File(arg);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
		values.put(MediaStore.MediaColumns.TITLE, file.getName().replaceFirst("[.][^.]*$", ""));
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		// Every scanned file is recorded as video/mp4 without being read, unlike the real scanner.
		values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Every URI reads the one video table, while the real provider picks a table by URI;
		// update and delete do the same.
		return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, db.insert("video", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("video", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("video", values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return "video/mp4";
	}
}
