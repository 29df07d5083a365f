/*
 * Inflates home_fragment and connects btn_search to FragSearch and btn_videos to FragDownload.
 * create stores the page number in the arguments, the same way AddFragment.create does.
 */
package com.pelravex.tubevideodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The pager's first page: the way to the search screen and to the downloaded videos.
 */
public class HomeFragment extends Fragment {

	/**
	 * Argument key under which this page and AddFragment both store their page number.
	 */
	public static final String ARG_PAGE = "page";

	/**
	 * Keeps the number in the fragment arguments, which survive the fragment being recreated.
	 */
	public static HomeFragment create(int pageNumber) {
		HomeFragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.home_fragment, container, false);
		rootView.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), FragSearch.class));
			}
		});
		rootView.findViewById(R.id.btn_videos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), FragDownload.class));
			}
		});
		return rootView;
	}
}
