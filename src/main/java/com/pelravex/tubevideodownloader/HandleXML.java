/*
 * Downloads an XML document from the given URL on a background thread and copies the text of four
 * named elements into fields read through getters. Until parsing replaces them, the fields hold
 * their own element names, and the getters return those. fetchXML returns at once; parsingComplete
 * starts true and turns false only after the parser reaches the end of the document, so callers
 * poll it before reading values.
 */
package com.pelravex.tubevideodownloader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HandleXML {

	private String StartApp_DevID = "StartApp_DevID";
	private String StartApp_AppID = "StartApp_AppID";
	private String Admob_banner = "Admob_banner";
	private String Admob_Intrestial = "Admob_Intrestial";
	
	private String urlString = null;
	private XmlPullParserFactory xmlFactoryObject;
	/**
	 * volatile so a change made by the worker thread is seen by the thread that polls it.
	 */
	public volatile boolean parsingComplete = true;

	public HandleXML(String url) {
		this.urlString = url;
	}

	public void parseXMLAndStoreIt(XmlPullParser myParser) {
		int event;
		// Holds the latest TEXT event; at a matching END_TAG it is stored, so
		// <Admob_banner>x</Admob_banner> sets Admob_banner to "x".
		String text = null;
		try {
			event = myParser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {
				String name = myParser.getName();
				switch (event) {
					case XmlPullParser.START_TAG:
						break;
	
					case XmlPullParser.TEXT:
						text = myParser.getText();
						break;
	
					case XmlPullParser.END_TAG:
	
						if (name.equals("StartApp_DevID")) {
							StartApp_DevID = text;
						} else if (name.equals("StartApp_AppID")) {
							StartApp_AppID = text;
						} else if (name.equals("Admob_banner")) {
							Admob_banner = text;
						} else if (name.equals("Admob_Intrestial")) {
							Admob_Intrestial = text;
						}
						break;
				}
				event = myParser.next();
			}
			// Reached only when the whole document parsed without an exception; on failure the
			// flag stays true.
			parsingComplete = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void fetchXML() {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					URL url = new URL(urlString);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setReadTimeout(10000 /* milliseconds */);
					conn.setConnectTimeout(15000 /* milliseconds */);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);

					// Starts the query
					conn.connect();
					InputStream stream = conn.getInputStream();

					xmlFactoryObject = XmlPullParserFactory.newInstance();
					XmlPullParser myparser = xmlFactoryObject.newPullParser();

					// With namespaces off, getName returns the raw tag names compared in
					// parseXMLAndStoreIt.
					myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
					myparser.setInput(stream, null);

					parseXMLAndStoreIt(myparser);
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		thread.start();
	}

	public String getStartApp_DevID() {
		return StartApp_DevID;
	}

	public String getStartApp_AppID() {
		return StartApp_AppID;
	}

	public String getAdmob_banner() {
		return Admob_banner;
	}

	public String getAdmob_Intrestial() {
		return Admob_Intrestial;
	}

}
