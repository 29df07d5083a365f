/*
 * Drives the app's start-up under Robolectric against the local stub server, which is started once
 * before any test. Splash_Screen loads the promo feed into DataHoler's static slide and potrait
 * lists, then starts MainActivity. The tests follow that hand-off and check the rotating banner,
 * both pager pages and HandleXML's settings. Worker threads post their results to the main looper,
 * so each check first runs that looper, either through waitFor or by moving Robolectric's clock.
 */
package com.pelravex.tubevideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	/** Runs the main looper until the condition holds, as background work posts to it. */
	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Each round sleeps 25 ms so worker threads can progress, then runs what they posted; 400
		// rounds allow about ten seconds.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Takes the device off the network. */
	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the InterstitialAd stub reads as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void splashOnlineLoadsFeedAndOpensMain() throws Exception {
		// Starting from an empty slide list means the three slides counted below can only come
		// from the feed the splash loads.
		DataHoler.setSlide(new ArrayList<HashMap<String, String>>());
		Splash_Screen splash = Robolectric.setupActivity(Splash_Screen.class);
		waitFor(splash::isFinishing);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, DataHoler.getSlide().size());
		assertEquals(2, DataHoler.getPotrait().size());
		assertEquals("Video Editor", DataHoler.getSlide().get(0).get(Splash_Screen.KEY_appname));
		assertEquals("http://your-promo-feed-host/images/711.png", DataHoler.getPotrait().get(0).get(Splash_Screen.KEY_image));
	}

	@Test
	public void splashOfflineAsksForInternetAndCancelFinishes() {
		offline();
		Splash_Screen splash = Robolectric.setupActivity(Splash_Screen.class);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	/** Opens the main screen as the splash does, with the feed it loaded. */
	static MainActivity openMain() throws Exception {
		Splash_Screen splash = Robolectric.setupActivity(Splash_Screen.class);
		waitFor(splash::isFinishing);
		// MainActivity is built from the exact intent the splash started, so it gets whatever the
		// splash put in it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Started intents are taken oldest first and removed as they are read, so this gives null when
	 * nothing was started.
	 */
	static Intent tapped(android.app.Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void bannerTurnsEveryThreeSecondsAndTapOpensShownLink() throws Exception {
		MainActivity main = openMain();
		// The banner starts on link 702; each three seconds of Robolectric time moves it once, to
		// 703, then wraps to 701.
		assertEquals("http://your-promo-feed-host/apps/702", tapped(main, R.id.img_add).getDataString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent open = tapped(main, R.id.img_add);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://your-promo-feed-host/apps/703", open.getDataString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("http://your-promo-feed-host/apps/701", tapped(main, R.id.img_add).getDataString());
	}

	@Test
	public void bannerStopsTurningOnceDestroyedAndATapWithNoSlidesOpensNothing() throws Exception {
		MainActivity shown = openMain();
		// This second MainActivity, built without the splash's intent, is the one destroyed; shown
		// keeps running beside it.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		main.pause().stop().destroy();
		int banner = main.get().i;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Its i is unchanged three seconds after destroy, while shown, still turning, now holds a
		// different value.
		assertEquals(banner, main.get().i);
		assertTrue(shown.i != banner);
		DataHoler.setSlide(new ArrayList<HashMap<String, String>>());
		// With the slide list emptied, a new MainActivity's banner tap starts nothing.
		assertEquals(null, tapped(Robolectric.setupActivity(MainActivity.class), R.id.img_add));
	}

	@Test
	public void homePageOpensSearchAndMyVideos() throws Exception {
		MainActivity main = openMain();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.pager_live)).getAdapter().getCount());
		assertEquals(FragSearch.class.getName(), tapped(main, R.id.btn_search).getComponent().getClassName());
		assertEquals(FragDownload.class.getName(), tapped(main, R.id.btn_videos).getComponent().getClassName());
	}

	@Test
	public void morePageListsPotraitEntriesAndTapOpensLink() throws Exception {
		MainActivity main = openMain();
		ListView apps = (ListView) main.findViewById(android.R.id.list);
		assertEquals(2, apps.getAdapter().getCount());
		android.view.View row = apps.getAdapter().getView(1, null, apps);
		assertEquals("Flash Light", ((android.widget.TextView) row.findViewById(R.id.app_name)).getText().toString());
		// Position 1 and id 1 click the second entry, the row whose name was checked above.
		apps.performItemClick(row, 1, 1);
		assertEquals("http://your-promo-feed-host/apps/712", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void handleXmlKeepsTheFourAdSettings() throws Exception {
		HandleXML xml = new HandleXML("http://localhost/settings.xml");
		xml.fetchXML();
		// The wait ends when parsingComplete reads false, which this test treats as the fetch
		// being done.
		waitFor(() -> !xml.parsingComplete);
		assertEquals("101000001", xml.getStartApp_DevID());
		assertEquals("201000002", xml.getStartApp_AppID());
		assertEquals("ca-app-pub-0000000000000000/1111111111", xml.getAdmob_banner());
		assertEquals("ca-app-pub-0000000000000000/2222222222", xml.getAdmob_Intrestial());
	}
}
