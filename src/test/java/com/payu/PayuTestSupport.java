/*
 * Polls a condition every 20 ms for up to 20 seconds and fails the test on timeout. Between polls
 * it idles the Robolectric main looper, so that work posted there can finish.
 */
package com.payu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for PayU work that ends on the main thread. */
final class PayuTestSupport {
    private PayuTestSupport() {
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
