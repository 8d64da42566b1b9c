package shiva;

import com.cyrerio.maweb.android.MAWEB;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's MAWEB natives. */
@Implements(MAWEB.class)
public class ShadowMAWEB {
	@Implementation
	protected void onReceivedResponse(String type, String status, String msg, String code) {
		Engine.call("MAWEB.onReceivedResponse", type, status, msg, code);
	}

	@Implementation
	protected void onReceivedFromJavaScript(String sParam0, String sParam1, String sParam2, String sParam3, String sParam4, String sParam5, String sParam6) {
		Engine.call("MAWEB.onReceivedFromJavaScript", sParam0, sParam1, sParam2, sParam3, sParam4, sParam5, sParam6);
	}
}
