/*
 * Shows each Download as a list row built from the notification layout, with its file name, a
 * progress bar, a speed line and a status line. getView reads the Download at the row's position
 * from the objects array given to the constructor, and getItemAtPosition reads the same array.
 * Every row is inflated fresh. getAllChildren flattens the row so that each view in it can be made
 * unclickable and unfocusable, which stops the row's own views from taking clicks or focus from
 * the list.
 */
package com.pelravex.tubevideodownloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelravex.tubevideodownloader.download.Download;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class ListAdapterInBrowser extends ArrayAdapter {
    Download SelectedItem;
    public Download[] objects;
    ListView list ;
    public ListAdapterInBrowser(Context context, int resource,  Download[] objects , ListView list ) {
        super(context, resource, objects);
        this.objects = objects;
        this.list = list;
    }
    /**
     * Returns a plain view as a one-item list. For a ViewGroup it recurses into each child and
     * adds the group before that child's views, so a group with leaf children a and b yields
     * [group, a, group, b]. A group with no children yields an empty list, and the group itself is
     * not in it.
     */
    private ArrayList getAllChildren(View v) 
    { 
        if (!(v instanceof ViewGroup))
        { 
            ArrayList viewArrayList = new ArrayList(); 
            viewArrayList.add(v); 
            return viewArrayList; 
        } 

        ArrayList result = new ArrayList(); 

        ViewGroup vg = (ViewGroup) v; 
        for (int i = 0; i < vg.getChildCount(); i++) 
        { 

            View child = vg.getChildAt(i); 

            ArrayList viewArrayList = new ArrayList(); 
            viewArrayList.add(v); 
            viewArrayList.addAll(getAllChildren(child)); 

            result.addAll(viewArrayList); 
        } 
        return result; 
    } 

    /**
     * Indexes the array directly, so any index outside 0 to length-1 throws.
     */
    public  Download getItemAtPosition(int i){
        return objects[i];
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = ((Activity)this.getContext()).getLayoutInflater();
    Download download = objects[position];

    View rowView = inflater.inflate(R.layout.custom_notification_layout, parent, false);
    
    // The row's id is its position in the list.
    rowView.setId(position);
    
    
    rowView.findViewById(R.id.Rocket_imageView1).setVisibility(View.GONE);
    
    TextView name = (TextView) rowView.findViewById(R. id.Rocket_txtName);
    TextView prog = (TextView) rowView.findViewById(R. id.Rocket_txtProgress);
    TextView speed = (TextView) rowView.findViewById(R. id.Rocket_txtSpeed);
       
    ProgressBar prog_bar = (ProgressBar) rowView.findViewById(R.id.Rocket_pgDownload);
        
    // Raises the bar's maximum to at least 100, so that Percent values up to 100 fit on the bar.
    if(prog_bar.getMax() < 100){
        prog_bar.setMax(100);
    }

    
    ArrayList<View> views = getAllChildren(rowView);
    for (View v : views) {
         v.setClickable(false);
         v.setFocusable(false);
    }
    // Keeps only the text after the last slash, so "/sd/a.mp4" shows as "a.mp4". With no slash,
    // lastIndexOf gives -1 and the whole name is shown.
    name.setText(download.FileName.substring(download.FileName.lastIndexOf("/") + 1 , download.FileName.length()));    
    
    if(!(prog_bar.getProgress() == download.Percent())){
     prog_bar.setProgress(download.Percent());
    }
    
    speed.setText(String.valueOf(Utils.ConvertByte(download.Speed)) + "/s"    );
    // A non-empty TStatus replaces the percent line, which reads like "42% (x / y)" with the byte
    // counts formatted by Utils.ConvertByte.
    if(!"".equals(download.TStatus)) {
        prog.setText(download.TStatus);  
    } else {
         Log.i("percenr" ,String.valueOf( download.Percent()));
         prog.setText(String.valueOf(download.Percent())+"% ("  + Utils.ConvertByte(download.Downloaded)+" / "+Utils.ConvertByte(download.TotalBytes) + ")" );
    }
    // Status 1 is the state that NotificationsManager shows with the done icon; rows in that state
    // hide the speed line.
    if(download.Status == 1) {
        speed.setVisibility(View.GONE);
    }
    prog_bar.setProgress(download.Percent());
    
    return rowView;
    }
}
