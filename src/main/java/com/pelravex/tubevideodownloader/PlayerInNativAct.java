/*
 * Plays the video whose URI string arrives in the "video" intent extra, after first requesting an
 * interstitial ad. onCreate starts the ad load and sets a listener that, on load or on failure,
 * calls displayInterstitial to set up and start playback.
 */
package com.pelravex.tubevideodownloader;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PlayerInNativAct extends Activity {

	private InterstitialAd interstitial;
	
	/**
	 * Runs from onAdLoaded or onAdFailedToLoad, so the video view is set up, and plays, once the
	 * ad has loaded or failed to. It plays the "video" extra that its callers hand it.
	 */
	public void displayInterstitial() {
		// Shows the ad only if it loaded; after a failed load, playback setup goes ahead without
		// it.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
		Bundle bundle = new Bundle();
		Log.i("","bundle"+bundle);
		
		final VideoView videoView = (VideoView) findViewById(R.id.Rocket_videoview);
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video")));
		videoView.setMediaController(new MediaController(this));
		// Starting in onPrepared begins playback only once the video source is ready.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				videoView.start();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videoplayer_act);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				displayInterstitial();
			}
		});
	}

}
