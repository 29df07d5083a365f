/*
 * Downloads files over HTTP on background threads, one Downloader per notification ID, and reports
 * progress through NotificationsManager. onStartCommand reads the "Action" extra: "Delete"
 * cancels, forgets and un-notifies a download; "Redl" rebuilds a record from the database and
 * starts it again; "RN" only removes a notification; anything else creates a new Download from the
 * extras, stores it and starts it. The service thread and the workers share the Downloads map and
 * each worker's Server Cancel/Delete flags, which is how a running transfer is told to stop.
 * Status values set here are 0 connecting, 4 transferring or deleted, 1 complete, 2 error and 3
 * stopped.
 */
package com.pelravex.tubevideodownloader.download;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.pelravex.tubevideodownloader.NotificationsManager;
import com.pelravex.tubevideodownloader.R;
import com.pelravex.tubevideodownloader.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

public class ServicesInDownload extends Service {
	/**
	 * Created in onCreate; used to add new downloads and to read and rewrite records for "Redl".
	 */
	public Database database;
	public Activity loadedActivity;
	/**
	 * Sizes chunkBuffer and is the remaining-bytes threshold used when a final partial chunk is
	 * sized.
	 */
	private static final int MAX_BUFFER_SIZE = 4096;
	/**
	 * Static flag set true in onCreate.
	 */
	public static boolean serviceState = false;
	private NotificationsManager mgr;
	public boolean ConvertCanceled = false;
	private Context mCtx;
	private Handler mHandler;

	/**
	 * Keyed by Download.NotifyID; an entry means a Downloader is registered for that ID, and
	 * workers remove their own entry when they end in completion or error.
	 */
	public SparseArray<Downloader> Downloads = new SparseArray<Downloader>();

	/**
	 * Refuses a second worker for an ID that is already registered and only logs it; startId is
	 * handed to the worker so it can call stopSelf(startId) when it finishes.
	 */
	public void StartThread(Download mDownload, int startId) {
		System.out
				.println("~~~~~~~~~~>>>>>>Start Thread In<<<<~~~~~~~~~"
						+ mDownload.NotifyID);
		if (Downloads.get(mDownload.NotifyID) == null) {
			Downloader mDownloader = new Downloader(mDownload, startId);
			Downloads.put(mDownload.NotifyID, mDownloader);
			new Thread(mDownloader).start();
		} else {
			System.out
					.println("~~~~~~~~~~~~~~~~~~~~IS NOT NULOLLLLLLLLL~~~~~~~~~~~~~~~~~~~");
			Log.d("OGMod",
					"E:StartThread" + " " + mDownload.NotifyID);
		}
	}

	/**
	 * Runs one transfer; its fields hold the per-run state, and run() may restart itself on a new
	 * thread with the same fields, using rescaned to limit retries.
	 */
	class Downloader implements Runnable {

		@Override
		public void run() {
			try {
				// showNotification returns a State that is stored back, so every later
				// updateNotification call works on what it returned.
				state.download.TStatus = getString(R.string.Rocket_Connect);
				state = mgr.showNotification(state);

				state.download.Status = 0;
				// With no network the worker stops the service for its startId and reports an
				// error without opening a connection.
				if (Utils.isOnline(mCtx) == false) {
					System.out.println("11111111111111111111111111111111");
					Log.i("", "error else");
					ServicesInDownload.this.stopSelf(startId);
					state.download.Status = 2;
					state.download.TStatus = getString(R.string.Rocket_NoNet);
					mgr.updateNotification(state);
					return;
				}
				Log.i("download url", "" + state.download.URL);
				connection = (HttpURLConnection) new URL(state.download.URL)
						.openConnection();
				// Downloaded is round-tripped through a string; a value above Integer.MAX_VALUE
				// throws NumberFormatException, which the outer catch reports as an error.
				downloadedBytes = Integer.parseInt(state.download.Downloaded
						+ "");
				System.out
						.println("222222222222222222222222222222222~~~~~"
								+ downloadedBytes);

				// A negative count asks for the whole file; otherwise the existing file's length
				// becomes the resume point, e.g. a 5000-byte partial file sends "Range:
				// bytes=5000-" and sets Downloaded to 5000, while a missing file resets Downloaded
				// to 0.
				if (downloadedBytes < 0) {
					System.out
							.println("111111111111111111111111111111113333333");
					connection.setRequestProperty("Range", "bytes=0-");
				} else {
					System.out
							.println("1111111111111111111111111111111144444444444~~"
									+ state.download.FileName);
					file = new File(state.download.FileName);
					if (file.exists()) {
						System.out
								.println("11111111111111111111111111111111666666666666~"
										+ file.length());
						Log.i("", "file exist" + state.download.Downloaded);
						state.download.Downloaded = file.length();
						connection.setRequestProperty("Range", "bytes="
								+ file.length() + "-");

					} else {
						System.out
								.println("11111111111111111111111111111111555555555555");
						Log.i("", "file exist else" + state.download.Downloaded);
						state.download.Downloaded = 0;
						connection.setRequestProperty("Range", "bytes=0-");

					}

				}
				Log.i("came outside", "");
				connection.setDoInput(true);
				connection.setDoOutput(false);

				// getContentLength makes HttpURLConnection connect and returns -1 when the length
				// is unknown; a fresh download whose length equals the stored TotalBytes is marked
				// with the Rocket_CNTR status and unregistered.
				if (state.download.Downloaded == 0) {
					contentLength = connection.getContentLength();
					System.out
							.println("~~~~~~~~~~~~~~~jjjjjjjjjjjjj~~~~~~~~~~~~~>>>"
									+ contentLength);
					System.out
							.println("~~~~~~~~~~~~~~~state.download.TotalBytes~~~~~~~~~~~~~>>>"
									+ state.download.TotalBytes);
					Log.i("else size",
							"" + connection.getContentLength());

					if (contentLength == state.download.TotalBytes) {
						System.out
								.println("11111111111111111111111111111111777777777777777");
						Log.i("",
								"" + state.download.Status + "totalbytes"
										+ state.download.TStatus);
						state.download.TStatus = getString(R.string.Rocket_CNTR);
						state.download.Status = 2;
						mgr.updateNotification(state);
						Downloads.remove(state.download.NotifyID);
					}
				} else {
					System.out
							.println("1111111111111111111111111111111188888888888");
					contentLength = connection.getContentLength();
					Log.i("if size", contentLength + "");

				}
				// Cancel and Delete are written by onStartCommand on another thread; Cancel
				// without Delete means a user stop, reported as status 3 before returning.
				if (!server.Cancel) {
					long check = state.download.TotalBytes;
					// rescaned is already true on a second pass of run(), so a repeated attempt
					// ends as an error instead of looping.
					if (rescaned) {
						Log.i("rescanned error", state.download.TotalBytes
								+ "");
						state.download.TStatus = getString(R.string.Rocket_Error);
						state.download.Status = 2;
						mgr.updateNotification(state);
						Downloads.remove(state.download.NotifyID);
						return;
					} else {
						rescaned = true;
						Log.i("else rescanned error", state.download.TotalBytes
								+ "");
						resumedBytes = Integer
								.parseInt(state.download.Downloaded + "");
						if (resumedBytes < 0) {
							connection
									.setRequestProperty("Range", "bytes=0-");
						}

						// Opened in append mode so bytes from a ranged response extend the partial
						// file already on disk.
						fileOutputStream = new FileOutputStream(
								state.download.FileName, true);

					}
				} else if (server.Delete) {
					state.download.Status = 4;
				} else {
					state.download.Status = 3;
					state.download.TStatus = getString(R.string.Rocket_Stopped);
					mgr.updateNotification(state);

					return;
				}
				// ---------------------Downloading
				if (contentLength > 1000)

				{
					// Only responses longer than 1000 bytes reach here; 1000 or fewer, including
					// -1 for an unknown length, fall through to the rescaned branches below.
					System.out
							.println("111111111111111111111111111111111111111111!!!!!!!!!!!!!!!!!!!!!!");
					Log.i("cameout size", connection.getContentLength() + "");

					// The stream is still null only when the Delete branch ran, and then the file
					// is opened for overwriting.
					if (fileOutputStream == null)
						fileOutputStream = new FileOutputStream(
								state.download.FileName);
					System.out
							.println("11111111111111111111111111111111$$$$$$$$$$$$$$");
					File mFilePath = new File(state.download.FileName);
					// Free space is block size times available blocks in long arithmetic, since
					// e.g. 4096 * 1,000,000 = 4,096,000,000 would overflow an int; it is compared
					// with the TotalBytes stored before this response.
					StatFs stat = new StatFs(mFilePath.getPath());
					if (((long) stat.getBlockSize() * (long) stat
							.getAvailableBlocks()) > state.download.TotalBytes) {
						System.out
								.println("11111111111111111111111111111111^^^^^^^^^^^^^");
						// Request properties must be set before this; if getContentLength already
						// connected, connect() has no further effect.
						connection.connect();
						byte[] buffer = new byte[1024];
						input = connection.getInputStream();
						state.download.Status = 4;
						state.download.Speed = Utils.CalculateSpeed(System
								.currentTimeMillis() - lastUpdate,
								speedBytes);
						// For a ranged response the content length is only the remainder, so the
						// total is resumed plus remaining, e.g. 5000 + 20000 = 25000.
						state.download.TotalBytes = resumedBytes + connection
								.getContentLength();
						int count;
						// Reads 1 KB at a time until read returns -1; because FileOutputStream
						// writes straight to the file, file.length() after each write gives the
						// byte count sent to the notification.
						while (true) {
							if ((count = input.read(buffer)) <= 0)
								break;

							fileOutputStream.write(buffer, 0, count);

							state.download.Downloaded = file.length();
							state.download.Speed = 100;
							state.download.TStatus = "";
							mgr.updateNotification(state);
						}
						state.download.TStatus = getString(R.string.Rocket_Downloading);
						Log.i("while if", "" + state.download.Status + " "
								+ 0);
						if (state.download.TotalBytes
								- state.download.Downloaded <= (MAX_BUFFER_SIZE)) {
							byte[] lastChunk = new byte[(int) (state.download.TotalBytes - state.download.Downloaded)];

						}
						// The input stream is exhausted by the loop above, so this read returns -1
						// and the else branch below is what normally marks completion.
						count = input.read(chunkBuffer);

						if (count != -1) {
							System.out
									.println("11111111111111111111111111111111&&&&&&&&&&&&&&&&");

							fileOutputStream.write(chunkBuffer, 0, count);

							state.download.Downloaded += count;

							// Completion is detected when no bytes remain against the computed
							// total.
							if ((int) (state.download.TotalBytes - state.download.Downloaded) == 0) {
								System.out
										.println("11111111111111111111111111111111**************");
								state.download.TStatus = getString(R.string.Rocket_Complate);
								state.download.Status = 1;
								mHandler.post(new ToastRunnable(mCtx.getString(
										R.string.Rocket_Saved,
										state.download.FileName)));
							}

							state.download.Speed = Utils.CalculateSpeed(
									System.currentTimeMillis() - lastUpdate,
									count);
							lastUpdate = System.currentTimeMillis();
							if (System.currentTimeMillis() - lastUpdate < 1000) {

								lastUpdate = System.currentTimeMillis();
								state.download.TStatus = "";
								mgr.updateNotification(state);
							}
							if (System.currentTimeMillis() - lastUpdate >= 2000) {
								System.out
										.println("11111111111111111111111111111111++++++++++");
								lastUpdate = System.currentTimeMillis();
								state.download.TStatus = "";
								mgr.updateNotification(state);
							}
							state.download.Status = 4;

						} else {
							Log.i("while below",
									"" + state.download.Status + " " + 0);
							// Status was set to 4 before the transfer, so a finished stream
							// becomes 1; the toast is posted to mHandler because Toast needs a
							// Looper thread and workers have none.
							if (state.download.Status == 4) {
								state.download.TStatus = getString(R.string.Rocket_Complate);
								state.download.Status = 1;
								mHandler.post(new ToastRunnable(mCtx.getString(
										R.string.Rocket_Saved,
										state.download.FileName)));

							}

						}

						String mLoc = state.download.FileName;
						// Below API 19 the file URI is announced with ACTION_MEDIA_MOUNTED; from
						// API 19 that action is reserved to the system, so
						// ACTION_MEDIA_SCANNER_SCAN_FILE is sent instead.
						if (Build.VERSION.SDK_INT < 19) {
							sendBroadcast((new Intent(
									Intent.ACTION_MEDIA_MOUNTED, Uri
											.parse("file://" + mLoc))));
						} else {

							Intent intent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri contentUri = Uri.fromFile(new File(mLoc));
							intent.setData(contentUri);
							sendBroadcast(intent);

						}
						// scanFile takes a path array, so the single path is wrapped in a
						// one-element array.
						ArrayList<String> arrayList = new ArrayList<String>();
						arrayList.add(mLoc);
						String[] allNames = new String[arrayList.size()];
						allNames = arrayList.toArray(allNames);
						MediaScannerConnection.scanFile(mCtx, allNames, null,
								new MediaScannerConnection.OnScanCompletedListener() {

									@Override
									public void onScanCompleted(String path,
											Uri uri) {
										System.out
												.println("SCAN COMPLETED: "
														+ path);
										// stopSelf(startId) only stops the service if startId is
										// the most recent start request, so a newer download keeps
										// it running.
										ServicesInDownload.this
												.stopSelf(startId);
									}
								});

						Log.i("downloaded filename", "file://"
								+ state.download.FileName + " "
								+ Environment.getExternalStorageDirectory());
						mgr.updateNotification(state);

						fileOutputStream.flush();
						fileOutputStream.close();
						input.close();
						// If the final update or unregistering throws, the catch reports stopped,
						// drops the notification when another Downloader now owns the ID, and
						// otherwise ends with an error status and stops the service for this
						// startId.
						try {

							Log.i("", "updatenotif");
							mgr.updateNotification(state);
							Downloads.remove(state.download.NotifyID);
						}

						catch (Exception e) {
							state.download.TStatus = getString(R.string.Rocket_Stopped);
							mgr.updateNotification(state);
							state.download.Status = 3;
							if (Downloads.get(state.download.NotifyID) != this) {
								mgr.RemoveNotification(state.download.NotifyID);
								return;
							}
							if (state.download.Status == 0) {
								if (state.download.TotalBytes
										- state.download.Downloaded <= (MAX_BUFFER_SIZE)) {
									chunkBuffer = new byte[(int) (state.download.TotalBytes - state.download.Downloaded)];
								}
							} else {
								Log.i("while below",
										"" + state.download.Status + " " + 0);
								if (state.download.Status == 0) {
									System.out
											.println("~~~~~>>>>>>>Complete Download String in use<<<<<<<<~~~~~~~");
									state.download.TStatus = getString(R.string.Rocket_Complate);
									state.download.Status = 1;
									mHandler.post(new ToastRunnable(mCtx.getString(
											R.string.Rocket_Saved,
											state.download.FileName)));
								}
							}
							ServicesInDownload.this.stopSelf(startId);
							Log.i("", "error else catch");
							state.download.TStatus = getString(R.string.Rocket_Error);
							state.download.Status = 2;
							mgr.updateNotification(state);
						}

					} else {
						System.out
								.println("11111111111111111111111111111111#####################");
						// With too little free space nothing is read from the connection; the
						// error is shown both as a notification status and as a toast.
						ServicesInDownload.this.stopSelf(startId);
						Log.i("", "no space");
						state.download.Status = 2;

						state.download.TStatus = getString(R.string.Rocket_NoSpace);
						mHandler.post(new ToastRunnable(mCtx
								.getString(R.string.Rocket_NoSpace)));
						mgr.updateNotification(state);
					}

				} else if (rescaned) {
					System.out
							.println("11111111111111111111111111111111@@@@@@@@@@@@@@");
					Log.i("", state.download.Status + "rescaned"
							+ state.download.TStatus);
					state.download.TStatus = getString(R.string.Rocket_Error);
					state.download.Status = 2;
					mgr.updateNotification(state);
					Downloads.remove(state.download.NotifyID);
				} else {
					Log.i("", state.download.Status + "rescaned else"
							+ state.download.TStatus);
					// Runs this same Runnable again on a new thread, reusing its fields, with
					// rescaned set so the retry happens at most once.
					rescaned = true;
					state.download.TStatus = getString(R.string.Rocket_Update);

					new Thread(this).start();

				}

			} catch (Exception e) {
				System.out
						.println("catch ma aavyuuuuuuuuuuuuuuuuuuuuuuuuuuuuuu>>>>>");
				e.printStackTrace();
				state.download.TStatus = getString(R.string.Rocket_Error);
				state.download.Status = 2;
				mgr.updateNotification(state);
				Downloads.remove(state.download.NotifyID);
			}
		}// Runnaable End

		/**
		 * The Download inside is the record whose fields the notification and the Server see.
		 */
		private State state;
		private File file;
		private InputStream input;
		int contentLength;
		int downloadedBytes;
		FileOutputStream fileOutputStream;
		/**
		 * Boxed Boolean, read as a plain flag; it survives the self-restart because the same
		 * Runnable is reused.
		 */
		Boolean rescaned = false;
		int resumedBytes;
		/**
		 * Fixed MAX_BUFFER_SIZE buffer for the read after the main loop.
		 */
		byte[] chunkBuffer = new byte[MAX_BUFFER_SIZE];
		private Server server;
		HttpURLConnection connection;
		HttpURLConnection localHttpURLConnection;
		int startId;
		long totalBytes;
		int speedBytes;
		long lastUpdate;

		/**
		 * Registers itself when no entry exists; StartThread puts the same instance again, so the
		 * map ends with this object either way. mCtx and mgr must already be set by onCreate,
		 * because the Server is built from them and the shared State.
		 */
		public Downloader(Download m, int id) {
			System.out
					.println("~~~~~~~~~~>>>>>Download Service in Downloader ma Aavyu<<<<<<~~~~~~~~~~~");
			if (Downloads.get(m.NotifyID) == null) {
				Downloads.put(m.NotifyID, this);
			}

			System.out
					.println("~~~~~~~~~~>>>>>Download Service in Start Downloader00000<<<<<<~~~~~~~~~~~");
			State myState = new State();
			myState.download = m;
			startId = id;
			state = myState;
			server = new Server(mCtx, mgr, myState);

		}
	}

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		System.out
				.println("~~~~~~~~~~>>>>>Download Service in Oncreate<<<<<<~~~~~~~~~~~");
		serviceState = true;
		mCtx = getBaseContext();
		database = new Database(mCtx);
		mgr = new NotificationsManager(mCtx, database);
		mHandler = new Handler();

		// Runs as a foreground service under notification id 1 with an empty Notification.
		startForeground(1, new Notification());

		Log.i("start ", "service" + mgr.hashCode());

	}

	@Override
	public void onDestroy() {

		Log.i("ondestroy ", "service");
		// Passing false keeps the notification; worker threads are not stopped here.
		stopForeground(false);
	}

	/**
	 * Every path returns START_STICKY, so the system may restart the service with a null intent,
	 * which the check below turns into a no-op.
	 */
	@Override
	public int onStartCommand(android.content.Intent intent, int flags,
			int startId) {

		System.out
				.println("~~~~~~~~~~>>>>>Download Service in Start Command<<<<<<~~~~~~~~~~~"
						+ intent);

		if (intent != null) {
			System.out
					.println("~~~~~~~~~~>>>>>Download Service in Start Command1111<<<<<<~~~~~~~~~~~");
			try {
				Bundle Bun = intent.getExtras();

				// Missing extras or a missing "Action" throw NullPointerException, which the catch
				// absorbs before returning.
				String ActionCMD = Bun.getString("Action");

				if (ActionCMD.equals("Delete")) {
					int Notify = Bun.getInt("NotifyID");
					if (Downloads.get(Notify) != null) {
						System.out
								.println("~~~~~~~~~~>>>>>Download Service in Start Command222222<<<<<<~~~~~~~~~~~"
										+ Notify);
						Downloads.get(Notify).server.Cancel = true;
						Downloads.get(Notify).server.Delete = true;
						Downloads.remove(Notify);
					}

					mgr.RemoveNotification(Notify);
					return START_STICKY;
				} else if (ActionCMD.equals("SR")) {

				}
				// For any action other than "Delete", an ID that already has a worker gets Cancel
				// without Delete, a stop, and the command ends there; getInt returns 0 when
				// NotifyID is absent.
				int Notify = Bun.getInt("NotifyID");
				if (Downloads.get(Notify) != null) {
					Downloads.get(Notify).server.Cancel = true;
					Downloads.get(Notify).server.Delete = false;
					return START_STICKY;
				}
			} catch (Exception e) {
				System.out
						.println("~~~~~~~~~~~~~~~~~~~~~~~Catch in aavyu~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
				e.printStackTrace();
				return START_STICKY;
			}

			System.out
					.println("~~~~~~~~~~~~~~~~~~~~>>>>ParamInt<<<<<~~~~~~~~~~~~~~~~~~~~~~~~~~"
							+ startId);
			if (intent.getExtras().getString("Action").equals("Redl")) {

				System.out
						.println("~~~~~~~~~~>>>>>Download Service in Start Command333333<<<<<<~~~~~~~~~~~");
				Bundle Bun = intent.getExtras();
				int Notify = Bun.getInt("NotifyID");
				if (Downloads.get(Notify) != null) {
					Downloads.get(Notify).server.Cancel = true;
					Downloads.get(Notify).server.Delete = true;
					Downloads.remove(Notify);
				}
				// The restarted record copies only URL, FileName, Title, NotifyID and VideoID, so
				// fields such as Downloaded and Status take the defaults of a new Download before
				// being written back.
				Download DB = database.GetDownloadById(Notify);
				Download Local = new Download();

				Local.URL = DB.URL;
				Local.FileName = DB.FileName;
				Local.Title = DB.Title;
				Local.NotifyID = DB.NotifyID;
				Local.VideoID = DB.VideoID;

				database.UpdateDownload(Local);
				System.out
						.println("~~~~~~~~~~~~~~~~~Local Download333333333"
								+ Local);
				StartThread(Local, startId);
			}
			else if (intent.getExtras().getString("Action").equals("RN")) {
				Bundle Bun = intent.getExtras();
				int Notify = Bun.getInt("NotifyID");
				mgr.RemoveNotification(Notify);
			} else {
				Download Local = new Download();
				Bundle Bun = intent.getExtras();
				Local.URL = Bun.getString("downloadUrl");
				Local.FileName = Bun.getString("fileName");
				Local.Title = Bun.getString("title");
				// New IDs are random in 0..999998; quality arrives as a string extra and is parsed
				// to an int.
				Local.NotifyID = new Random().nextInt(999999);
				Local.VideoID = Bun.getString("videoID");
				Local.Quality = Integer.parseInt(Bun.getString("quality"));

				database.AddDownload(Local);
				StartThread(Local, startId);
			}
		}

		return START_STICKY;
	}

	/**
	 * Carries a message to mHandler so the toast is shown on the handler's thread.
	 */
	private class ToastRunnable implements Runnable {
		String mText;

		public ToastRunnable(String text) {
			mText = text;
		}

		@Override
		public void run() {
			Toast.makeText(mCtx.getApplicationContext(), mText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Pairs a Download with its notification builder; each Downloader builds one and passes it to
	 * its Server and to NotificationsManager.
	 */
	public static class State {

		public NotificationCompat.Builder notificationBuilder;
		public Download download;
	}

}
