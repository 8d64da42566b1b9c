/*
 * Checks MASK's onShare in its share, mail and sms modes against the intents it starts through
 * Android's chooser, reading the started activity through Robolectric's shadows. Device registers
 * the mail and SMS apps that these intents resolve to, and removing one of them turns the next
 * call of that mode into an error answer. Each successful share is answered with an
 * onReceivedResponse success line.
 */
package shiva;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.cyrerio.mask.android.MASK;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

public class MASKTest extends GameTest {
	/** The intent inside the chooser the game started last. */
	private Intent shared(String title) {
		// getNextStartedActivity takes the intent off the queue, so each call to shared checks the
		// next later start. One call too many gets null and fails on getAction.
		Intent chooser = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void shareOffersTextHtmlAndImagesThroughAChooser() {
		MASK.onShare("share", "Hello", null, null, null, null);
		Intent text = shared("Share with");
		assertEquals("text/plain", text.getType());
		assertEquals("Hello", text.getStringExtra(Intent.EXTRA_TEXT));

		// With an empty image path and markup in the text, the expected type is text/html and the
		// extra text has its tags stripped.
		MASK.onShare("share", "Hello <b>you</b>", "", null, null, null);
		Intent html = shared("Share with");
		assertEquals("text/html", html.getType());
		assertEquals("Hello you", html.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		// The image path need not exist. The expected stream is a file URI named m-image on
		// /sdcard that keeps the path's extension, as the .png and .jpg cases show.
		MASK.onShare("share", "", "/no/such/shot.png", null, null, null);
		Intent image = shared("Share with");
		assertEquals("image/*", image.getType());
		assertEquals(Uri.parse("file:///sdcard/m-image.png"), image.getParcelableExtra(Intent.EXTRA_STREAM));
		assertNull(image.getStringExtra(Intent.EXTRA_TEXT));

		MASK.onShare("share", "Look", "/no/such/shot.jpg", null, null, null);
		Intent both = shared("Share with");
		assertEquals(Uri.parse("file:///sdcard/m-image.jpg"), both.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Look", both.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(4, calls().stream().filter("MASK.onReceivedResponse(success, , , )"::equals).count());
	}

	@Test
	public void mailCarriesSubjectBodyAndRecipientsWhenAMailAppResolves() {
		// The subject carries the XML character reference &#xA;, which is expected to arrive as a
		// newline. The recipient string is expected to be split at the comma into a trimmed array.
		MASK.onShare("mail", "text", null, "Hi&#xA;there", "Body", "a@x.org, b@y.org");
		Intent mail = shared("Invite");
		assertEquals("text/plain", mail.getType());
		assertEquals("Hi\nthere", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertArrayEquals(new String[] { "a@x.org", "b@y.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		MASK.onShare("mail", "<i>text</i>", null, "Subject", "", "");
		assertEquals("text", shared("Invite").getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		shadowOf(game.getPackageManager()).removeActivity(Device.MAIL_APP);
		MASK.onShare("mail", "text", null, "Subject", "Body", "");
		MASK.onShare("mail", "text", null, null, "Body", "");
		// Indexes 0 and 1 are the success answers of the two mails above, so the no_mail_config
		// error at index 2 belongs to the first mail sent after the mail app is removed.
		List<String> calls = calls();
		assertEquals("MASK.onReceivedResponse(error, no_mail_config, , )", calls.get(2));
		assertTrue(calls.get(3).startsWith("MASK.onReceivedResponse(error, Cannot invoke \"String.length()\""));
	}

	@Test
	public void smsCarriesTheBodyWhenAnSmsAppResolves() {
		MASK.onShare("sms", "Join me", null, null, null, null);
		Intent sms = shared("Invite");
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms", sms.getData().getScheme());
		assertEquals("Join me", sms.getStringExtra("sms_body"));

		shadowOf(game.getPackageManager()).removeActivity(Device.SMS_APP);
		MASK.onShare("sms", "Join me", null, null, null, null);
		assertEquals(List.of("MASK.onReceivedResponse(success, , , )", "MASK.onReceivedResponse(error, sms, , )"), calls());
	}

	@Test
	public void onDestroyClearsTheShareState() throws Exception {
		MASK.onShare("share", "Hello", null, null, null, null);
		MASK.onDestroy();
		for (String name : new String[] { "type", "text", "currentIntent" }) {
			// The fields are read by reflection, so renaming type, text or currentIntent in MASK
			// breaks this test.
			Field field = MASK.class.getDeclaredField(name);
			field.setAccessible(true);
			assertNull(field.get(MASK.getInstance()));
		}
	}
}
