/*
 * Checks that each Vungle call is answered through the recorded native callbacks and that every
 * advert, incentivized or not, gives start, view and end answers. It also checks that no advert
 * plays while the game activity is paused.
 */
package shiva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;

import com.cyrerio.vungle.android.Vungle;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class VungleTest extends GameTest {
	@Test
	public void eachCallIsAnsweredThroughTheNativeCallbacks() {
		Vungle.onInitialize("app");
		Vungle.onIsVideoAvailable();
		Vungle.onDisplayAdvert();
		Vungle.onDisplayIncentivizedAdvert(true, "level_5");
		Vungle.onDisplayIncentivizedAdvert(false, null);
		Vungle.onSetSoundEnabled(false);
		Vungle.onGetSoundEnabled();
		Vungle.onSetSoundEnabled(true);
		List<String> expected = new ArrayList<String>(List.of("Vungle.onIsVideoAvailableResponse(true)"));
		// One plain advert and two incentivized ones are each expected to give the same start,
		// view and end triple. The sound setters give no answer of their own.
		for (int i = 0; i < 3; i++) {
			expected.addAll(List.of("Vungle.onAdStartResponse()", "Vungle.onAdViewResponse(15.0, 15.0)", "Vungle.onAdEndResponse()"));
		}
		expected.add("Vungle.onGetSoundEnabledResponse(false)");
		assertEquals(expected, calls());
	}

	@Test
	public void noVideoPlaysWhileTheGameIsPaused() {
		Vungle.onInitialize("app");
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(game);
		Vungle.onDisplayAdvert();
		assertTrue(calls().isEmpty());
		instrumentation.callActivityOnResume(game);
		Vungle.onDisplayAdvert();
		// After resume, the same call gives the advert's three answers.
		assertEquals(3, calls().size());
	}
}
