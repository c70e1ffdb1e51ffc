package mobi.brinerix.celebritymobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import org.junit.Test;

import mobi.brinerix.celebritymobile.BackendTest;
import mobi.brinerix.celebritymobile.activities.CelebrityMobile;

public class NotificationTest extends BackendTest {

    private static AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Fires the alarm that the first start scheduled. */
    private static void fireAlarm() throws PendingIntent.CanceledException {
        shadowOf(alarms()).peekNextScheduledAlarm().operation.send();
        idle();
    }

    @Test
    public void theAlarmPostsTheNewestNewerItemWhichOpensTheMainScreen() throws Exception {
        prefs().edit().putString("LastNewData", "2026-12-10%2010:00").commit();
        fireAlarm();

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("News 12", shadowOf(notification).getContentText());
        assertEquals(CelebrityMobile.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void noStoredDateOrNothingNewerPostsNothing() throws Exception {
        fireAlarm();
        prefs().edit().putString("LastNewData", "2026-12-12%2010:00").commit();
        fireAlarm();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void theSettingGivesTheAlarmsPeriodAndZeroCancelsIt() {
        String[] settings = {"1", "2", "4", "24"};
        long[] periods = {AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_HALF_DAY, 6 * AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR};
        for (int i = 0; i < settings.length; i++) {
            prefs().edit().putString("NotificationConfig", settings[i]).commit();
            NotificationConfig.scheduleNotification(app());
            assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
            assertEquals(periods[i], shadowOf(alarms()).peekNextScheduledAlarm().interval);
        }
        prefs().edit().putString("NotificationConfig", "0").commit();
        NotificationConfig.scheduleNotification(app());
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
    }
}
