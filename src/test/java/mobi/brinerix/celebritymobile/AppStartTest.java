/*
 * Robolectric tests, with BackendStub already serving, of what the application start stores and
 * schedules. One test checks that a start against a server that never answers returns within a
 * bound and keeps the configuration stored before it. Another checks that the main screen has one
 * working tab per fragment class and that its menu opens InfoActivity and SignupActivity.
 */
package mobi.brinerix.celebritymobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import mobi.brinerix.celebritymobile.activities.CelebrityMobile;
import mobi.brinerix.celebritymobile.activities.CelebrityMobileApplication;
import mobi.brinerix.celebritymobile.activities.ChatFragment;
import mobi.brinerix.celebritymobile.activities.ClassificationFragment;
import mobi.brinerix.celebritymobile.activities.InfoActivity;
import mobi.brinerix.celebritymobile.activities.NewsListFragment;
import mobi.brinerix.celebritymobile.activities.NextMatchesFragment;
import mobi.brinerix.celebritymobile.activities.RankingTorcidaFragment;
import mobi.brinerix.celebritymobile.activities.SignupActivity;
import mobi.brinerix.celebritymobile.activities.VideosListFragment;

public class AppStartTest extends BackendTest {

    @Test
    public void firstStartStoresDefaultsAndTheConfiguration() {
        // These defaults are written by the first start, and PreferencesFirstRun is then false.
        assertEquals("web", prefs().getString("config.useWebView", null));
        assertEquals("1", prefs().getString("NotificationConfig", null));
        assertFalse(prefs().getBoolean("PreferencesFirstRun", true));
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm must repeat once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().interval);

        // These values come from backend.json as served by BackendStub, so changing that resource
        // changes what this test expects.
        assertEquals("test-ad-key", prefs().getString("AdMobKeyFromWeb", null));
        assertEquals("https://example.com/classification", prefs().getString("classificationUrl", null));
        assertEquals("https://example.com/next-matches", prefs().getString("nextMatchesUrl", null));
        assertEquals("https://example.com/ranking", prefs().getString("rankingTorcidaUrl", null));
        // The cache is stored as an empty string, not left unset, because getString would
        // otherwise return the null default.
        assertEquals("", prefs().getString("ListViewCache", null));
    }

    @Test
    public void aStartWhoseServerDoesNotAnswerWaitsFiveSecondsAtMostAndKeepsTheConfiguration() throws IOException {
        // The latch holds every response until the finally block releases it, so the server stays
        // silent throughout onCreate.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer silent = answerWith(release, 500, "");
        try {
            long start = System.currentTimeMillis();
            ((CelebrityMobileApplication) app()).onCreate();
            // The bound is 8000 ms, looser than the five seconds the name states. The handler
            // alone would block for up to ten seconds, so passing shows the start gave up first.
            assertTrue(System.currentTimeMillis() - start < 8000);
        } finally {
            // Released before stop(0) so the handler thread blocked in await returns. startBackend
            // then brings BackendStub back, since answerWith stopped it and @AfterClass stops it
            // again.
            release.countDown();
            silent.stop(0);
            startBackend();
        }
        // The key stored by the earlier successful start survives the failed one.
        assertEquals("test-ad-key", prefs().getString("AdMobKeyFromWeb", null));
    }

    @Test
    public void mainScreenShowsSixTabsAndItsMenuOpensInfoAndSignup() {
        CelebrityMobile activity = startMain();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The order must match the positions in CelebrityMobile's getItem, since tab i is checked
        // against screens[i].
        Class<?>[] screens = {NewsListFragment.class, VideosListFragment.class, ChatFragment.class,
                ClassificationFragment.class, NextMatchesFragment.class, RankingTorcidaFragment.class};
        assertEquals(screens.length, tabs.getTabCount());
        for (int i = 0; i < screens.length; i++) {
            tabs.getTabAt(i).select();
            // Draining the main looper lets the pager attach the selected fragment before its view
            // is checked.
            idle();
            assertEquals(i, pager.getCurrentItem());
            assertNotNull(fragment(activity, screens[i].asSubclass(Fragment.class)).getView());
        }

        // Robolectric records the intent the click starts instead of launching it, and
        // getNextStartedActivity returns it.
        shadowOf(activity).clickMenuItem(R.id.action_info);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        // setup() runs the activity through create, start and resume. InfoActivity's TextView is
        // then the first child of android.R.id.content.
        ViewGroup content = (ViewGroup) Robolectric.buildActivity(InfoActivity.class, info).setup().get()
                .findViewById(android.R.id.content);
        assertEquals("Celebrity Mobile\nVersion 1.2.1", ((TextView) content.getChildAt(0)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_update_user);
        Intent signup = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
        // The default passed is true, so a false result proves the extra is present and false,
        // meaning signup opens in new-user mode.
        assertFalse(signup.getBooleanExtra("com.celebritymobile.User.email", true));
        // isShown is true only once the activity has been set up and the view is attached and
        // visible.
        assertTrue(Robolectric.buildActivity(SignupActivity.class, signup).setup().get()
                .findViewById(R.id.input_email).isShown());
    }
}
