/*
 * Holds the promo feed's address as one shared constant.
 */
package com.pelravex.tubevideodownloader;

public class Constant {

	/** The promo feed that Splash_Screen reads: slide and potrait app entries. */
	public static final String exit = "http://your-promo-feed-host/apps.xml";
}
