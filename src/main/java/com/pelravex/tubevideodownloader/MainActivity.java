/*
 * Hosts a two-page ViewPager with a circle indicator, above a banner image that cycles through the
 * slide entries the splash screen stored in DataHoler. A Runnable on the activity's Handler moves
 * the index i forward every 3000 ms and loads that entry's image with Picasso. The banner's click
 * listener reads the same i, so the image and the link it opens stay paired.
 */
package com.pelravex.tubevideodownloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends FragmentActivity  {

	private ViewPager mViewPager;
	private ImageView add;
	Context con;
	/**
	 * Index of the banner entry last loaded. It starts at 0, but each tick increments it before
	 * loading, so three entries load in the order 1, 2, 0, 1 and so on.
	 */
	int i = 0;
	final Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_act);
		MainActivity.this.con =getApplicationContext();
		mViewPager = (ViewPager) findViewById(R.id.pager_live);
		add = (ImageView) findViewById(R.id.img_add);
		mViewPager.setAdapter(new SectionsPagerAdapter());
		final	ArrayList<HashMap<String, String>> imageArray = DataHoler.getSlide();
		final Runnable runnable = new Runnable() {
			public void run() {
				if (imageArray.size() > 0) {
					// With one entry, i goes to 1 and is reset to 0 on every tick, so the same
					// image reloads.
					MainActivity.this.i = MainActivity.this.i + 1;
					if (MainActivity.this.i > imageArray.size() - 1) {
						MainActivity.this.i = 0;
					}
					Picasso.with(MainActivity.this.con)
							.load(imageArray.get(MainActivity.this.i)
									.get(Splash_Screen.KEY_image)).into(add);
				}
				// Reposts itself every 3000 ms whether or not there are images, until onDestroy.
				handler.postDelayed(this, 3000);
			}
		};
		handler.postDelayed(runnable, 0);// first time start
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// i is the index most recently loaded, so a tap opens the link of the banner on
				// screen. With no banners, a tap opens nothing.
				if (imageArray.size() > 0) {
					Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
					        .parse(imageArray.get(i).get(Splash_Screen.KEY_link)));
					startActivity(goToMarket);
				}
				
			}
		});
		PageIndicator mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);

	}
	/**
	 * requestWindowFeature throws once content has been set, so this must run before
	 * setContentView.
	 */
	public void removeTitleBar(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	@Override
	protected void onDestroy() {
		// Stops the banner's reposting runnable, which would otherwise outlive the screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	/**
	 * Finishes after the default back handling.
	 */
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		finish();
	}
	 /**
	  * Page 0 is HomeFragment and page 1 is AddFragment. Each is created with the 1-based page
	  * number, position + 1. getCount returns 2, so getItem is only asked for these two pages.
	  */
	 public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;
			switch (position) {
			case 0:

				fragment = HomeFragment.create(position + 1);
				break;
			case 1:

				fragment = AddFragment.create(position + 1);
				break;

			}
			return fragment;

		}

		@Override
		public int getCount() {
			return 2;
		}

	}
	
}
