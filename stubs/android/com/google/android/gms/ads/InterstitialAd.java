// Stand-in for Google's ads SDK (not served by any registry): an interstitial that "loads" at
// once, reports onAdLoaded to its listener later on the main thread (onAdFailedToLoad with the
// network error code when the device is offline), and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

	private final Context context;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	/**
	 * Ignored here; the real ad needs this id to load.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		final boolean online = network != null && network.isConnected();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = online;
				if (listener != null && online) {
					listener.onAdLoaded();
				} else if (listener != null) {
					listener.onAdFailedToLoad(2);
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Shows nothing, while the real one opens the ad full screen.
	 */
	public void show() {
	}
}
