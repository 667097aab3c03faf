/*
 * Checks under Robolectric, for three helpers of b_2, that each value read back from the returned
 * platform object equals the argument given for it. Distinct arguments make any swapped order
 * fail.
 */
package androidx.activity;

import android.credentials.GetCredentialException;
import android.os.Bundle;
import android.service.credentials.BeginGetCredentialOption;
import android.window.BackEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlatformHelpersTest {
    @Test
    public void helpersHandTheirArgumentsToThePlatformInOrder() {
        BackEvent back = b_2.e(BackEvent.EDGE_RIGHT, 10f, 20f, 0.5f);
        // Edge, x, y and progress are four different values, so an exchange of any two shows up as
        // a mismatch.
        assertEquals(BackEvent.EDGE_RIGHT, back.getSwipeEdge());
        assertEquals(10f, back.getTouchX(), 0f);
        assertEquals(20f, back.getTouchY(), 0f);
        assertEquals(0.5f, back.getProgress(), 0f);

        Bundle data = new Bundle();
        data.putString("origin", "app");
        BeginGetCredentialOption option = b_2.d(data, "option-1", "android.credentials.TYPE_PASSWORD_CREDENTIAL");
        assertEquals("option-1", option.getId());
        assertEquals("android.credentials.TYPE_PASSWORD_CREDENTIAL", option.getType());
        // The bundle is checked through its one key, which confirms the same candidate query data
        // comes back.
        assertEquals("app", option.getCandidateQueryData().getString("origin"));

        GetCredentialException failure = b_2.c(GetCredentialException.TYPE_NO_CREDENTIAL, "none saved");
        assertEquals(GetCredentialException.TYPE_NO_CREDENTIAL, failure.getType());
        // The message must come through unchanged, alongside the type constant.
        assertEquals("none saved", failure.getMessage());
    }
}
