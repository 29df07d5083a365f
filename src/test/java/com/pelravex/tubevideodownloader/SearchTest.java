/*
 * Robolectric tests of FragSearch and PlayerInNativAct against StubServer. They cover the input
 * checks, the filter dialog after a search, a list filled first from the LDBASELINE source and
 * then from Vimeo, each row's Play or Download Video menu, and the start of playback. Results come
 * from background work, so the helpers idle the main looper and poll with StartTest.waitFor.
 */
package com.pelravex.tubevideodownloader;

import static com.pelravex.tubevideodownloader.StartTest.offline;
import static com.pelravex.tubevideodownloader.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelravex.tubevideodownloader.download.ServicesInDownload;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	/**
	 * JUnit makes a new test instance for each method, so every test gets a fresh search screen.
	 */
	private FragSearch screen = Robolectric.setupActivity(FragSearch.class);

	private void typeAndSearch(String query) {
		((EditText) screen.findViewById(R.id.et_search)).setText(query);
		screen.findViewById(R.id.Rocket_btn_search).performClick();
		// Runs what the click posted to the main thread, so any dialog it opens is already
		// showing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Searches, picks a filter, and waits for both sources' rows. */
	private ListView search(String query, int filter, int rows) throws Exception {
		typeAndSearch(query);
		pick(filter);
		ListView list = (ListView) screen.findViewById(R.id.list);
		// Finishes only when the count matches and vimeo_page has reached 2, so the Vimeo page has
		// been handled as well.
		waitFor(() -> list.getAdapter().getCount() == rows && screen.vimeo_page == 2);
		return list;
	}

	private void pick(int item) {
		// Clicks an item of whichever dialog opened last: the filter list after a search, or the
		// row menu after a tap.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps a row and picks Play (0) or Download Video (1) in its menu. */
	private void choose(ListView list, int row, int item) {
		list.performItemClick(null, row, 0);
		pick(item);
	}

	@Test
	public void emptyQueryAndOfflineOnlyToast() {
		typeAndSearch("");
		assertEquals("Please Search Something.", ShadowToast.getTextOfLatestToast());
		offline();
		typeAndSearch("cat");
		assertEquals("Please Check Your Internet Connection.", ShadowToast.getTextOfLatestToast());
		// Neither an empty query nor being offline opens the filter dialog; each one only shows
		// its toast.
		assertEquals(null, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void searchListsLdbaselineRowsThenVimeoRows() throws Exception {
		// Filter 1 with three rows: two LDBASELINE rows first, then one Vimeo row.
		ListView list = search("cat", 1, 3);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Cat Piano Lesson", text(first, R.id.Rocket_title));
		// The duration reads minutes:seconds.
		assertEquals("2:05", text(first, R.id.Rocket_duration));
		// The MB text is the raw double quotient followed by "MB" with no rounding, while 3072
		// bytes reads "3.0KB"; a Vimeo row shows no size.
		assertEquals(1258291 / 1048576d + "MB", text(first, R.id.Rocket_length));
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("Cat Jumps Over Fence", text(second, R.id.Rocket_title));
		assertEquals("0:48", text(second, R.id.Rocket_duration));
		assertEquals("3.0KB", text(second, R.id.Rocket_length));
		View vimeo = list.getAdapter().getView(2, null, list);
		assertEquals("Cat Timelapse", text(vimeo, R.id.Rocket_title));
		assertEquals("1:05", text(vimeo, R.id.Rocket_duration));
		assertEquals("", text(vimeo, R.id.Rocket_length));
	}

	@Test
	public void termWithReservedCharactersReachesBothSearchesWhole() throws Exception {
		// The & and # must reach both searches as part of the term, so each source returns its one
		// match.
		ListView list = search("Rock & Roll #1", 0, 2);
		assertEquals("Rock & Roll #1 Countdown", text(list.getAdapter().getView(0, null, list), R.id.Rocket_title));
		assertEquals("Rock & Roll #1 Live", text(list.getAdapter().getView(1, null, list), R.id.Rocket_title));
	}

	@Test
	public void vimeoRowsReachTheListOnTheUiThreadAndAFailedConnectionEndsThePage() throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.list);
		screen.search = "cat";
		FragSearch.VimeoVideos page = screen.new VimeoVideos();
		// Runs one Vimeo page directly: get() waits for the background step, yet the list stays
		// empty until the main looper runs the posted update.
		page.execute(screen.search);
		page.get();
		assertEquals(0, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		// Sending HTTP through a local proxy address makes the connection fail, and get() must
		// still return the search term instead of throwing.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		try {
			page = screen.new VimeoVideos();
			page.execute(screen.search);
			assertEquals("cat", page.get());
		} finally {
			// Cleared in finally, so later tests are not routed through the failing proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void playOpensThePlayerWithFiveMinUrlOrResolvedVimeoLink() throws Exception {
		ListView list = search("surfing", 0, 2);
		// Play on row 0 starts the player at once with the row's stored URL.
		choose(list, 0, 0);
		Intent player = shadowOf(screen).getNextStartedActivity();
		assertEquals(PlayerInNativAct.class.getName(), player.getComponent().getClassName());
		assertEquals("http://api.5min.com/files/504-LDBASELINE.mp4", player.getStringExtra("video"));
		choose(list, 1, 0);
		// A Vimeo row has to resolve its link in the background first, so the test waits for the
		// started activity.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		player = shadowOf(screen).getNextStartedActivity();
		assertEquals(PlayerInNativAct.class.getName(), player.getComponent().getClassName());
		assertEquals("http://player.vimeo.com/files/602.mp4", player.getStringExtra("video"));
		// The row's title is passed along with the resolved link.
		assertEquals("Ocean Surfing Waves", player.getStringExtra("title"));
	}

	@Test
	public void downloadStartsTheServiceWithUrlAndFile() throws Exception {
		ListView list = search("cat", 1, 3);
		choose(list, 1, 1);
		Intent service = shadowOf(screen).getNextStartedService();
		assertEquals(ServicesInDownload.class.getName(), service.getComponent().getClassName());
		assertEquals("NewDownload", service.getStringExtra("Action"));
		assertEquals("http://api.5min.com/files/502-LDBASELINE.mp4", service.getStringExtra("downloadUrl"));
		// Download Video sends a NewDownload intent with the source URL and a target file under
		// VideoDownloader named after the title.
		assertTrue(service.getStringExtra("fileName").endsWith("/VideoDownloader/Cat Jumps Over Fence.mp4"));
		choose(list, 2, 1);
		// The Vimeo row's service start also waits for link resolution.
		waitFor(() -> shadowOf(screen).peekNextStartedService() != null);
		assertEquals("http://player.vimeo.com/files/601.mp4", shadowOf(screen).getNextStartedService().getStringExtra("downloadUrl"));
	}

	@Test
	public void playerStartsTheVideoItIsHandedOnceTheAdLoadedOrFailed() {
		PlayerInNativAct player = Robolectric.buildActivity(PlayerInNativAct.class,
				new Intent().putExtra("video", "http://api.5min.com/files/504-LDBASELINE.mp4")).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.Rocket_videoview);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals(Uri.parse("http://api.5min.com/files/504-LDBASELINE.mp4").toString(), shadow.getVideoURIString());
		shadow.getOnPreparedListener().onPrepared(null);
		// Playback is checked as started once the prepared callback has run.
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		// While offline the ad cannot load, and after the looper idles the local path is still set
		// on the VideoView.
		offline();
		player = Robolectric.buildActivity(PlayerInNativAct.class,
				new Intent().putExtra("video", "/sdcard/VideoDownloader/Cat.mp4")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		video = (VideoView) player.findViewById(R.id.Rocket_videoview);
		assertEquals("/sdcard/VideoDownloader/Cat.mp4", shadowOf(video).getVideoURIString());
	}
}
