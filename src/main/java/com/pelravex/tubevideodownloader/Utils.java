/*
 * Shared helpers: a network check that goes through ConnectionDetect, a transfer rate, and byte
 * counts turned into readable text.
 */
package com.pelravex.tubevideodownloader;

import android.content.Context;

import java.util.Locale;

public class Utils {

	public static boolean isOnline(Context context) {
		return new ConnectionDetect(context).isConnectingToInternet();
	}

	/** Bytes per second for bytes received in the given milliseconds. */
	public static long CalculateSpeed(long millis, int bytes) {
		if (millis <= 0) {
			// With no elapsed time the raw byte count is returned as the rate; otherwise 2048
			// bytes in 500 ms gives 4096.
			return bytes;
		}
		return bytes * 1000L / millis;
	}

	/** A byte count as text in B, KB, MB or GB, e.g. 1536 gives "1.50 KB". */
	public static String ConvertByte(long bytes) {
		// Values below 1024, negatives included, print as the plain count with B.
		if (bytes < 1024) {
			return bytes + " B";
		}
		String[] units = { "KB", "MB", "GB" };
		double value = bytes / 1024d;
		int unit = 0;
		// The loop stops at GB, so 2^41 bytes gives "2048.00 GB".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.2f %s", value, units[unit]);
	}
}
