/*
 * Drives the main screen's news list with Robolectric against a local HTTP backend, checking ad
 * rows, paging, both detail screens, sharing, caching, filtering and failed or late answers. Each
 * test starts the main activity and waits through loadedList for the news fragment's first
 * adapter. It then acts on a list row, a menu item or the older-news button, and waits again for
 * the adapter, a dialog or a stored preference to change. Tests that put a held or truncated
 * server in place with answerWith stop it and call startBackend in a finally block, so later tests
 * find the normal backend again.
 */
package mobi.brinerix.celebritymobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import mobi.brinerix.celebritymobile.BackendTest;
import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.model.Notice;

public class NewsListTest extends BackendTest {

    /**
     * Returns the news fragment's list only once an adapter is set, so callers read rows after the
     * first load instead of racing it.
     */
    private static ListView loadedList(CelebrityMobile activity) {
        ListView list = fragment(activity, NewsListFragment.class).getListView();
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Casts the row to Notice, so it fits news rows only; ad rows hold null and would throw here.
     */
    private static String title(ListView list, int position) {
        return ((Notice) list.getItemAtPosition(position)).getTitle();
    }

    @Test
    public void listShowsNewsWithAdRowsPagesOlderAndATapOpensThePageToShare() {
        CelebrityMobile activity = startMain();
        ListView list = loadedList(activity);
        // ten news, newest first, an ad row at 9, and the footer
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("News 12", title(list, 0));
        assertNull(list.getItemAtPosition(9));
        // Asks the adapter for the ad row's view directly, since the row's item is null; the
        // placeholder's first child carries the ad label.
        FrameLayout ad = (FrameLayout) list.getAdapter().getView(9, null, list).findViewById(R.id.fl_adplaceholder);
        assertEquals("Advertisement", ((TextView) ad.getChildAt(0)).getText().toString());
        // The newest news date is stored with its space written as %20, the same form
        // NotificationTest writes before firing the alarm.
        assertEquals("2026-12-12%2010:00", prefs().getString("LastNewData", null));

        ListAdapter shown = list.getAdapter();
        // The first page ends at News 3, so the older page brings News 2 and News 1 into rows 11
        // and 12 and moves the footer to 13, giving 14 rows.
        fragment(activity, NewsListFragment.class).loadNewsButton.performClick();
        waitFor(() -> list.getAdapter().getCount() == 14);
        assertEquals("News 1", title(list, 12));
        // the older page went to a new adapter; the one shown until then kept its rows
        assertEquals(12, shown.getCount());

        // Position 0 is News 12; with the view mode left at its default, the tap starts
        // NewsDetailWeb, which loads that news' link.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailWeb.class.getName(), intent.getComponent().getClassName());
        NewsDetailWeb detail = Robolectric.buildActivity(NewsDetailWeb.class, intent).setup().get();
        WebView page = (WebView) detail.findViewById(R.id.newWebView);
        assertEquals("https://example.com/news/12", shadowOf(page).getLastLoadedUrl());

        // Share starts an intent that wraps the send intent in EXTRA_INTENT, as a chooser does;
        // its text joins the app name, the news title and the store link.
        shadowOf(detail).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Celebrity Mobile: News 12 - https://play.google.com/store/apps/details?id=mobi.brinerix.nba.la_clippers",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withTheViewModeEmptyATapOpensTheNewsAsText() {
        // An empty config.useWebView makes a tap open the text screen NewsDetail; commit stores it
        // before the activity starts and reads it.
        prefs().edit().putString("config.useWebView", "").commit();
        CelebrityMobile activity = startMain();
        // Position 1 is News 11, whose title, source, date and two-paragraph content the text
        // screen shows.
        loadedList(activity).performItemClick(null, 1, 1);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetail.class.getName(), intent.getComponent().getClassName());
        NewsDetail detail = Robolectric.buildActivity(NewsDetail.class, intent).setup().get();
        assertEquals("News 11", ((TextView) detail.findViewById(R.id.news_title)).getText().toString());
        assertEquals("cbssports.com", ((TextView) detail.findViewById(R.id.news_source)).getText().toString());
        assertEquals("2026-12-11 10:00", ((TextView) detail.findViewById(R.id.news_date)).getText().toString());
        assertEquals("First line 11\n\nSecond line", ((TextView) detail.findViewById(R.id.news_content)).getText().toString());
    }

    @Test
    public void loadingOlderAfterARefreshThatGotNothingShowsTheNewest() throws IOException {
        CelebrityMobile activity = startMain();
        ListView list = loadedList(activity);
        stopBackend();
        // With the backend down, this refresh gets nothing and ends with the connection problem.
        shadowOf(activity).clickMenuItem(R.id.action_atualizar);
        waitForConnectionProblem();
        startBackend();

        ListAdapter shown = list.getAdapter();
        fragment(activity, NewsListFragment.class).loadNewsButton.performClick();
        // Older news after an empty refresh starts again from the newest page, so the new adapter
        // begins with News 12 rather than staying empty.
        waitFor(() -> list.getAdapter() != shown);
        assertEquals("News 12", title(list, 0));
    }

    @Test
    public void aTruncatedAnswerShowsTheConnectionProblem() throws IOException {
        // A latch of zero holds nothing, so this server answers at once with status 200 and JSON
        // cut off inside a string.
        HttpServer truncated = answerWith(new CountDownLatch(0), 200, "[{\"id\": 12, \"title\": \"News");
        try {
            startMain();
            waitForConnectionProblem();
        } finally {
            truncated.stop(0);
            startBackend();
        }
    }

    @Test
    public void aLoadThatEndsAfterTheScreenIsClosedStillEnds() throws IOException {
        // The server waits on this latch, so its answer arrives only after the activity was
        // paused, stopped and destroyed.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer held = answerWith(release, 200, "[{\"id\": 12, \"title\": \"News 12\", \"data\": \"2026-12-12 10:00\"}]");
        try {
            Robolectric.buildActivity(CelebrityMobile.class).setup().pause().stop().destroy();
            release.countDown();
            // The load still ends: no dialog it showed stays up, and the newest date is stored
            // from the single item.
            waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            assertEquals("2026-12-12%2010:00", prefs().getString("LastNewData", null));
        } finally {
            held.stop(0);
            startBackend();
        }
    }

    @Test
    public void aPausedListIsCachedAndShownAgainWithoutTheBackend() throws IOException {
        ActivityController<CelebrityMobile> controller = Robolectric.buildActivity(CelebrityMobile.class).setup();
        loadedList(controller.get());
        // Pausing writes the shown rows into the ListViewCache preference as text containing their
        // titles.
        controller.pause();
        assertTrue(prefs().getString("ListViewCache", "").contains("News 12"));

        stopBackend();
        try {
            // The list is read right after the start, without waiting and with the backend
            // stopped, so its first row comes from the cache.
            ListView list = fragment(startMain(), NewsListFragment.class).getListView();
            assertEquals("News 12", title(list, 0));
        } finally {
            startBackend();
        }
    }

    @Test
    public void theFilterDialogReloadsOnlyTheCheckedSources() {
        CelebrityMobile activity = startMain();
        ListView list = loadedList(activity);
        ListAdapter all = list.getAdapter();

        shadowOf(activity).clickMenuItem(R.id.action_filter);
        // The filter dialog is a multi-choice list; each item click toggles one source, and idle
        // lets the dialog finish showing before the clicks.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        idle();
        // leaves only ESPN checked: NBA.com, Fox Sports, CBS Sports and All off
        for (int choice : new int[]{0, 2, 3, 4}) {
            dialog.getListView().performItemClick(null, choice, choice);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming reloads with a new adapter, so the test waits for it to differ from the
        // unfiltered one.
        waitFor(() -> list.getAdapter() != all);

        // Four rows: the three ESPN news and the footer, too few to reach the ad row at position
        // 9.
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals("espn", ((Notice) list.getItemAtPosition(i)).getSource());
        }
    }
}
