/*
 * Tests the MAFA Facebook plug-in, whose commands all go through onCallAPI and whose answers come
 * back as onReceivedResponse lines of command, status and data. call pads the arguments to the
 * seven slots that onCallAPI takes, and response builds the expected line with its last two fields
 * empty. Each test that expects answers runs onSetup with a non-empty app id first. Calls made
 * before a setup, after a setup with an empty app id, or after onDestroy are expected to give no
 * answer.
 */
package shiva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrerio.mafa.android.MAFA;
import com.facebook.android.Facebook;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class MAFATest extends GameTest {
	private static void call(String cmd, String... params) {
		// Arrays.copyOf fills the slots past the given parameters with null, so call("me/login")
		// passes seven nulls.
		String[] p = java.util.Arrays.copyOf(params, 7);
		MAFA.onCallAPI(cmd, p[0], p[1], p[2], p[3], p[4], p[5], p[6]);
	}

	private static String response(String cmd, String status, String data) {
		return "MAFA.onReceivedResponse(" + cmd + ", " + status + ", " + data + ", , )";
	}

	@Test
	public void afterSetupEachCommandIsAnswered() throws Exception {
		// System.nanoTime makes the app id unique to the run, and onSetup's printed output must
		// contain "install published".
		assertTrue(printed(() -> MAFA.onSetup("app-" + System.nanoTime(), "publish_actions,email")).contains("install published"));
		call("me/login");
		// The third comma-separated field of the first login answer is the token. The test expects
		// it to be 32 characters long and to come back again from the second login.
		String token = calls().get(0).split(", ")[2];
		File photo = File.createTempFile("photo", ".png");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		call("me/photos", photo.getPath(), "My island");
		call("me/photos", "/no/such/photo.png", "My island");
		call("dialog/apprequests", "Title", "Join me", "", "");
		call("dialog/feed", "Name", "Caption", "picture", "link", "", "");
		call("achievement", "Well done", "achievement-url");
		call("me/login");
		call("me/logout");
		assertEquals(32, token.length());
		assertEquals(List.of(response("me/login", "success", token), response("me/photos", "success", ""),
				response("me/photos", "error", "Image upload failed: image not found or empty."),
				response("dialog/apprequests", "success", ""), response("dialog/feed", "success", ""),
				response("achievement", "success", ""), response("me/login", "success", token),
				response("me/logout", "success", "")), calls());
	}

	@Test
	public void callsBeforeSetupAreDroppedAndOnDestroyResets() {
		call("me/login");
		MAFA.onSetup("", "");
		call("me/login");
		MAFA.onSetup("app", "");
		MAFA.onDestroy();
		call("me/login");
		assertTrue(calls().isEmpty());
	}

	@Test
	public void aCancelledSignInIsAnsweredOnceAndAFailedOneWithAnError() {
		MAFA.onSetup("app", "");
		Facebook.failNext(Facebook.CANCEL);
		call("dialog/feed");
		Facebook.failNext(Facebook.ERROR);
		call("dialog/feed");
		String failed = response("dialog/feed", "error", "Facebook authentication failed.");
		// A cancelled sign-in gives a single cancel answer. A failed one is expected to answer
		// twice with the same error and to show a toast that starts with that message.
		assertEquals(List.of(response("dialog/feed", "cancel", ""), failed, failed), calls());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Facebook authentication failed."));
	}

	@Test
	public void aCancelledOrFailedDialogIsAnswered() {
		MAFA.onSetup("app", "");
		call("me/login");
		Facebook.failNext(Facebook.CANCEL);
		call("achievement");
		Facebook.failNext(Facebook.ERROR);
		call("dialog/apprequests");
		Facebook.failNext(Facebook.SERVICE_ERROR);
		call("achievement");
		assertEquals(List.of(response("achievement", "cancel", ""), response("dialog/apprequests", "error", ""),
				response("achievement", "error", "")), calls().subList(1, 4));
	}
}
