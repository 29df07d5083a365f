/*
 * Binds DataHoler's potrait list to a list adapter whose getView fills an add_row view with the
 * entry's KEY_appname text and a Picasso-loaded KEY_image. onListItemClick reads the same list
 * again by position and passes its KEY_link to an ACTION_VIEW intent.
 */
package com.pelravex.tubevideodownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * The pager's second page: the potrait entries of the promo feed, each with its name and image.
 * A tap opens the entry's link.
 */
public class AddFragment extends ListFragment {

	/**
	 * Stores the page number under HomeFragment.ARG_PAGE, the key both pages share.
	 */
	public static AddFragment create(int pageNumber) {
		AddFragment fragment = new AddFragment();
		Bundle args = new Bundle();
		args.putInt(HomeFragment.ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter keeps the list DataHoler returns at this moment, while taps read it again,
		// so rows and taps line up only while setPotrait has not swapped the list.
		setListAdapter(new ArrayAdapter<HashMap<String, String>>(getActivity(), 0, DataHoler.getPotrait()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when one is given and inflates add_row only otherwise.
				View row = convertView != null ? convertView
						: getActivity().getLayoutInflater().inflate(R.layout.add_row, parent, false);
				HashMap<String, String> app = getItem(position);
				((TextView) row.findViewById(R.id.app_name)).setText(app.get(Splash_Screen.KEY_appname));
				Picasso.with(getContext()).load(app.get(Splash_Screen.KEY_image))
						.into((ImageView) row.findViewById(R.id.app_image));
				return row;
			}
		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(DataHoler.getPotrait()
				.get(position).get(Splash_Screen.KEY_link))));
	}
}
