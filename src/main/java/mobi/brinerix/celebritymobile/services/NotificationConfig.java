package mobi.brinerix.celebritymobile.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

public class NotificationConfig {

    public static final String SHARED_PREFERENCES="GlobalAppSharedPreferences";
    public static final String NOTIFICATION_CONFIG="NotificationConfig";


    /**
     * Reads the saved setting and arms, re-arms or cancels one repeating alarm. Request code 0
     * plus FLAG_UPDATE_CURRENT means each call targets the same PendingIntent, so a new schedule
     * replaces the old one. The first alarm goes off one period from now.
     */
    public static void scheduleNotification(Context context){
        Intent notificationIntent = new Intent(context, NotificationPublisherBroadcast.class);

        PendingIntent pIntent = PendingIntent.getBroadcast(context,0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // A missing key yields "", which takes the once-a-day branch below.
        String notificationsPerDay = prefs.getString(NOTIFICATION_CONFIG, "");

        // "0" disables notifications; other values are notifications per day
        if(!notificationsPerDay.isEmpty()){
            if(notificationsPerDay.equals("0")){
                alarmManager.cancel(pIntent);
            }else {
                if(notificationsPerDay.equals("1")){
                    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pIntent);
                }else if(notificationsPerDay.equals("2")){
                    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_DAY, AlarmManager.INTERVAL_HALF_DAY, pIntent);
                }else if(notificationsPerDay.equals("4")){
                    // Value "4" means four per day, so the period is six hours.
                    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR*6, AlarmManager.INTERVAL_HOUR*6, pIntent);
                }else if(notificationsPerDay.equals("24")){
                    // Value "24" means twenty-four per day, so the period is one hour.
                    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pIntent);
                }
            }
        }else{
            // With no saved setting the default is one notification per day, the same as "1".
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pIntent);
        }
    }
}
