package mobi.brinerix.celebritymobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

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

        videos.loadVideosButton.performClick();
        waitFor(() -> list.getAdapter().getCount() == 16);
        assertNull(list.getItemAtPosition(12));
        assertEquals("Video 1", ((Video) list.getItemAtPosition(14)).getTitle());

        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        VideosDetailYoutube player = Robolectric.buildActivity(VideosDetailYoutube.class, intent).setup().get();
        assertEquals("video11", ((TextView) player.findViewById(R.id.youtube_view)).getText().toString());
    }
}
