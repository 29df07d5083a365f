/*
 * Gets a feed as text over HTTP, parses that text into a DOM Document, and reads element text from
 * it. Each step takes the result of the step before it.
 */
package com.pelravex.tubevideodownloader;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import android.util.Log;

/**
 * Fetches an XML document and reads values out of it. A failed fetch or parse gives null.
 */
public class XMLParser {

	public String getXmlFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream stream = conn.getInputStream();
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// body; an empty body gives "".
			Scanner scanner = new Scanner(stream, "UTF-8").useDelimiter("\\A");
			String xml = scanner.hasNext() ? scanner.next() : "";
			stream.close();
			return xml;
		} catch (Exception e) {
			Log.e("XMLParser", "fetch " + url, e);
			return null;
		}
	}

	public Document getDomElement(String xml) {
		try {
			// A null string from a failed fetch also fails here and returns null, so callers need
			// only one check before getValue.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Log.e("XMLParser", "parse", e);
			return null;
		}
	}

	/** The text of item's first child element named str, or "" when it has none. */
	public String getValue(Element item, String str) {
		// getElementsByTagName searches descendants at any depth, in document order.
		Node node = item.getElementsByTagName(str).item(0);
		return node == null ? "" : node.getTextContent();
	}
}
