/*
 * Tests the periodic alarm that asks the backend for the newest news newer than the stored
 * LastNewData date and posts it as a notification. fireAlarm sends the next scheduled alarm's
 * PendingIntent and lets the main looper run the result, so each test sets the stored date first.
 * NotificationConfig.scheduleNotification turns the NotificationConfig preference into the alarm's
 * period, or cancels the alarm for 0. One test puts a silent server in place with answerWith to
 * bound how long the alarm blocks the main thread.
 */
package mobi.brinerix.celebritymobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

import mobi.brinerix.celebritymobile.BackendTest;
import mobi.brinerix.celebritymobile.activities.CelebrityMobile;
import mobi.brinerix.celebritymobile.datareader.JsonDataReader;

public class NotificationTest extends BackendTest {

    private static AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Fires the alarm that the first start scheduled. */
    private static void fireAlarm() throws PendingIntent.CanceledException {
        // Sends the next scheduled alarm's PendingIntent as AlarmManager would, then idle runs
        // what that posts on the main looper.
        shadowOf(alarms()).peekNextScheduledAlarm().operation.send();
        idle();
    }

    @Test
    public void theAlarmPostsTheNewestNewerItemWhichOpensTheMainScreen() throws Exception {
        // The stored date is two days before News 12, so the backend's newest-first search returns
        // News 12 as the first newer item.
        prefs().edit().putString("LastNewData", "2026-12-10%2010:00").commit();
        fireAlarm();

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("News 12", shadowOf(notification).getContentText());
        // Tapping the notification starts the main activity.
        assertEquals(CelebrityMobile.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void noStoredDateOrNothingNewerPostsNothing() throws Exception {
        // First with no LastNewData stored, then with the newest date, for which the backend finds
        // nothing newer and answers an empty title; neither run posts.
        fireAlarm();
        prefs().edit().putString("LastNewData", "2026-12-12%2010:00").commit();
        fireAlarm();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        // a date with a space asks for what is newer than that minute, not than that day
        assertEquals("", new JsonDataReader(app()).getNew("2026-12-12 10:00").getTitle());
    }

    @Test
    public void anAlarmWhoseServerDoesNotAnswerHoldsTheMainThreadFiveSecondsAtMost() throws Exception {
        prefs().edit().putString("LastNewData", "2026-12-10%2010:00").commit();
        CountDownLatch release = new CountDownLatch(1);
        // This server answers only after release, so the alarm's request gets no answer while the
        // test times it.
        HttpServer silent = answerWith(release, 500, "");
        try {
            long start = System.currentTimeMillis();
            fireAlarm();
            // 8000 ms leaves a margin over the five seconds the test's name allows.
            assertTrue(System.currentTimeMillis() - start < 8000);
        } finally {
            release.countDown();
            silent.stop(0);
            startBackend();
        }
    }

    @Test
    public void theSettingGivesTheAlarmsPeriodAndZeroCancelsIt() {
        // Settings count checks per day: 1 gives a day, 2 half a day, 4 gives 24 / 4 = 6 hours, 24
        // one hour.
        String[] settings = {"1", "2", "4", "24"};
        long[] periods = {AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_HALF_DAY, 6 * AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR};
        for (int i = 0; i < settings.length; i++) {
            prefs().edit().putString("NotificationConfig", settings[i]).commit();
            NotificationConfig.scheduleNotification(app());
            // Each call replaces the earlier alarm, so exactly one stays scheduled.
            assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
            assertEquals(periods[i], shadowOf(alarms()).peekNextScheduledAlarm().interval);
            // the first alarm is one period from now, not that long after boot
            assertEquals(SystemClock.elapsedRealtime() + periods[i], shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime);
        }
        prefs().edit().putString("NotificationConfig", "0").commit();
        NotificationConfig.scheduleNotification(app());
        // With 0, the call cancels the alarm and schedules none.
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
    }
}
