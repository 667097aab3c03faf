/*
 * Builds threads from two ThreadFactory implementations and checks the name and daemon flag of
 * each; the first takes both as constructor arguments.
 */
package okhttp3.internal;

import androidx.media3.common.util.h;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThreadFactoriesTest {
    @Test
    public void threadsAreNamedAndMadeDaemonAsTheFactorySays() {
        // The runnable does nothing and no thread is started; only the name and daemon flag are
        // inspected.
        Runnable work = () -> { };
        Thread daemon = new a_2("OkHttp TaskRunner", true).newThread(work);
        assertEquals("OkHttp TaskRunner", daemon.getName());
        assertTrue(daemon.isDaemon());
        assertFalse(new a_2("OkHttp Dispatcher", false).newThread(work).isDaemon());

        assertEquals("ExoPlayer:AudioTrackReleaseThread", new h().newThread(work).getName());
    }
}
