/*
 * Receives a broadcast and reads a stored value from the shared preferences file that
 * NotificationConfig also uses. If that value is present, it runs a background task that passes it
 * to JsonDataReader.getNew. When the returned Notice has a non-empty title, the task posts that
 * title as a notification, and tapping the notification opens CelebrityMobile. onReceive waits at
 * most five seconds for the task, then returns whether or not the task has finished.
 */
package mobi.brinerix.celebritymobile.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.activities.CelebrityMobile;
import mobi.brinerix.celebritymobile.datareader.JsonDataReader;
import mobi.brinerix.celebritymobile.model.Notice;

public class NotificationPublisherBroadcast extends BroadcastReceiver {


    /**
     * Must equal NotificationConfig.SHARED_PREFERENCES, so that both classes read the same
     * preferences file.
     */
    public static final String SHARED_PREFERENCES="GlobalAppSharedPreferences";
    /**
     * Key of the value handed to getNew. This class only reads it and never writes it.
     */
    public static final String PREFS_CONFIG_LAST_NEW_DATA="LastNewData";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);

        // The empty default means a missing key skips the fetch entirely, so no notification is
        // posted until some value has been saved.
        String date = prefs.getString(PREFS_CONFIG_LAST_NEW_DATA, "");

        if(!date.isEmpty()){
            try {
                // get() blocks onReceive until the background fetch finishes, keeping the work
                // inside the receiver's lifetime, but for five seconds at most, so a slow network
                // can't hold the main thread past the receiver's time limit.
                new ReadUpdatedNewProgressTask(context,date).execute().get(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // On timeout, get() does not cancel the task. It keeps running and may still post
                // a notification after onReceive has returned.
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a notification titled with the app name and showing description as its text. Request
     * code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent. Auto-cancel removes the
     * notification once it is tapped.
     */
    private Notification getNotification(Context context,String description) {
        Intent intent = new Intent(context, CelebrityMobile.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);

        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(description);
        builder.setSmallIcon(R.drawable.ic_web_white_24dp);
        builder.setContentIntent(pIntent);
        builder.setAutoCancel(true);


        return builder.getNotification();
    }

    /**
     * An inner (non-static) class, so it can call the enclosing receiver's getNotification. It is
     * started with execute() and no params, and the Boolean it returns is ignored by the caller.
     */
    private class ReadUpdatedNewProgressTask extends AsyncTask<String, Void, Boolean> {

        private String newLastDate;
        private Context context;

        public ReadUpdatedNewProgressTask(Context context,String newLastDate){
            this.context=context;
            this.newLastDate = newLastDate;
        }



        @Override
        protected Boolean doInBackground(String... params) {
            JsonDataReader jsonDataReader = new JsonDataReader(context);
            Notice notice=jsonDataReader.getNew(newLastDate);

            // An empty title is treated as nothing to announce, so no notification is posted.
            if(!notice.getTitle().isEmpty()) {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


                // The fixed id 0 means a newer notice replaces one that is still showing instead
                // of stacking beside it.
                mNotificationManager.notify(0, getNotification(context,notice.getTitle()));
            }

            return null;
        }


    }
}
