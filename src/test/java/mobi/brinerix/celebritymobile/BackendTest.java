/*
 * Base class for the Robolectric tests. @BeforeClass starts BackendStub on its default port with
 * data from /backend.json on the test classpath, and @AfterClass stops it. The helpers read the
 * preferences file the app uses, drain the main looper, poll for a condition, start the main
 * screen and look up a fragment by type. answerWith swaps BackendStub for a bare HttpServer that
 * gives one fixed response.
 */
package mobi.brinerix.celebritymobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendStub;
import mobi.brinerix.celebritymobile.activities.CelebrityMobile;

/**
 * Runs the backend stand-in, on the tests' own data, at the port that R.string.HOST names, from
 * before the application starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    /**
     * Static so the class-level setup, teardown and subclasses share one instance. Each
     * startBackend call replaces it.
     */
    protected static BackendStub backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        // The leading slash loads the resource from the classpath root, not from this class's
        // package.
        backend = new BackendStub(BackendStub.DEFAULT_PORT, BackendTest.class.getResourceAsStream("/backend.json"));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Stops the stand-in and, in its place, answers every request with the status and body, once
     * the latch is released or after ten seconds. Stop the returned server, then startBackend().
     */
    protected static HttpServer answerWith(CountDownLatch release, int status, String body) throws IOException {
        // BackendStub is stopped first to free DEFAULT_PORT, which the new server then binds.
        stopBackend();
        HttpServer server = HttpServer.create(new InetSocketAddress(BackendStub.DEFAULT_PORT), 0);
        server.createContext("/", exchange -> {
            try {
                // The await's result is ignored, so the answer goes out when the latch opens or
                // after ten seconds, whichever comes first. A CountDownLatch(0), as in ChatTest,
                // answers at once.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Per HttpServer's contract, -1 means no response body and any other value is the
            // exact body length, e.g. 0 bytes gives -1.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing the exchange finishes the response and releases its streams.
            exchange.close();
        });
        server.start();
        return server;
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        // Same file name as SignupActivity.SHARED_PREFERENCES, so the tests read and write the
        // app's own stored values.
        return app().getSharedPreferences("GlobalAppSharedPreferences", Context.MODE_PRIVATE);
    }

    protected static void idle() {
        // Runs everything queued on the main looper, such as AsyncTask onPostExecute callbacks
        // that background work has already posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    protected static void waitFor(BooleanSupplier condition) {
        // A ten-second deadline from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop and the test.
                fail("timed out");
            }
            try {
                // The 20 ms pause gives background threads time to post results before the next
                // drain.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the latest toast is the connection-problem one. */
    protected static void waitForConnectionProblem() {
        // Compares against the latest toast only, so an older matching toast does not count if a
        // different one came after it.
        waitFor(() -> app().getString(R.string.connection_problem).equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static CelebrityMobile startMain() {
        CelebrityMobile activity = Robolectric.buildActivity(CelebrityMobile.class).setup().get();
        // Drains the looper so that work posted during setup has run before the test inspects the
        // activity.
        idle();
        return activity;
    }

    /**
     * Returns the first fragment currently held by the support fragment manager that is of the
     * given type, or null when there is none, e.g. for a page not yet created.
     */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
