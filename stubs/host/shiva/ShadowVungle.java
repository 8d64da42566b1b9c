package shiva;

import com.cyrerio.vungle.android.Vungle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The engine's Vungle natives. */
@Implements(Vungle.class)
public class ShadowVungle extends ShadowActivity {
	@Implementation
	protected void onAdViewResponse(double secondsWatched, double totalAdDuration) {
		Engine.call("Vungle.onAdViewResponse", secondsWatched, totalAdDuration);
	}

	@Implementation
	protected void onIsVideoAvailableResponse(boolean isVideoAvailable) {
		Engine.call("Vungle.onIsVideoAvailableResponse", isVideoAvailable);
	}

	@Implementation
	protected void onAdStartResponse() {
		Engine.call("Vungle.onAdStartResponse");
	}

	@Implementation
	protected void onAdEndResponse() {
		Engine.call("Vungle.onAdEndResponse");
	}

	@Implementation
	protected void onGetSoundEnabledResponse(boolean isSoundEnabled) {
		Engine.call("Vungle.onGetSoundEnabledResponse", isSoundEnabled);
	}
}
