/*
 * Checks that FlurryWrapper's static calls each print one line to System.out, captured here by
 * printed. It also checks that ending a timed event or a session a second time prints nothing.
 */
package shiva;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyrerio.mafl.FlurryWrapper;

import org.junit.Test;

import java.time.Duration;

public class FlurryWrapperTest extends GameTest {
	@Test
	public void sessionsAndEventsReachFlurry() {
		assertEquals("Flurry: session started for key KEY\n"
				+ "Flurry: event level_done {a=3, c=2}\n"
				+ "Flurry: timed event play {mode=easy}\n"
				+ "Flurry: timed event play ended after 2000 ms\n"
				+ "Flurry: session ended for key KEY\n", printed(() -> {
					FlurryWrapper.startSession("KEY");
					// The expected map shows the rules: b without a value is dropped, c|2|x keeps
					// only 2, and a later a|3 replaces a|1.
					FlurryWrapper.logEvent("level_done", "a|1;b;c|2|x;a|3");
					FlurryWrapper.logTimedEvent("play", "mode|easy");
					// Advancing the shadow main looper by two seconds is what yields the expected
					// 2000 ms.
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
					FlurryWrapper.endTimedEvent("play");
					FlurryWrapper.endTimedEvent("play");
					FlurryWrapper.endSession();
					FlurryWrapper.endSession();
				}));
	}
}
