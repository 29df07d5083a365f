/*
 * Per-download holder for the context, the notification manager and the service state, plus two
 * stop flags.
 */
package com.pelravex.tubevideodownloader.download;

import android.content.Context;

import com.pelravex.tubevideodownloader.NotificationsManager;

/**
 * The control flags of one running download, which onStartCommand sets to stop (Cancel) or
 * delete (Cancel and Delete) it.
 */
public class Server {

	/**
	 * volatile makes a write from one thread visible to other threads that read the flag without
	 * locking.
	 */
	public volatile boolean Cancel = false;
	public volatile boolean Delete = false;
	final Context context;
	final NotificationsManager manager;
	final ServicesInDownload.State state;

	public Server(Context context, NotificationsManager manager, ServicesInDownload.State state) {
		this.context = context;
		this.manager = manager;
		this.state = state;
	}
}
