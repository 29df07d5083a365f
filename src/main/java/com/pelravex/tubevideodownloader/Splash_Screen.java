/*
 * Checks connectivity at launch, then fetches an XML feed, sorts its app entries into slide and
 * potrait lists for DataHoler, and opens MainActivity. With no connection it shows a dialog that
 * can't be dismissed by tapping outside; its buttons either open system settings or close the
 * splash. The exit task parses on a background thread, and onPostExecute stores both lists on the
 * main thread before starting MainActivity.
 */
package com.pelravex.tubevideodownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressWarnings("unused")
public class Splash_Screen extends Activity {
	/**
	 * Both lists are filled in doInBackground and read in onPostExecute, which runs only after
	 * doInBackground returns.
	 */
	ArrayList<HashMap<String, String>> slide;
	ArrayList<HashMap<String, String>> potrait;
	/**
	 * These strings serve both as XML tag names and as the HashMap keys; MainActivity reads
	 * KEY_image and KEY_link from the slide entries.
	 */
	public static final String KEY_app = "app";
	public static final String KEY_appname = "appname";
	public static final String KEY_image = "image";
	public static final String KEY_link = "link";
	public static final String KEY_slide = "slide";
	public static final String KEY_potrait = "potrait";
	
	ConnectionDetect connectionDetect;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splashscreen);
		connectionDetect = new ConnectionDetect(getApplicationContext());
		if (!connectionDetect.isConnectingToInternet()) {
			// Internet Connection is not present
			AlertDialog.Builder builder = new AlertDialog.Builder(Splash_Screen.this);
			builder.setMessage("This App Requires Internet Connection. Please Connect to Working Internet Connection!");
			builder.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							// The splash finishes right away, so returning from settings does not
							// come back to it.
							startActivityForResult(new Intent(
									Settings.ACTION_SETTINGS), 0);
							finish();
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
			AlertDialog alertdialog = builder.create();
			alertdialog.show();
		} else {
			exit ex = new exit();
			// Constant.exit is the feed URL passed to doInBackground as params[0].
			ex.execute(Constant.exit);

		}

	}
	class exit extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
			slide = new ArrayList<HashMap<String, String>>();
			potrait= new ArrayList<HashMap<String, String>>();
			XMLParser parser = new XMLParser();
			String xml = parser.getXmlFromUrl(params[0]); // getting XML from URL
			Document doc = parser.getDomElement(xml); // getting DOM element
			// Collects every app element in the document, in document order, whatever its depth.
			NodeList nl = doc.getElementsByTagName(KEY_app);
			// looping through all app nodes <app>
			for (int i = 0; i < nl.getLength(); i++) {
				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				// adding each child node to HashMap key => value
				map.put(KEY_appname, parser.getValue(e, KEY_appname));
				map.put(KEY_image, parser.getValue(e, KEY_image));
				map.put(KEY_link, parser.getValue(e, KEY_link));
				// Entries are sorted by their parent element, so an app inside slide goes to the
				// slide list. Entries under any other parent are dropped.
				if(e.getParentNode().getNodeName().equals(KEY_slide)){
					slide.add(map);
				}else if( e.getParentNode().getNodeName().equals(KEY_potrait)){
					potrait.add(map);
				}

			}
			// Only slide is returned; potrait reaches onPostExecute through its field.
			return slide;
			
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			DataHoler.setSlide(result);
			DataHoler.setPotrait(potrait);
			Intent i = new Intent(Splash_Screen.this, MainActivity.class);
			// CLEAR_TOP together with finish leaves the splash off the back stack.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
		
		
	}

}
