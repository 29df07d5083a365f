/*
 * Posts and refreshes the system notification for a download, keyed by the download's NotifyID,
 * and writes the download back to the Database on each post. showNotification creates a new
 * NotificationCompat.Builder and stores it on the State. NoteUpdate reuses that stored builder, so
 * showNotification must run on a State before updateNotification or NoteUpdate. The notification
 * text is TStatus when that is non-empty.
 */
package com.pelravex.tubevideodownloader;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.pelravex.tubevideodownloader.download.Database;
import com.pelravex.tubevideodownloader.download.ServicesInDownload;

public class NotificationsManager {
    NotificationManager mNM;
    Context mCtx;
    Database database;
    public NotificationsManager(Context context , Database db) {
        mNM = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mCtx = context;
        this.database = db;
    }

    /**
     * Cancels the notification posted under the given id, which is the download's NotifyID.
     */
    public void RemoveNotification(int id) {
        mNM.cancel(id);
    }

    public ServicesInDownload.State showNotification(ServicesInDownload.State s) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mCtx);
        s.notificationBuilder = builder;
        s.notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        s.notificationBuilder.setContentTitle(s.download.Title);

        // An empty TStatus falls back to the app name as the text.
        if (!s.download.TStatus.equals("")){
            s.notificationBuilder.setContentText(s.download.TStatus);
        } else {
            s.notificationBuilder.setContentText(mCtx.getText(R.string.Rocket_app_name));
        }

        
       s.notificationBuilder.setSmallIcon(R.drawable.rc_download_icon);

        
        if (s.download.Downloaded < 0){
        }else {
            // setDefaults(0) turns off the default sound, vibration and lights for this post.
            builder.setDefaults(0);
        }
        mNM.notify(s.download.NotifyID, s.notificationBuilder.build());
        database.UpdateDownload(s.download);
        return s;
    }

    /**
     * Looks up a resource id by name and resource type in this app's package; getIdentifier
     * returns 0 when nothing matches.
     */
    public int getResID(String variableName, String resourceName) {
        return mCtx.getResources().getIdentifier(variableName, resourceName, mCtx.getPackageName());
    }

    /**
     * Passes percent 0, which is only used when TStatus is already non-empty.
     */
    public void updateNotification(ServicesInDownload.State s){
        NoteUpdate(s,0);
    }

    public void NoteUpdate(ServicesInDownload.State s , int percent){

        // When TStatus is set, the bar shows the percent argument. Otherwise a line such as "42%
        // (x / y) - z/s" is built and stored in TStatus, so a later call takes the first branch
        // unless TStatus is reset to empty.
        if (!s.download.TStatus.equals("")){
            s.notificationBuilder.setContentText(s.download.TStatus);
            s.notificationBuilder.setProgress(100, percent, false);
        } else {
            s.download.TStatus = String.valueOf(s.download.Percent()) + "% ("  + Utils.ConvertByte(s.download.Downloaded)+" / "+Utils.ConvertByte(s.download.TotalBytes) + ")" +" - " + Utils.ConvertByte(s.download.Speed) + "/s";
            s.notificationBuilder.setContentText(s.download.TStatus);
            s.notificationBuilder.setProgress(100, s.download.Percent(), false);
        }


        // Status 0 or 5 posts silently. Status 1 gets the done icon, no progress bar, the default
        // notification sound and a blue light blinking 500 ms on and 500 ms off. Status 3 gets the
        // stop icon, and all other statuses get the download icon.
        if (s.download.Status == 0 || s.download.Status == 5){
            s.notificationBuilder.setDefaults(0);
        }else if (s.download.Status == 1) {
        	s.notificationBuilder.setSmallIcon(R.drawable.rc_download_done);
            s.notificationBuilder.setProgress(0, 0, false);
            s.notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            s.notificationBuilder.setLights(Color.BLUE,500,500);
        } else if (s.download.Status == 2) {
        	s.notificationBuilder.setSmallIcon(R.drawable.rc_download_icon);
        } else if (s.download.Status == 3){
        	s.notificationBuilder.setSmallIcon(R.drawable.rc_stop);
        } else {
        	s.notificationBuilder.setSmallIcon(R.drawable.rc_download_icon);
        }


        // For status 4 nothing is saved or posted, so the builder changes above are not shown.
        if (s.download.Status == 4) return;
        database.UpdateDownload(s.download);
        mNM.notify(s.download.NotifyID, s.notificationBuilder.build());
    }

}
