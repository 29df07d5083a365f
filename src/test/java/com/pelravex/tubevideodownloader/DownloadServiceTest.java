/*
 * Robolectric tests of ServicesInDownload that feed it the same intents FragSearch builds, against
 * StubServer, which is started once for the class. Each test checks what the service leaves
 * behind: the file on external storage, the notification's text and icon, the toast, the media
 * scan and the Database row. The last test checks the rows that ListAdapterInBrowser draws.
 * Downloads finish asynchronously, so the tests poll with StartTest.waitFor instead of asserting
 * at once.
 */
package com.pelravex.tubevideodownloader;

import static com.pelravex.tubevideodownloader.StartTest.offline;
import static com.pelravex.tubevideodownloader.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelravex.tubevideodownloader.download.Database;
import com.pelravex.tubevideodownloader.download.Download;
import com.pelravex.tubevideodownloader.download.ServicesInDownload;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);
	private ServicesInDownload service;

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	@Before
	public void device() {
		// A device's free space on the storage the files go to.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// Builds and creates a new service for each test; the tests call its onStartCommand
		// themselves.
		service = Robolectric.buildService(ServicesInDownload.class).create().get();
	}

	/** Starts the service with the intent that FragSearch builds for a download. */
	private File download(String url, String title) {
		FragSearch search = Robolectric.setupActivity(FragSearch.class);
		search.download(url, title);
		// Robolectric only records startService, so the recorded intent is passed to
		// onStartCommand by hand.
		Intent intent = shadowOf(search).getNextStartedService();
		service.onStartCommand(intent, 0, 1);
		// The target path comes from the intent's fileName extra, the same path the service writes
		// to.
		return new File(intent.getStringExtra("fileName"));
	}

	/** The download's notification: the service's foreground one has id 1. */
	private StatusBarNotification posted() {
		for (StatusBarNotification n : notifications.getActiveNotifications()) {
			// Returns null when nothing but the foreground notification is posted.
			if (n.getId() != 1) {
				return n;
			}
		}
		return null;
	}

	private Notification shown() {
		return posted() == null ? null : posted().getNotification();
	}

	private String text(Notification n) {
		// String.valueOf turns missing text into "null", so a comparison fails instead of
		// throwing.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private int id() {
		return posted().getId();
	}

	private void waitForDone(File file) throws Exception {
		// Waits for both the complete text and a toast, so the asserts that follow can check both.
		waitFor(() -> shown() != null && text(shown()).equals(app.getString(R.string.Rocket_Complate))
				&& ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void newDownloadEndsCompleteWithFileRowNotificationToastAndScan() throws Exception {
		File file = download("http://api.5min.com/files/504-LDBASELINE.mp4", "Surfing Dog Highlights");
		waitForDone(file);
		// 20480 is the full body the stub serves for this URL, and Status 1 below means complete.
		assertEquals(20480, file.length());
		assertEquals(R.drawable.rc_download_done, shown().getSmallIcon().getResId());
		assertEquals(app.getString(R.string.Rocket_Saved, file.toString()), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.toString()));
		Download row = new Database(app).GetDownloadById(id());
		assertEquals(1, row.Status);
		assertEquals(file.toString(), row.FileName);
		assertEquals(20480, row.TotalBytes);
	}

	@Test
	public void offlineEndsInNoNetAndDeleteRemovesIt() throws Exception {
		offline();
		File file = download("http://api.5min.com/files/504-LDBASELINE.mp4", "Offline Dog");
		// While offline, the download ends with the NoNet text and no file is created.
		waitFor(() -> shown() != null && text(shown()).equals(app.getString(R.string.Rocket_NoNet)));
		assertFalse(file.exists());
		int id = id();
		// The failed download stays in Downloads, so a Delete action can still find it by
		// NotifyID; Delete then removes both the entry and its notification.
		assertTrue(service.Downloads.get(id) != null);
		service.onStartCommand(new Intent().putExtra("Action", "Delete").putExtra("NotifyID", id), 0, 2);
		assertEquals(null, service.Downloads.get(id));
		assertEquals(null, posted());
	}

	@Test
	public void redlStartsTheStoredDownloadAgain() throws Exception {
		File file = download("http://api.5min.com/files/502-LDBASELINE.mp4", "Cat Jumps Over Fence");
		waitForDone(file);
		int id = id();
		assertTrue(file.delete());
		// Resets toasts so waitForDone waits for the second run's toast, not the first run's.
		ShadowToast.reset();
		// Redl is given only the NotifyID and restarts the stored download, which writes the
		// deleted file again.
		service.onStartCommand(new Intent().putExtra("Action", "Redl").putExtra("NotifyID", id), 0, 2);
		waitForDone(file);
		assertEquals(3072, file.length());
		assertEquals(1, new Database(app).GetDownloadById(id).Status);
	}

	@Test
	public void aPartialFileIsResumedFromItsLength() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "VideoDownloader");
		folder.mkdirs();
		// A 5000-byte partial file of zeros already sits where the download will be written.
		try (FileOutputStream out = new FileOutputStream(new File(folder, "Resumed Dog.mp4"))) {
			out.write(new byte[5000]);
		}
		File file = download("http://api.5min.com/files/504-LDBASELINE.mp4", "Resumed Dog");
		waitForDone(file);
		byte[] bytes = Files.readAllBytes(file.toPath());
		// The total stays 20480 and the first 5000 bytes stay zero, so only the remainder was
		// fetched and appended; the byte at 5000 must be the value the stub sends there.
		assertEquals(20480, bytes.length);
		assertEquals(0, bytes[4999]);
		assertEquals((byte) (5000 * 31 + 20480), bytes[5000]);
		// The service must not have stopped itself.
		assertFalse(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aFailedDownloadEndsInErrorAndCanBeRetried() throws Exception {
		FragSearch search = Robolectric.setupActivity(FragSearch.class);
		search.download("http://api.5min.com/files/502-LDBASELINE.mp4", "Cat Jumps Over Fence");
		Intent intent = shadowOf(search).getNextStartedService();
		File file = new File(intent.getStringExtra("fileName"));
		// Deleting the empty VideoDownloader folder makes writing the file fail.
		assertTrue(file.getParentFile().delete());
		service.onStartCommand(intent, 0, 1);
		waitFor(() -> shown() != null && text(shown()).equals(app.getString(R.string.Rocket_Error)));
		int id = id();
		// Unlike the offline case, an Error download leaves Downloads, yet Redl still succeeds
		// once the folder exists again.
		assertEquals(null, service.Downloads.get(id));
		assertTrue(file.getParentFile().mkdirs());
		service.onStartCommand(new Intent().putExtra("Action", "Redl").putExtra("NotifyID", id), 0, 2);
		waitForDone(file);
		assertEquals(3072, file.length());
	}

	@Test
	public void browserRowsShowNameProgressStatusAndSpeed() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		Download running = new Download();
		running.FileName = "/sdcard/VideoDownloader/Cat.mp4";
		running.Downloaded = 1536;
		running.TotalBytes = 3072;
		running.Speed = 2048;
		Download done = new Download();
		done.FileName = "Dog.mp4";
		done.TStatus = "Download complete";
		done.Status = 1;
		ListView list = new ListView(activity);
		// running has the default Status 0 and half its bytes, while done has Status 1 and a
		// TStatus text.
		ListAdapterInBrowser adapter = new ListAdapterInBrowser(activity, 0, new Download[] { running, done }, list);
		View row = adapter.getView(0, null, list);
		// The name is the last part of the path, the progress joins Percent with both sizes in
		// ConvertByte's format, and the speed is ConvertByte of Speed followed by "/s".
		assertEquals("Cat.mp4", ((TextView) row.findViewById(R.id.Rocket_txtName)).getText().toString());
		assertEquals("50% (1.50 KB / 3.00 KB)", ((TextView) row.findViewById(R.id.Rocket_txtProgress)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.Rocket_txtSpeed).getVisibility());
		assertEquals("2.00 KB/s", ((TextView) row.findViewById(R.id.Rocket_txtSpeed)).getText().toString());
		row = adapter.getView(1, null, list);
		assertEquals("Dog.mp4", ((TextView) row.findViewById(R.id.Rocket_txtName)).getText().toString());
		// A complete row shows TStatus in place of progress and hides the speed.
		assertEquals("Download complete", ((TextView) row.findViewById(R.id.Rocket_txtProgress)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.Rocket_txtSpeed).getVisibility());
	}
}
