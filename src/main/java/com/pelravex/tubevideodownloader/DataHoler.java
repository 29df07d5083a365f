/*
 * Static store through which Splash_Screen hands the feed's slide and potrait lists to later
 * screens, such as AddFragment.
 */
package com.pelravex.tubevideodownloader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the promo feed's entries that Splash_Screen loaded, for the screens opened after it.
 */
public class DataHoler {

	/**
	 * Both lists start empty, so the getters never return null before a feed is loaded.
	 */
	private static ArrayList<HashMap<String, String>> slide = new ArrayList<HashMap<String, String>>();
	private static ArrayList<HashMap<String, String>> potrait = new ArrayList<HashMap<String, String>>();

	public static ArrayList<HashMap<String, String>> getSlide() {
		return slide;
	}

	/**
	 * Replaces the reference, so later readers see the caller's list object itself.
	 */
	public static void setSlide(ArrayList<HashMap<String, String>> slide) {
		DataHoler.slide = slide;
	}

	public static ArrayList<HashMap<String, String>> getPotrait() {
		return potrait;
	}

	public static void setPotrait(ArrayList<HashMap<String, String>> potrait) {
		DataHoler.potrait = potrait;
	}
}
