package shiva;

import com.adsdk.sdk.Ad;
import com.cyrerio.mobfox.android.Mobfox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's Mobfox natives. */
@Implements(Mobfox.class)
public class ShadowMobfox {
	@Implementation
	protected void noAdFound() {
		Engine.call("Mobfox.noAdFound");
	}

	@Implementation
	protected void adLoadSucceeded(Ad ad) {
		Engine.call("Mobfox.adLoadSucceeded", ad);
	}

	@Implementation
	protected void adShown(Ad ad, boolean fullscreen) {
		Engine.call("Mobfox.adShown", ad, fullscreen);
	}

	@Implementation
	protected void adClosed(Ad ad, boolean completed) {
		Engine.call("Mobfox.adClosed", ad, completed);
	}

	@Implementation
	protected void adClicked() {
		Engine.call("Mobfox.adClicked");
	}
}
