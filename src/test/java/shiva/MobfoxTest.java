/*
 * Checks that the Mobfox plug-in loads one ad and shows it once, and that a second show or an
 * empty publisher id gives noAdFound.
 */
package shiva;

import static org.junit.Assert.assertEquals;

import com.cyrerio.mobfox.android.Mobfox;

import org.junit.Test;

import java.util.List;

public class MobfoxTest extends GameTest {
	@Test
	public void aVideoAdLoadsAndShowsOnce() throws Exception {
		onEngineThread(() -> {
			Mobfox.onInitialize("publisher");
			Mobfox.onLoadInterstitialVideo();
			Mobfox.onShowVideoAd();
			Mobfox.onShowVideoAd();
		});
		// The second onShowVideoAd is expected to find no ad, because the single loaded ad has
		// already been shown and closed.
		assertEquals(List.of("Mobfox.adLoadSucceeded(Ad 1 for publisher)", "Mobfox.adShown(Ad 1 for publisher, true)",
				"Mobfox.adClosed(Ad 1 for publisher, true)", "Mobfox.noAdFound()"), calls());
	}

	@Test
	public void anEmptyPublisherIdFindsNoAd() {
		Mobfox.onInitialize("");
		Mobfox.onLoadInterstitialVideo();
		assertEquals(List.of("Mobfox.noAdFound()"), calls());
	}
}
