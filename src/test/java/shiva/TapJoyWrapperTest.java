/*
 * Tests TapJoyWrapper's static calls for points, the offer wall and the life cycle. Answers are
 * read from the recorded callbacks, and started activities and toasts from Robolectric's shadows.
 * Calls are expected to have an effect only between initTJ and shutdown.
 */
package shiva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyrerio.majoynaise.android.TapJoyWrapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class TapJoyWrapperTest extends GameTest {
	@Test
	public void pointsAreGottenAwardedAndSpent() {
		TapJoyWrapper.initTJ("app", "secret");
		// Points are whole numbers. Awarding 10.9 gives 10 and spending 3 leaves 7. Spending 30 of
		// those 7 fails with a message naming both numbers, and awarding 0 fails, so the total
		// stays at 7.
		TapJoyWrapper.awardTapPoints(10.9f);
		TapJoyWrapper.spendTapPoints(3);
		TapJoyWrapper.spendTapPoints(30);
		TapJoyWrapper.awardTapPoints(0);
		TapJoyWrapper.getTapPoints();
		assertEquals(List.of("TapJoyWrapper.awardPointsResponseCallback(Tap Points, 10)",
				"TapJoyWrapper.spendPointsResponseCallback(Tap Points, 7)",
				"TapJoyWrapper.spendPointsResponseFailedCallback(Failed to spend 30 of 7 Tap Points.)",
				"TapJoyWrapper.awardPointsResponseFailedCallback(Failed to award 0 Tap Points.)",
				"TapJoyWrapper.updatePointsCallback(Tap Points, 7)"), calls());
		// actionComplete gives no callback but prints a line naming the action and the app id.
		assertEquals("Tapjoy: action level_5 completed for app app\n", printed(() -> TapJoyWrapper.actionComplete("level_5")));
	}

	@Test
	public void callsBeforeInitTJOrAfterShutdownAreIgnored() {
		TapJoyWrapper.getTapPoints();
		TapJoyWrapper.showOffers();
		TapJoyWrapper.initTJ("app", "secret");
		TapJoyWrapper.shutdown();
		TapJoyWrapper.awardTapPoints(5);
		assertTrue(calls().isEmpty());
		assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
	}

	@Test
	public void showOffersOpensTheOfferWallOnlineAndToastsOffline() {
		TapJoyWrapper.initTJ("app", "secret");
		TapJoyWrapper.showOffers();
		Intent offers = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals("com.tapjoy.TJCOffers", offers.getComponent().getClassName());

		ConnectivityManager network = game.getSystemService(ConnectivityManager.class);
		// Both network types are marked DISCONNECTED so that neither counts as a connection.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		TapJoyWrapper.showOffers();
		assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
		assertEquals("Sorry, you must be connected to the internet!", ShadowToast.getTextOfLatestToast());

		// With no mobile network info and Wi-Fi still disconnected, the call is expected to show a
		// toast again rather than fail, which brings the count to two.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a tablet without a mobile radio
		TapJoyWrapper.showOffers();
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
