/*
 * Builds its rows from a media store query for video paths that contain a VideoDownloader folder
 * at any depth, sorted by title, and shows each row's title and formatted size. Each row's map
 * also holds the media id under "image" and the path under "video", and all four values go to
 * PopupAct as extras. The static flag is the only way a reload is triggered after onCreate.
 */
package com.pelravex.tubevideodownloader;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the videos that the download service saved to the VideoDownloader folder, as the media
 * store holds them. A tap opens PopupAct for the video.
 */
public class FragDownload extends ListActivity {

	/** Set by PopupAct after a delete or rename, so the list is read again when it shows. */
	public static boolean popup = false;

	private final ArrayList<HashMap<String, String>> videos = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears a flag left over from an earlier visit, because onCreate loads the list anyway.
		popup = false;
		loadVideos();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (popup) {
			popup = false;
			loadVideos();
		}
	}

	private void loadVideos() {
		// Empties the list first, so a reload does not append duplicates.
		videos.clear();
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
						MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA },
				MediaStore.Video.Media.DATA + " LIKE ?", new String[] { "%/VideoDownloader/%" },
				MediaStore.Video.Media.TITLE);
		// A null cursor leaves the list empty instead of failing.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				HashMap<String, String> video = new HashMap<String, String>();
				// Indexes follow the projection order 0 _ID, 1 TITLE, 2 SIZE, 3 DATA; a size of
				// 1536 bytes becomes "1.50 KB".
				video.put("image", cursor.getString(0));
				video.put("title", cursor.getString(1));
				video.put("size", Utils.ConvertByte(cursor.getLong(2)));
				video.put("video", cursor.getString(3));
				videos.add(video);
			}
			cursor.close();
		}
		setListAdapter(new SimpleAdapter(this, videos, android.R.layout.simple_list_item_2,
				new String[] { "title", "size" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// videos is the adapter's own list, so the tapped position selects the matching row.
		HashMap<String, String> video = videos.get(position);
		startActivity(new Intent(this, PopupAct.class).putExtra("title", video.get("title"))
				.putExtra("size", video.get("size")).putExtra("image", video.get("image"))
				.putExtra("video", video.get("video")));
	}
}
