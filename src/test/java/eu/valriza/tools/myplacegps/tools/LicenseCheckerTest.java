/*
 * Calls the checker's inner Answer callbacks directly, then checks in call order the code each one
 * posts to a main-looper handler.
 */
package eu.valriza.tools.myplacegps.tools;

import android.os.Handler;
import android.os.Looper;

import com.google.android.vending.licensing.Policy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The licence service's answers, sent as message 500 to the caller's handler: here the test's own. */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {

    @Test
    public void serviceAnswersGiveZeroOneOrTwo() {
        List<Integer> answers = new ArrayList<>();
        // The callback records arg1 only for messages whose what is 500; it returns false for any
        // other message, leaving it unhandled.
        LicenseChecker checker = new LicenseChecker(RuntimeEnvironment.getApplication(), null, null,
                new Handler(Looper.getMainLooper(), msg -> msg.what == 500 && answers.add(msg.arg1)), false, false);
        checker.new Answer().dontAllow(Policy.NOT_LICENSED);
        checker.new Answer().dontAllow(Policy.RETRY);
        checker.new Answer().allow(Policy.LICENSED);
        checker.new Answer().applicationError(1);
        // Posted messages wait on the paused main looper until idle runs them, so asserting
        // earlier would see an empty list.
        shadowOf(Looper.getMainLooper()).idle();
        // Expected codes: not licensed 0, retry 1, licensed 2, application error 0.
        assertEquals(Arrays.asList(0, 1, 2, 0), answers);
    }
}
