/*
 * Each provider handles one lookup. generateDownloadLink starts an AsyncTask whose background step
 * reads the config, and whose main-thread step calls the interface given through
 * setVimeoInterface.
 */
package com.pelravex.tubevideodownloader.download;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Turns a Vimeo video id into the link of its file, read from the video's player config off the
 * main thread, and hands it to the VimeoInterface on the main thread with the title and action.
 */
public class VimeoDownloadLinkProvider {

	public interface VimeoInterface {
		void onSuccess(String url, String name, String action);
	}

	private final String videoId;
	private final String title;
	private final Activity activity;
	private final String action;
	private VimeoInterface vimeoInterface;

	public VimeoDownloadLinkProvider(String videoId, String title, Activity activity, String action) {
		this.videoId = videoId;
		this.title = title;
		this.activity = activity;
		this.action = action;
	}

	/**
	 * The callback is read only in onPostExecute, so it can be set at any time before the result
	 * arrives; if it is still null, the result is dropped.
	 */
	public void setVimeoInterface(VimeoInterface vimeoInterface) {
		this.vimeoInterface = vimeoInterface;
	}

	public void generateDownloadLink() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					InputStream stream = new URL("http://player.vimeo.com/video/" + videoId + "/config").openStream();
					// An empty body makes next() throw, and the catch turns that into a null
					// result.
					String config = new Scanner(stream, "UTF-8").useDelimiter("\\A").next();
					stream.close();
					// The first progressive file of the config is the one to play or download.
					return new JSONObject(config).getJSONObject("request").getJSONObject("files")
							.getJSONArray("progressive").getJSONObject(0).getString("url");
				} catch (Exception e) {
					Log.e("Vimeo", "link of " + videoId, e);
					// Any failure, whether network, JSON shape or an empty progressive array, ends
					// here as null.
					return null;
				}
			}

			@Override
			protected void onPostExecute(String url) {
				// Nothing is called on failure or while the activity is finishing, so callers
				// never get an error callback.
				if (url != null && vimeoInterface != null && !activity.isFinishing()) {
					vimeoInterface.onSuccess(url, title, action);
				}
			}
		}.execute();
	}
}
