package shiva;

import com.cyrerio.majoynaise.android.TapJoyWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's TapJoyWrapper natives. */
@Implements(TapJoyWrapper.class)
public class ShadowTapJoyWrapper {
	@Implementation
	protected void awardPointsResponseCallback(String currencyName, int points) {
		Engine.call("TapJoyWrapper.awardPointsResponseCallback", currencyName, points);
	}

	@Implementation
	protected void awardPointsResponseFailedCallback(String error) {
		Engine.call("TapJoyWrapper.awardPointsResponseFailedCallback", error);
	}

	@Implementation
	protected void displayAdResponseFailedCallback(String error) {
		Engine.call("TapJoyWrapper.displayAdResponseFailedCallback", error);
	}

	@Implementation
	protected void earnedTapPointsCallback(int points) {
		Engine.call("TapJoyWrapper.earnedTapPointsCallback", points);
	}

	@Implementation
	protected void featuredAppResponseFailedCallback(String error) {
		Engine.call("TapJoyWrapper.featuredAppResponseFailedCallback", error);
	}

	@Implementation
	protected void spendPointsResponseCallback(String currencyName, int points) {
		Engine.call("TapJoyWrapper.spendPointsResponseCallback", currencyName, points);
	}

	@Implementation
	protected void spendPointsResponseFailedCallback(String error) {
		Engine.call("TapJoyWrapper.spendPointsResponseFailedCallback", error);
	}

	@Implementation
	protected void updatePointsCallback(String currencyName, int points) {
		Engine.call("TapJoyWrapper.updatePointsCallback", currencyName, points);
	}

	@Implementation
	protected void updatePointsFailedCallback(String error) {
		Engine.call("TapJoyWrapper.updatePointsFailedCallback", error);
	}
}
