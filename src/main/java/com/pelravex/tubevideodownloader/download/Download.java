/*
 * Mutable record of one download, shared by Database and the browser list rows.
 */
package com.pelravex.tubevideodownloader.download;

/**
 * One download: where it comes from, where it goes, and how far it got. Status 0 connecting,
 * 1 complete, 2 failed, 3 stopped, 4 downloading.
 */
public class Download {

	public int NotifyID;
	public String URL;
	public String FileName;
	public String Title;
	public String VideoID;
	public int Quality;
	public long Downloaded;
	public long TotalBytes;
	public long Speed;
	public int Status;
	/**
	 * Starts as empty text, so a Download that never had a status set shows "" rather than null.
	 */
	public String TStatus = "";

	/** The share downloaded, 0 to 100; 0 while the total is not known. */
	public int Percent() {
		if (TotalBytes <= 0) {
			return 0;
		}
		// The multiplication is done in long before dividing: 1536 of 3072 gives 50.
		return (int) (Downloaded * 100 / TotalBytes);
	}
}
