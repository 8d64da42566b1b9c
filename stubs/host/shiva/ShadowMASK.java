package shiva;

import com.cyrerio.mask.android.MASK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's MASK native. */
@Implements(MASK.class)
public class ShadowMASK {
	@Implementation
	protected void onReceivedResponse(String result, String message, String info, String extra) {
		Engine.call("MASK.onReceivedResponse", result, message, info, extra);
	}
}
