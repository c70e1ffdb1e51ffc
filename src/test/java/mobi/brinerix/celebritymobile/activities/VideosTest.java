/*
 * Drives the main screen's videos list with Robolectric against the local backend, covering ad
 * rows, paging, the YouTube player screen and failed or late loads. Each test reaches the
 * VideosListFragment of a started main activity and waits for its first adapter before reading
 * rows. The later tests take the backend down or put a held server in place through answerWith,
 * and restore the normal backend before they end.
 */
package mobi.brinerix.celebritymobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import mobi.brinerix.celebritymobile.BackendTest;
import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.model.Video;

public class VideosTest extends BackendTest {

    @Test
    public void listShowsVideosWithAdRowsPagesOlderAndATapCuesTheVideo() {
        CelebrityMobile activity = startMain();
        VideosListFragment videos = fragment(activity, VideosListFragment.class);
        ListView list = videos.getListView();
        waitFor(() -> list.getAdapter() != null);
        // ten videos, newest first, ad rows at 4 and 8, and the footer
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("Video 12", ((Video) list.getItemAtPosition(0)).getTitle());
        assertNull(list.getItemAtPosition(4));
        assertNull(list.getItemAtPosition(8));

        ListAdapter shown = list.getAdapter();
        videos.loadVideosButton.performClick();
        // Adding Video 2 and Video 1 keeps every fourth row an ad: 12 becomes an ad, 13 and 14 the
        // two videos, 15 the footer, 16 rows in all.
        waitFor(() -> list.getAdapter().getCount() == 16);
        // the older page went to a new adapter; the one shown until then kept its rows
        assertEquals(13, shown.getCount());
        assertNull(list.getItemAtPosition(12));
        assertEquals("Video 1", ((Video) list.getItemAtPosition(14)).getTitle());

        // Position 1 is Video 11; the player screen shows its id, video11.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        VideosDetailYoutube player = Robolectric.buildActivity(VideosDetailYoutube.class, intent).setup().get();
        assertEquals("video11", ((TextView) player.findViewById(R.id.youtube_view)).getText().toString());
    }

    @Test
    public void loadingOlderAfterAReloadThatGotNothingShowsTheNewest() throws IOException {
        CelebrityMobile activity = startMain();
        VideosListFragment videos = fragment(activity, VideosListFragment.class);
        ListView list = videos.getListView();
        waitFor(() -> list.getAdapter() != null);
        stopBackend();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        shadowOf(activity).clickMenuItem(R.id.action_atualizar);
        waitForConnectionProblem();
        startBackend();

        ListAdapter shown = list.getAdapter();
        videos.loadVideosButton.performClick();
        // After the empty reload, loading older starts again from the newest page, so the new
        // adapter begins with Video 12.
        waitFor(() -> list.getAdapter() != shown);
        assertEquals("Video 12", ((Video) list.getItemAtPosition(0)).getTitle());
    }

    @Test
    public void aLoadThatFailsAfterTheScreenIsClosedStillEnds() throws IOException {
        CountDownLatch release = new CountDownLatch(1);
        // The held server answers 500 with an empty body only once released, which happens after
        // the activity is destroyed.
        HttpServer held = answerWith(release, 500, "");
        try {
            Robolectric.buildActivity(CelebrityMobile.class).setup().pause().stop().destroy();
            release.countDown();
            // A load failing after the screen is gone still leaves no dialog showing and toasts
            // the connection problem.
            waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            assertEquals(app().getString(R.string.connection_problem), ShadowToast.getTextOfLatestToast());
        } finally {
            held.stop(0);
            startBackend();
        }
    }
}
