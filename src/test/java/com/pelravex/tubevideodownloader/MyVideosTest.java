/*
 * Robolectric tests of the My videos screens: FragDownload's list, the PopupAct it opens, and that
 * screen's delete, rename and play actions. Files are written into the VideoDownloader folder and
 * scanned through ScanUtill into the media store that stubs.MediaStandIn registers, so every test
 * starts from two saved videos and checks both the file and its media row. Deletes and renames
 * happen while FragDownload is paused, so resuming it runs its reload path.
 */
package com.pelravex.tubevideodownloader;

import static com.pelravex.tubevideodownloader.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubs.MediaStandIn;

@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

	private final File folder = new File(Environment.getExternalStorageDirectory(), "VideoDownloader");
	private File cat, dog;

	/** Saves a file as the download service does and has ScanUtill put it in the media store. */
	private File saved(String name, int size) throws Exception {
		// Uses the canonical path, so the _data queries below compare against the same string.
		File file = new File(folder, name).getCanonicalFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		new ScanUtill(RuntimeEnvironment.getApplication(), file);
		// The scan finishes later, so this waits until exactly one row has this path.
		waitFor(() -> rows("_data = ?", file.getPath()) == 1);
		return file;
	}

	private int rows(String selection, String arg) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, new String[] { arg }, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	@Before
	public void twoSavedVideos() throws Exception {
		// MediaStandIn must be registered before the scans below, so their rows end up in it.
		MediaStandIn.register();
		folder.mkdirs();
		// 3072 and 2048 bytes show as "3.00 KB" and "2.00 KB".
		cat = saved("Cat Piano Lesson.mp4", 3072);
		dog = saved("Surfing Dog.mp4", 2048);
	}

	private String title(ListView list, int position) {
		// Builds a row view straight from the adapter, with no layout pass.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString();
	}

	/** Opens My videos and taps a row, giving the PopupAct it opens. */
	private PopupAct open(ActivityController<FragDownload> videos, int position) {
		ListView list = videos.get().getListView();
		list.performItemClick(null, position, 0);
		Intent popup = shadowOf(videos.get()).getNextStartedActivity();
		// setup takes PopupAct through create, start and resume using the tapped row's intent.
		return Robolectric.buildActivity(PopupAct.class, popup).setup().get();
	}

	@Test
	public void scanUtillPutsTheFileInTheMediaStore() {
		assertEquals(1, rows("_data = ?", cat.getPath()));
		// A row's title is the file name without its extension.
		assertEquals(1, rows("title = ?", "Surfing Dog"));
	}

	@Test
	public void myVideosListsSavedVideosAndTapOpensDetails() {
		FragDownload videos = Robolectric.setupActivity(FragDownload.class);
		ListView list = videos.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Rows are sorted by title, so Cat Piano Lesson is row 0 and Surfing Dog is row 1.
		assertEquals("Surfing Dog", title(list, 1));
		list.performItemClick(null, 0, 0);
		Intent popup = shadowOf(videos).getNextStartedActivity();
		assertEquals(PopupAct.class.getName(), popup.getComponent().getClassName());
		assertEquals("Cat Piano Lesson", popup.getStringExtra("title"));
		assertEquals("3.00 KB", popup.getStringExtra("size"));
		assertEquals(cat.getPath(), popup.getStringExtra("video"));
		// The "image" extra holds the row's media id.
		assertEquals(1, rows("_id = ?", popup.getStringExtra("image")));
		PopupAct details = Robolectric.buildActivity(PopupAct.class, popup).setup().get();
		assertEquals("Cat Piano Lesson", ((TextView) details.findViewById(R.id.Rocket_video_title)).getText().toString());
		assertEquals("3.00 KB", ((TextView) details.findViewById(R.id.Rocket_video_size)).getText().toString());
	}

	@Test
	public void deleteRemovesTheRowAndMyVideosShowsItOnResume() {
		ActivityController<FragDownload> videos = Robolectric.buildActivity(FragDownload.class).setup();
		PopupAct details = open(videos, 1);
		// Pausing first lets resume() later run FragDownload's onResume while the flag PopupAct
		// set is still on.
		videos.pause();
		details.findViewById(R.id.Rocket_delete).performClick();
		// Delete finishes the details screen and removes the media row; after resume the list
		// reloads with one row and the flag is cleared again.
		assertTrue(details.isFinishing());
		assertEquals(0, rows("_data = ?", dog.getPath()));
		videos.resume();
		assertEquals(1, videos.get().getListView().getAdapter().getCount());
		assertEquals("Cat Piano Lesson", title(videos.get().getListView(), 0));
		assertFalse(FragDownload.popup);
	}

	@Test
	public void renameGivesFileAndRowTheNewNameAndCancelChangesNothing() {
		ActivityController<FragDownload> videos = Robolectric.buildActivity(FragDownload.class).setup();
		PopupAct details = open(videos, 0);
		videos.pause();
		details.findViewById(R.id.Rocket_rename).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog starts out holding the full file name, extension included.
		assertEquals("Cat Piano Lesson.mp4", ((EditText) shadowOf(dialog).getView()).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work the click posted before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cat.exists());
		// Cancel leaves the file in place and the details screen open.
		assertFalse(details.isFinishing());
		rename(details, "Cat Concert.mp4");
		File renamed = new File(folder.getPath(), "Cat Concert.mp4");
		assertFalse(cat.exists());
		assertEquals(3072, renamed.length());
		// The media row's path follows the file, and after the reload the title shown is the new
		// name, extension included.
		assertEquals(1, rows("_data = ?", cat.getParent() + "/Cat Concert.mp4"));
		videos.resume();
		assertEquals("Cat Concert.mp4", title(videos.get().getListView(), 0));
	}

	@Test
	public void renameKeepsTheFolderAndAFailedRenameLeavesTheRow() throws Exception {
		// A folder whose name begins with the file's name checks that rename changes only the last
		// part of the path.
		new File(folder, "Cat.mp4 copies").mkdirs();
		File copy = saved("Cat.mp4 copies/Cat.mp4", 1024);
		ActivityController<FragDownload> videos = Robolectric.buildActivity(FragDownload.class).setup();
		// The copy sorts before Cat Piano Lesson, so it is row 0.
		rename(open(videos, 0), "Cat Concert.mp4");
		File renamed = new File(copy.getParent(), "Cat Concert.mp4");
		assertEquals(1024, renamed.length());
		assertEquals(1, rows("_data = ?", renamed.getPath()));
		assertTrue(cat.delete());
		// The list has not reloaded, so row 1 still points at the deleted cat file and its rename
		// fails: a toast appears, the screen stays open and the row keeps its path.
		PopupAct details = open(videos, 1);
		rename(details, "Cat Recital.mp4");
		assertEquals("Rename Failed", ShadowToast.getTextOfLatestToast());
		assertFalse(details.isFinishing());
		assertEquals(1, rows("_data = ?", cat.getPath()));
	}

	private void rename(PopupAct details, String name) {
		details.findViewById(R.id.Rocket_rename).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playOpensThePlayerWithThePath() {
		PopupAct details = open(Robolectric.buildActivity(FragDownload.class).setup(), 0);
		// Play hands PlayerInNativAct the file path in the video extra.
		details.findViewById(R.id.Rocket_play).performClick();
		Intent player = shadowOf(details).getNextStartedActivity();
		assertEquals(PlayerInNativAct.class.getName(), player.getComponent().getClassName());
		assertEquals(cat.getPath(), player.getStringExtra("video"));
	}
}
