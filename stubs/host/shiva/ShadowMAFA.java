package shiva;

import com.cyrerio.mafa.android.MAFA;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's MAFA native. */
@Implements(MAFA.class)
public class ShadowMAFA {
	@Implementation
	protected void onReceivedResponse(String cmd, String status, String data, String extra1, String extra2) {
		Engine.call("MAFA.onReceivedResponse", cmd, status, data, extra1, extra2);
	}
}
