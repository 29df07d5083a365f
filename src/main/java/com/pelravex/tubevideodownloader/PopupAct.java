/*
 * Shows one stored video's title, size and thumbnail, taken from intent extras, and offers play,
 * delete and rename actions. image holds the MediaStore row id, which is used to fetch the mini
 * thumbnail and as the _id filter for delete and update. file holds the video's path. Delete and a
 * successful rename set FragDownload.popup and close the popup; play passes file and title on to
 * PlayerInNativAct and closes it.
 */
package com.pelravex.tubevideodownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class PopupAct extends Activity  {

	/**
	 * Filled from the extras in onCreate and read later by the button listeners. They stay null
	 * when the intent has no extras.
	 */
	String title, image, file;
	File from;
	File to;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popuplayout);
		System.out.println("popup Activity 1111111111111111111");
		TextView Video_size, Video_title;
		ImageView thumbnail;
		Button play, delete, rename;
		Video_size = (TextView) findViewById(R.id.Rocket_video_size);
		Video_title = (TextView) findViewById(R.id.Rocket_video_title);
		thumbnail = (ImageView) findViewById(R.id.Rocket_thumbimage);
		play = (Button) findViewById(R.id.Rocket_play);
		delete = (Button) findViewById(R.id.Rocket_delete);
		rename = (Button) findViewById(R.id.Rocket_rename);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("title");
			String size = bundle.getString("size");
			image = bundle.getString("image");
			file = bundle.getString("video");
			Video_size.setText(size);
			Video_title.setText(title);
			// Long.parseLong throws on a null or non-numeric image extra.
			Bitmap bMap = MediaStore.Video.Thumbnails.getThumbnail(
					this.getContentResolver(), Long.parseLong(image),
					MediaStore.Images.Thumbnails.MINI_KIND, null);
			thumbnail.setImageBitmap(bMap);

		}
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PopupAct.this, PlayerInNativAct.class)
						.putExtra("video", file).putExtra("title", title);
				startActivity(intent);
				finish();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getContentResolver()
						.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								"_id=" + Integer.parseInt(image), null);
				// Sets the static flag FragDownload.popup before closing.
				FragDownload.popup = true;
				finish();
				// The toast still appears after finish, because a toast is not drawn in the
				// activity's window.
				Toast.makeText(PopupAct.this, "Deleted Video", Toast.LENGTH_LONG)
						.show();
			}
		});
		rename.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						PopupAct.this);
				alert.setTitle("Rename Video");
				// from is set each time the dialog opens, from the path in file.
				from = new File(file);
				final EditText input = new EditText(PopupAct.this);
				// Prefills the field with the current name, extension included.
				input.setText(from.getName());
				alert.setView(input);
				alert.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								String value = input.getEditableText()
										.toString();
								// Builds the new path from the file's folder and the typed
								// text, e.g. "/x/a.mp4" with "b.mp4" gives "/x/b.mp4". The
								// extension must be typed by the user. If the file can't be
								// renamed, the row stays as it is and the popup stays open.
								String path = new File(from.getParent(), value).getPath();

								to = new File(path);
								if (!from.renameTo(to)) {
									Toast.makeText(PopupAct.this, "Rename Failed",
											Toast.LENGTH_LONG).show();
									return;
								}

								// Points the MediaStore row at the new path. TITLE takes the typed
								// text as entered, extension and all.
								ContentValues values = new ContentValues();
								values.put(MediaStore.MediaColumns.DATA, path);
								values.put(MediaStore.MediaColumns.TITLE, value);

								getContentResolver()
										.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
												values,
												"_id="
														+ Integer
																.parseInt(image),
												null);
								Toast.makeText(PopupAct.this,
										"Renamed Video", Toast.LENGTH_LONG)
										.show();
								FragDownload.popup = true;
								finish();
							}
						});
				alert.setNegativeButton("CANCEL",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Cancel only closes the dialog; the popup stays open.
								dialog.cancel();
							}
						});
				alert.create().show();
			}
		});
	}

	
}
