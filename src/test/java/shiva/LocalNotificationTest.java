/*
 * Drives LocalNotificationWrapper's static scheduling calls and inspects Robolectric's shadow
 * AlarmManager and NotificationManager. It checks the alarm's type and time, and that firing an
 * alarm posts a notification whose intent opens the game's activity. It also checks that ids are
 * read as whole numbers, so 3 and 3.5 share one alarm and 3.9 cancels it. shutdown must unbind the
 * local service once, even when called twice.
 */
package shiva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import com.cyrerio.malo.LocalNotificationWrapper;
import com.modernstark.fantasyisland.FantasyIsland_GooglePlay_SD_All_Cpp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class LocalNotificationTest extends GameTest {
	private ShadowAlarmManager alarms() {
		return shadowOf(game.getSystemService(AlarmManager.class));
	}

	@Test
	public void aScheduledAlarmPostsTheNotificationThatOpensTheGame() {
		long now = System.currentTimeMillis();
		// The float arguments are the notification id and the delay in seconds.
		LocalNotificationWrapper.scheduleNotificationInSeconds(7, 60.9f, "Come back!", "Ticker", "Fantasy Island", "OK");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The 1000 ms tolerance covers both the time the call takes and the 0.9 s fraction, so it
		// allows either a truncated or a full delay.
		assertEquals(now + 60000, alarm.getTriggerAtMs(), 1000);

		alarms().fireAlarm(alarm);
		idle();
		// The notification is looked up by the id 7 passed when scheduling.
		Notification shown = shadowOf(game.getSystemService(NotificationManager.class)).getNotification(7);
		assertEquals("Fantasy Island", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back!", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(FantasyIsland_GooglePlay_SD_All_Cpp.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		LocalNotificationWrapper.scheduleNotificationInSeconds(8, 1, "Again", "Ticker", "Fantasy Island", "OK");
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle();
		// Posting another notification must not cancel the first one's content intent.
		assertFalse(shadowOf(shown.contentIntent).isCanceled());
	}

	@Test
	public void anIdHasOneAlarmWhichCancelTakesAway() {
		LocalNotificationWrapper.scheduleNotificationInSeconds(3, 10, "a", "a", "a", "a");
		LocalNotificationWrapper.scheduleNotificationInSeconds(3.5f, 20, "b", "b", "b", "b");
		LocalNotificationWrapper.scheduleNotificationInSeconds(4, 10, "c", "c", "c", "c");
		// Ids 3 and 3.5 share one alarm, so three schedules leave two.
		assertEquals(2, alarms().getScheduledAlarms().size());
		LocalNotificationWrapper.cancelNotification(3.9f);
		assertEquals(1, alarms().getScheduledAlarms().size());
		// The alarm's request code is the notification id, 4 here.
		assertEquals(4, shadowOf(alarms().peekNextScheduledAlarm().operation).getRequestCode());
	}

	@Test
	public void shutdownUnbindsTheService() {
		LocalNotificationWrapper.getInstance().shutdown();
		LocalNotificationWrapper.getInstance().shutdown();
		// The second shutdown adds no further unbind.
		assertEquals(1, shadowOf(game.getApplication()).getUnboundServiceConnections().size());
		assertTrue(shadowOf(game.getApplication()).getBoundServiceConnections().isEmpty());
	}
}
