/*
 * Checks ShortnerURL.getJSONFromUrl against the shortener path of the local backend on port 8765,
 * and its two fallbacks. The static address is pointed at each server in turn before each call.
 */
package mobi.brinerix.celebritymobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import backend.BackendStub;
import mobi.brinerix.celebritymobile.BackendTest;
import mobi.brinerix.celebritymobile.R;

public class ShortnerURLTest extends BackendTest {

    @Test
    public void shortensALinkAndFallsBackOnFailure() {
        ShortnerURL.address = "http://localhost:8765" + BackendStub.SHORTENER_PATH;
        // The backend makes short URLs on its own base, gives the same one again for the same long
        // URL and a new one for another.
        String shortUrl = ShortnerURL.getJSONFromUrl("https://example.com/a/long/link", app());
        assertTrue(shortUrl.startsWith("http://localhost:8765/"));
        assertEquals(shortUrl, ShortnerURL.getJSONFromUrl("https://example.com/a/long/link", app()));
        assertNotEquals(shortUrl, ShortnerURL.getJSONFromUrl("https://example.com/another", app()));

        // an answer other than 200 gives the site, no answer the host
        ShortnerURL.address = "http://localhost:8765/none";
        // A POST to /none is not the shortener path and has too few parts for the backend's other
        // posts, so the request fails there and the answer is 400.
        assertEquals(app().getString(R.string.site), ShortnerURL.getJSONFromUrl("https://example.com/a", app()));
        ShortnerURL.address = "http://localhost:1/";
        // Nothing listens on port 1, so the connection fails: the no-answer case.
        assertEquals(app().getString(R.string.HOST), ShortnerURL.getJSONFromUrl("https://example.com/a", app()));
    }
}
