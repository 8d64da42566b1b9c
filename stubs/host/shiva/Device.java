package shiva;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyrerio.malo.LocalService;
import com.modernstark.fantasyisland.FantasyIsland_GooglePlay_SD_All_Cpp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The device's parts that Robolectric leaves out (stand-in for a phone): the bound services, a
 * Play billing service, and a mail and an SMS app. start() sets them up and starts the game.
 */
public final class Device {
	public static final ComponentName MAIL_APP = new ComponentName("com.example.mail", "com.example.mail.Compose");
	public static final ComponentName SMS_APP = new ComponentName("com.example.sms", "com.example.sms.Compose");

	public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

	/** Play's billing service of the last start. */
	public static PlayBillingService billing;

	/** Serves this billing service to binds of Play's billing intent. */
	public static void install(PlayBillingService service) {
		billing = service;
		Intent bind = new Intent(BILLING_BIND).setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), service);
	}

	public static FantasyIsland_GooglePlay_SD_All_Cpp start() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);

		LocalService local = Robolectric.setupService(LocalService.class);
		ComponentName localName = new ComponentName(app, LocalService.class);
		// onBind runs once here with a null intent and its binder serves every bind. Android
		// instead calls onBind with the binding intent.
		shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(localName), localName, local.onBind(null));

		install(new PlayBillingService());

		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		IntentFilter mail = new IntentFilter(Intent.ACTION_SEND);
		mail.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			mail.addDataType("text/plain");
			mail.addDataType("text/html");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new IllegalStateException(e);
		}
		pm.addActivityIfNotPresent(MAIL_APP);
		pm.addIntentFilterForActivity(MAIL_APP, mail);
		IntentFilter sms = new IntentFilter(Intent.ACTION_VIEW);
		sms.addCategory(Intent.CATEGORY_DEFAULT);
		sms.addDataScheme("sms");
		pm.addActivityIfNotPresent(SMS_APP);
		pm.addIntentFilterForActivity(SMS_APP, sms);

		return Robolectric.buildActivity(FantasyIsland_GooglePlay_SD_All_Cpp.class).setup().get();
	}
}
