/*
 * Checks the three web-page tabs of the main screen and the videos detail screen, each a WebView
 * whose client keeps navigation on the loaded page. showPages selects each page's tab and collects
 * the page's WebView. assertStaysOnItsPage then calls that WebView's client directly, as the
 * WebView would, and checks the shadow's records. One test takes the network away to show that the
 * pages load nothing and only toast.
 */
package mobi.brinerix.celebritymobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import mobi.brinerix.celebritymobile.BackendTest;
import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.model.Video;

public class WebPagesTest extends BackendTest {
    /**
     * PAGES and WEB_VIEWS are parallel: entry i names a fragment and the id of its WebView, shown
     * at tab 3 + i.
     */
    private static final Class<?>[] PAGES = {ClassificationFragment.class, NextMatchesFragment.class, RankingTorcidaFragment.class};
    private static final int[] WEB_VIEWS = {R.id.classificationWebView, R.id.nextmatchesWebView, R.id.resultsWebView};

    /** Shows the tab of each page in turn, and answers each page's WebView. */
    private static WebView[] showPages() {
        CelebrityMobile activity = startMain();
        WebView[] pages = new WebView[PAGES.length];
        for (int i = 0; i < PAGES.length; i++) {
            ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3 + i).select();
            idle();
            Fragment page = fragment(activity, PAGES[i].asSubclass(Fragment.class));
            pages[i] = (WebView) page.getView().findViewById(WEB_VIEWS[i]);
        }
        return pages;
    }

    /** The page's client follows no link inside it and clears the cache once the page is loaded. */
    private static void assertStaysOnItsPage(WebView page) {
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A true answer means the client takes the link itself, so the WebView does not move to
        // it.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://example.com/elsewhere"));
        client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).wasClearCacheCalled());
    }

    @Test
    public void eachPageLoadsTheUrlStoredAtStartAndStaysOnIt() {
        // The URLs stored at start, in PAGES order.
        String[] urls = {"https://example.com/classification", "https://example.com/next-matches", "https://example.com/ranking"};
        WebView[] pages = showPages();
        for (int i = 0; i < pages.length; i++) {
            assertEquals(urls[i], shadowOf(pages[i]).getLastLoadedUrl());
            assertStaysOnItsPage(pages[i]);
        }
    }

    @Test
    public void offlineThePagesOnlyToast() {
        // Clearing the active network makes ConnectivityManager report the device offline for
        // every page shown after this.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (WebView page : showPages()) {
            assertNull(shadowOf(page).getLastLoadedUrl());
        }
        // Only the last toast is checked, so this shows that at least the last page reported no
        // internet.
        assertEquals(app().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videosDetailLoadsTheVideosPageAndStaysOnIt() {
        Video video = new Video();
        video.setIdLink("https://example.com/video");
        // The detail screen receives the Video under this extra key and loads its id link.
        Intent intent = new Intent(app(), VideosDetail.class).putExtra("com.celebritymobile.model.Video", video);
        ActivityController<VideosDetail> controller = Robolectric.buildActivity(VideosDetail.class, intent).setup();
        WebView page = (WebView) controller.get().findViewById(R.id.newWebView);
        assertEquals("https://example.com/video", shadowOf(page).getLastLoadedUrl());
        assertStaysOnItsPage(page);

        // a pause, say the screen going off, keeps the page; only closing the screen ends it
        controller.pause().resume();
        assertFalse(shadowOf(page).wasDestroyCalled());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(page).wasDestroyCalled());
    }
}
