/*
 * Checks the game after startup: each of the five plug-ins reports being initialised, and the
 * content view's first child holds exactly one view. Exactly one service connection is bound. An
 * onInitialize that the engine sends in the com.cyrerio.inappbilling namespace is expected to be
 * answered with onIsInitialized.
 */
package shiva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.cyrerio.macha.android.MACHA;
import com.cyrerio.mafa.android.MAFA;
import com.cyrerio.mask.android.MASK;
import com.cyrerio.maweb.android.MAWEB;
import com.cyrerio.mobfox.android.Mobfox;

import org.junit.Test;

public class StartTest extends GameTest {
	@Test
	public void theGameStartsAndInitialisesEveryPlugin() throws Exception {
		assertTrue(MACHA.getInstance().isInitialized() && MAFA.getInstance().isInitialized() && MASK.getInstance().isInitialized()
				&& MAWEB.getInstance().isInitialized() && Mobfox.getInstance().isInitialized());
		// TapJoyWrapper's ad container is in the game's layout, LocalService is bound
		ViewGroup content = game.findViewById(android.R.id.content);
		assertEquals(1, ((ViewGroup) content.getChildAt(0)).getChildCount());
		assertEquals(1, shadowOf(game.getApplication()).getBoundServiceConnections().size());
		// and InAppBilling listens to the engine
		engineSends("com.cyrerio.inappbilling", "sAction", "onInitialize", "sInitKey", "KEY");
		assertEquals("SNB com.cyrerio.inappbilling {sAction=onIsInitialized}", calls().get(0));
	}
}
