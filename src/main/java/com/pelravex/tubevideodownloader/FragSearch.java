/*
 * Searches two remote video sources for a typed query, shows the combined results in one list, and
 * lets the user play or download a row. The search button clears the row lists, resets both page
 * counters and opens a filter dialog. Picking an option runs FiveMinVideos, whose onPostExecute
 * appends its rows and then starts VimeoVideos for the same query, so rows from the first source
 * come before the second. Six parallel ArrayLists indexed by row position are the shared state:
 * the adapter draws rows from them, and alert reads a row's tag to choose between using the stored
 * URL directly and resolving it through VimeoDownloadLinkProvider, which answers through
 * onSuccess. Downloads are handed to ServicesInDownload with a target path under external storage.
 */
package com.pelravex.tubevideodownloader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelravex.tubevideodownloader.download.ServicesInDownload;
import com.pelravex.tubevideodownloader.download.VimeoDownloadLinkProvider;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.VimeoApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class FragSearch extends ActionBarActivity implements VimeoDownloadLinkProvider.VimeoInterface
{
	ListView list;
	EditText et_search;
	String search;
	customAdapter adapter;
	
	
	
	/**
	 * Parallel row lists, together with arr_videourl below: index i in each list describes row i,
	 * so every append must add one entry to all six in step, because the adapter and alert read
	 * them by the same position.
	 */
	ArrayList arr_duration=new ArrayList();
	ArrayList arr_fileSize=new ArrayList();
	ArrayList arr_image=new ArrayList();
	ArrayList arr_tag=new ArrayList();
	ArrayList arr_title=new ArrayList();

	/**
	 * page is the results page sent to the first search API and incremented after each response it
	 * receives.
	 */
	int page=1,start_index=1;
	boolean toggle=false,toggle_download=false;
	JSONArray localJSONArray;
	JSONObject localJSONObject;
	DecimalFormat decimalFormat;
	int i,j;
	ArrayList arr_videourl=new ArrayList();
	DisplayImageOptions options;
	ImageLoader loader;
	ToggleButton toggleButton;
	private PullToRefreshLayout mPullToRefreshLayout;
	boolean viewtoggle=false;
	/**
	 * Vimeo results page, counted apart from page because the two sources are paged independently;
	 * it advances only after a Vimeo request returns.
	 */
	int vimeo_page=1;

	VimeoDownloadLinkProvider provider;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_search_act);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		toggle=false;
		viewtoggle=false;
		toggle_download=false;
		
		// Keeps the keyboard closed when the screen opens, until the user taps the search field.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
        
		adView.loadAd(adRequest);
final InterstitialAd interstitial = new InterstitialAd(this);
interstitial.setAdUnitId(this.getString(R.string.Rocket_Admob_Intrestial));

AdRequest adRequest1 = new AdRequest.Builder().build();
interstitial.loadAd(adRequest1);

// The interstitial is shown as soon as its load completes, so it appears over this screen without
// any user action.
interstitial.setAdListener(new AdListener() {
	public void onAdLoaded() {
	    if (interstitial.isLoaded()) {
	        interstitial.show();
	    }
	}
	public void onAdFailedToLoad(int errorCode){
		
	}
});

		loader=ImageLoader.getInstance();
		// The ImageLoader singleton has to be initialised before getView calls displayImage on it.
		loader.init(ImageLoaderConfiguration.createDefault(FragSearch.this));
		
	
		 // Shows the loading drawable until a thumbnail arrives, caches thumbnails in memory and
		 // on disk, and decodes them as RGB_565, which uses half the memory of ARGB_8888.
		 options=new DisplayImageOptions.Builder().showStubImage(R.drawable.loading).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		et_search=(EditText) findViewById(R.id.et_search);
		adapter=new customAdapter();

		list=(ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) 
			{
				// arg2 is the row position in the parallel lists; the row's tag decides which
				// actions alert offers and how a link is obtained.
				alert(arg2,(String) arr_tag.get(arg2));
			}
		});
		((Button) findViewById(R.id.Rocket_btn_search)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search=et_search.getText().toString();
				// An empty query only shows a toast and sends no request.
				if(!search.equals(""))
				{
					// ---hide the soft keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
					if(checkConnection())
					{
						// Clearing all six lists and resetting the counters makes a new search
						// start at the first page of each source instead of appending to the
						// previous results.
						arr_duration.clear();
						arr_fileSize.clear();
						arr_image.clear();
						arr_title.clear();
						arr_tag.clear();
						arr_videourl.clear();
						page=1;
						start_index=1;
						vimeo_page=1;
						// No request is sent until the user picks an option in the filter dialog.
						alert_search();
					}
					else
						Toast.makeText(FragSearch.this, "Please Check Your Internet Connection.", Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(FragSearch.this, "Please Search Something.", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_splash, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if(item.getItemId()==android.R.id.home){
			finish();
		}else{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	
	/**
	 * Fetches one page of up to 10 results from the first search API and adds one row per
	 * LDBASELINE rendition, then starts the Vimeo search.
	 */
	public class FiveMinVideos extends AsyncTask<String, Void, String>
	{
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=new ProgressDialog(FragSearch.this);
			dialog.setTitle("Searching Videos");
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			// The spinner is only shown for the first page.
			if(page==1)
			{
				dialog.show();
			}
			
		}
		@Override
		protected String doInBackground(String... params)
		{
			String result=null;
			HttpPost httppost;
			 DefaultHttpClient httpclient=new DefaultHttpClient();
			 
			 // The query is URI-encoded into the path, so spaces or slashes in it do not break the
			 // URL.
			 httppost = new HttpPost("http://api.5min.com/search/"+Uri.encode(params[0])+"/videos.Json?num_of_videos=10&page="+page+"&show_renditions=true"); 

			try {
			       HttpResponse response = httpclient.execute(httppost);
			    	   result = EntityUtils.toString(response.getEntity());
			} catch (ClientProtocolException e) {
			       e.printStackTrace();
			} catch (IOException e) {
			   e.printStackTrace();
			} 
			// Null when the request threw; the exception is only printed.
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// page is advanced before parsing, so a page that fails to parse still moves the
			// counter on.
			page++;
			try
			{
				JSONObject	json = new JSONObject(result);
				
				JSONArray jsonarray=new JSONArray(json.optString("items"));
				for(int i=0;i<jsonarray.length();i++)
				{
					JSONArray renditions=new JSONArray(jsonarray.getJSONObject(i).optString("renditionDetails"));
					// Duration is in seconds; a missing or non-numeric value throws, which leaves
					// this loop through the catch below and skips the Vimeo search.
					int duration=Integer.parseInt(jsonarray.getJSONObject(i).optString("duration"));
					for(int j=0;j<renditions.length();j++)
					{
						// Only LDBASELINE renditions become rows: a video without one adds
						// nothing, and a video with two would add two rows.
						if(renditions.getJSONObject(j).optString("typeName").equals("LDBASELINE"))
						{
							arr_title.add(jsonarray.getJSONObject(i).optString("title"));
							arr_tag.add("one");
							arr_image.add(jsonarray.getJSONObject(i).optString("image"));
							
							// Minutes and zero-padded seconds, for example 125 seconds gives
							// "2:05".
							int second=duration%60;
							StringBuilder stringbuilder = new StringBuilder(String.valueOf(duration/60));
							stringbuilder.append(":");
							if (second < 10)
							{
								stringbuilder.append("0");
							}
							arr_duration.add(stringbuilder.append(second).toString());
							arr_videourl.add(renditions.getJSONObject(j).optString("url"));
							// Size is in bytes; for example 5242880 divided by 1024 is 5120, not
							// under 1024, while divided by 1048576 it is 5, so the label is
							// "5.0MB". The double is concatenated as is, with no rounding.
							long fileSize=Long.parseLong(renditions.getJSONObject(j).optString("fileSize"));
							 System.out.println("@@@@@@@@@@@@@@@@file size@@@@@@@@@@@>>"+fileSize);
							
							// Convert file size to KB, MB or GB
							if ((fileSize/1024)<1024)
							{
								double KB=fileSize/1024d;
								arr_fileSize.add(KB+"KB");
								
							}
							else if ((fileSize/1048576)<1024)
							{
								double MB=fileSize/1048576d;
				        		arr_fileSize.add(MB+"MB");
							}
							else
							{
								double GB=fileSize/1073741824d;
		            			arr_fileSize.add(GB+"GB");
							}
		            		
		            		
						}
					}
					
				}
				// page was incremented above, so after the first response it is already 2 and
				// notifyDataSetChanged refreshes the adapter bound in onCreate.
				if(page==1)
				{
					list.setAdapter(adapter);
				}else
				{
					adapter.notifyDataSetChanged();
				}
				// Runs only if the whole page parsed, so the Vimeo rows are always appended after
				// this page's rows.
				new VimeoVideos().execute(search);
				
				
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			 

		}
	}
	/**
	 * Row count comes from arr_title alone; the click handler reads the lists by position rather
	 * than through getItem or getItemId.
	 */
	public class customAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return arr_title.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}
		

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			
			// A new row view is inflated on each call; convertView is not reused.
			View listview=getLayoutInflater().inflate(R.layout.customlist, null);
			TextView title=(TextView) listview.findViewById(R.id.Rocket_title);
			TextView duration=(TextView) listview.findViewById(R.id.Rocket_duration);
			TextView length=(TextView) listview.findViewById(R.id.Rocket_length);
			ImageView image=(ImageView) listview.findViewById(R.id.Rocket_thumb_image);
			// If another list is shorter than arr_title, the exception leaves the remaining fields
			// of this row as inflated.
			try
			{
				
				
				title.setText((CharSequence)arr_title.get(position));
				duration.setText((CharSequence)arr_duration.get(position));
				loader.displayImage((String) arr_image.get(position), image, options);
				// Vimeo rows carry an empty size string, so their size label is blank.
				length.setText((CharSequence)arr_fileSize.get(position));
				
			}
			catch (Exception e) 
			{
				e.getMessage();
			}
			
			
			
			return listview;
		}
		
	}
	public boolean checkConnection()
	{
		ConnectivityManager con=(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// True only when an active network exists and reports both available and connected.
		if(con.getActiveNetworkInfo()!=null && con.getActiveNetworkInfo().isAvailable() && con.getActiveNetworkInfo().isConnected())
			return true;
		else
			return false;
	}
	
	public void alert(final int position,final String tag)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setTitle("Settings");
		  CharSequence[] items;
		  // Rows tagged "two" get only Play; every other tag also offers Download Video.
		  if(tag.equals("two"))
		  	items= new CharSequence[] {"Play"};
		  else
		  	items= new CharSequence[] {"Play","Download Video"};
		  builder.setItems(items, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) 
			  {
				  	try
				  	{
					  	// The 'which' argument contains the index position of the selected item
			              if(which==0)
			              {
			            	  	if(checkConnection())
			            	  	{
			            	  		// Vimeo rows store a video id, not a playable URL, so the
			            	  		// provider resolves the link asynchronously and calls
			            	  		// onSuccess with action "play".
			            	  		if(tag.equals("three"))
			            	  		{
			            	  			System.out.println("~~~~~~~~~~>>>>>>Alert Dialog<<<<<<<~~~~~~~~~~~~~~~~~~~~~~~00000000");
			            	  			provider=new VimeoDownloadLinkProvider((String) arr_videourl.get(position), (String) arr_title.get(position), FragSearch.this, "play");
			            	  			provider.setVimeoInterface(FragSearch.this);
			            	  			provider.generateDownloadLink();
			            	  		}
			            	  		else
			            	  		{
			            	  			System.out.println("~~~~~~~~~~>>>>>>Alert Dialog<<<<<<<~~~~~~~~~~~~~~~~~~~~~~~11111111");
			            	  			// Rows from the first source already hold a direct
			            	  			// rendition URL, which goes straight to the player.
			            	  			startActivity(new Intent(FragSearch.this, PlayerInNativAct.class).putExtra("title",(String) arr_title.get(position)).putExtra("video",(String) arr_videourl.get(position)));
			            	  		}
			            	  	}
			            	  	else
			            	  		Toast.makeText(FragSearch.this, "Please Check Your Internet Connection.", Toast.LENGTH_SHORT).show();
			              }
			              else
			              {
			            	  Log.i("Search", "Download");
			            	  System.out.println("~~~~~~~~~~>>>>>>Alert Dialog<<<<<<<~~~~~~~~~~~~~~~~~~~~~~~222222");
			            	  if(tag.equals("three"))
			            	  {
			            		  System.out.println("~~~~~~~~~~>>>>>>Alert Dialog<<<<<<<~~~~~~~~~~~~~~~~~~~~~~~33333");
		            	  		provider=new VimeoDownloadLinkProvider((String) arr_videourl.get(position), (String) arr_title.get(position), FragSearch.this, "download");
		            	  		provider.setVimeoInterface(FragSearch.this);
		            	  		provider.generateDownloadLink();
		            	  	}
			            	  else
			            	  {
			            		  System.out.println("~~~~~~~~~~>>>>>>Alert Dialog<<<<<<<~~~~~~~~~~~~~~~~~~~~~~~44444");
			            		  // A direct URL is passed to the download service without
			            		  // resolving it first.
			            		  download((String) arr_videourl.get(position), (String) arr_title.get(position));
			            	  }
			              }
				  	}
				  	catch (Exception e) 
				  	{
				  		// Any exception while acting on the row, such as a position past the end
				  		// of a list, ends in this toast.
				  		Toast.makeText(FragSearch.this, "Wait While Load Video Info.", Toast.LENGTH_SHORT).show();
					}
			        }
		  });
		  builder.create().show();
	}
	public void alert_search()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setTitle("Filter By");
		  DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) 
			  {
			     
				  	// The 'which' argument contains the index position of the selected item
			              if(which==0)
			              {
			              	toggle=true;
			              	// Both options start the same search; they differ only in the flags
			              	// set before it.
			              	new FiveMinVideos().execute(search);
			              }
			              else 
			              {
			              	toggle=false;
			              	toggle_download=true;
			              	new FiveMinVideos().execute(search);
			              }
			              
			        }
		  };
		  	
			  builder.setItems(new CharSequence[] {"View", "View & Download"}, listener);
		  
		  builder.create().show();
	}
	/**
	 * Starts ServicesInDownload for the link, saving to VideoDownloader on external storage under
	 * the title with path separators replaced; a title "a/b" gives ".../VideoDownloader/a_b.mp4".
	 */
	public void download(String link,String title)
	{
		Intent intent = new Intent(FragSearch.this, ServicesInDownload.class);
	     
        intent.putExtra("Action"          , "NewDownload");
        File folder = new File(Environment.getExternalStorageDirectory() + "/VideoDownloader/");
        if (!folder.exists()) {
			folder.mkdirs();
		}
        String fileName = title.replace(File.separatorChar, '_');
        File file = new File(Environment.getExternalStorageDirectory() + "/VideoDownloader/", "/"+fileName+".mp4");
        intent.putExtra("downloadUrl"     , link);
        intent.putExtra("fileName"        , file.toString());
        intent.putExtra("quality"   , "64");
        intent.putExtra("title"           , title);
        intent.putExtra("videoID"         , "1");
        startService(intent);
	}
	@Override
	public void onSuccess(String url, String name, String action) {
		if(action.equals("play"))
		{
			startActivity(new Intent(FragSearch.this, PlayerInNativAct.class).putExtra("title",name).putExtra("video",url));
		}
		else
		{
			download(url, name);
		}
	}


	/**
	 * Appends one page of Vimeo search results, at most 10 videos, to the shared row lists. The
	 * rows are collected in the task's own lists and handed to the shared ones on the UI thread.
	 */
	public class VimeoVideos extends AsyncTask<String, Void, String>
	{
		ProgressDialog dialog;
		/**
		 * Rows are collected here on the background thread so that the shared lists are only
		 * touched on the UI thread in onPostExecute.
		 */
		ArrayList titles=new ArrayList(),durations=new ArrayList(),images=new ArrayList(),videourls=new ArrayList(),fileSizes=new ArrayList(),tags=new ArrayList();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params)
		{
			OAuthService oauthService = new ServiceBuilder()
	          .provider(VimeoApi.class)
	          .apiKey("YOUR_VIMEO_API_KEY")
	          .apiSecret("YOUR_VIMEO_API_SECRET")
	          .build();
			
			 // Reads the search field, not params, which holds the same value because the task is
			 // started with execute(search).
			 OAuthRequest oauthRequest = new OAuthRequest(Verb.GET, "http://vimeo.com/api/rest/v2?method=vimeo.videos.search&query="+Uri.encode(search)+"&format=json&page="+vimeo_page+"&per_page=10&full_response=true");
	 		 // The request is signed with an empty access token.
	 		 oauthService.signRequest(new Token("", ""), oauthRequest);
				try {
					Response oauthResponse = oauthRequest.send();
					vimeo_page++;
					JSONObject json = new JSONObject(oauthResponse.getBody());
					JSONObject videos = json.getJSONObject("videos");
					JSONArray jsonarray=videos.getJSONArray("video");
					Log.i("", "jsonarray"+jsonarray.length());
					
					for(int i=0;i<jsonarray.length();i++)
					{
						JSONObject jsonobj=jsonarray.getJSONObject(i);
						
						// Formatted the same way as the first source, for example 65 seconds gives
						// "1:05".
						int duration=Integer.parseInt(jsonobj.getString("duration"));
						int second=duration%60;
						
						StringBuilder stringbuilder = new StringBuilder(String.valueOf(duration/60));
						stringbuilder.append(":");
						if (second < 10)
							stringbuilder.append("0");
						
						
						// Uses the first thumbnail entry. If it is missing, the exception stops
						// the loop and ends this page before any of the row's lists grew.
						images.add(jsonobj.getJSONObject("thumbnails").getJSONArray("thumbnail").getJSONObject(0).getString("_content"));
						titles.add(jsonobj.getString("title"));
						durations.add(stringbuilder.append(second).toString());
						// The Vimeo id is stored in the URL list; alert hands it to
						// VimeoDownloadLinkProvider to get a playable link.
						videourls.add(jsonobj.getString("id"));
						fileSizes.add("");
						tags.add("three");
					}
					
				}
				catch (Exception e)
				{
					System.out.println("~~~~~~~~~~~~~~~~~~~~~>>>>>>ala ahiya ave 6e??");
					e.printStackTrace();
					// Returns the query on failure and null on success; either way onPostExecute
					// appends whatever rows were collected before the exception.
					return search;
				}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			arr_title.addAll(titles);
			arr_duration.addAll(durations);
			arr_image.addAll(images);
			arr_videourl.addAll(videourls);
			arr_fileSize.addAll(fileSizes);
			arr_tag.addAll(tags);
			// After a response arrives vimeo_page is already 2 or more, so the list is refreshed;
			// it is still 1 only when the first request threw before returning, and then the
			// adapter is set again.
			if(vimeo_page==1)
			{
				list.setAdapter(adapter);
			}else
			{
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}
	public void removeTitleBar() {

		// requestFeature only takes effect before content is set, so this must run before
		// setContentView.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		return;
	}

}
