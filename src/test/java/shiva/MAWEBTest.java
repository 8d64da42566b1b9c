/*
 * Tests the MAWEB web-view plug-in by reading its private webView field through reflection and by
 * calling the view's WebViewClient callbacks by hand through Robolectric's shadow. The layout
 * around the web view is checked for visibility, size and padding. Each load, finish and error is
 * matched against onReceivedResponse lines, and pageFinishes triggers the client's onPageFinished
 * for the test URL.
 */
package shiva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cyrerio.maweb.android.MAWEB;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class MAWEBTest extends GameTest {
	private static final String URL = "https://example.org/";

	private static WebView web() throws Exception {
		// The field is read at call time, so web() returns whatever MAWEB holds then; the last
		// test expects null after onDestroy.
		Field field = MAWEB.class.getDeclaredField("webView");
		field.setAccessible(true);
		return (WebView) field.get(MAWEB.getInstance());
	}

	private static void pageFinishes(WebView web) {
		shadowOf(web).getWebViewClient().onPageFinished(web, URL);
	}

	@Test
	public void loadsUrlsHtmlAndLocalFilesAndShowsThePageWhenItFinishes() throws Exception {
		MAWEB.onLoadUrl(URL);
		WebView web = web();
		View layout = (View) web.getParent();
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
		// The layout stays GONE while the page loads and is expected to become VISIBLE only when
		// onPageFinished runs. That same callback adds the finished and success answers.
		assertEquals(View.GONE, layout.getVisibility());
		pageFinishes(web);
		assertEquals(View.VISIBLE, layout.getVisibility());

		// An HTML load reports "html" as its URL. A local name without a scheme is expected under
		// the app's asset folder, while a full file URI is kept as given.
		MAWEB.onLoadHtml("<p>hi</p>");
		assertEquals("<p>hi</p>", shadowOf(web).getLastLoadData().data);
		MAWEB.onLoadLocal("index.html");
		assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
		MAWEB.onLoadLocal("file:///sdcard/page.html");
		assertEquals("file:///sdcard/page.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(List.of("MAWEB.onReceivedResponse(msg, started, " + URL + ", )",
				"MAWEB.onReceivedResponse(msg, finished, " + URL + ", )",
				"MAWEB.onReceivedResponse(msg, success, " + URL + ", )",
				"MAWEB.onReceivedResponse(msg, started, html, )",
				"MAWEB.onReceivedResponse(msg, started, file:///android_asset/index.html, )",
				"MAWEB.onReceivedResponse(msg, started, file:///sdcard/page.html, )"), calls());
	}

	@Test
	public void aLoadErrorHidesTheViewAndIsReported() throws Exception {
		MAWEB.onLoadUrl(URL);
		MAWEB.onShow();
		WebView web = web();
		// The error code and description are expected back as given. After an error, the later
		// onPageFinished still reports finished, but it gives no success answer and keeps the
		// layout hidden even though onShow ran earlier.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", URL);
		assertEquals(View.GONE, ((View) web.getParent()).getVisibility());
		pageFinishes(web);
		assertEquals(View.GONE, ((View) web.getParent()).getVisibility());
		assertEquals(List.of("MAWEB.onReceivedResponse(msg, started, " + URL + ", )",
				"MAWEB.onReceivedResponse(error, -2, host lookup, " + URL + ")",
				"MAWEB.onReceivedResponse(msg, finished, " + URL + ", )"), calls());
	}

	@Test
	public void showHideAndDimensionsApplyToTheView() throws Exception {
		MAWEB.onShow();
		WebView web = web();
		ViewGroup layout = (ViewGroup) web.getParent();
		assertEquals(View.VISIBLE, layout.getVisibility());
		MAWEB.onHide();
		assertEquals(View.GONE, layout.getVisibility());
		// Left and top become the layout's padding, while width and height become the web view's
		// layout size.
		MAWEB.onSetDimensions(10, 20, 300, 400);
		assertEquals(300, web.getLayoutParams().width);
		assertEquals(400, web.getLayoutParams().height);
		assertEquals(10, layout.getPaddingLeft());
		assertEquals(20, layout.getPaddingTop());
	}

	@Test
	public void javaScriptAndTheEngineTalkBothWays() throws Exception {
		MAWEB.onLoadUrl(URL);
		// The expected URL shows each argument single-quoted, with quote, backslash and newline
		// escaped, and a null argument passed as the text null.
		MAWEB.onSendToJavaScript("it's", "a\\b", "two\nlines", null, "", "", "7");
		assertEquals("javascript:receivedFromShiva('it\\'s','a\\\\b','two\\nlines','null','','','7')",
				shadowOf(web()).getLastLoadedUrl());

		// The page reaches only the methods marked @JavascriptInterface.
		Object bridge = shadowOf(web()).getJavascriptInterface("JSInterface");
		Method send = bridge.getClass().getMethod("sendToShiva", String.class, String.class);
		assertTrue(send.isAnnotationPresent(JavascriptInterface.class));
		send.invoke(bridge, "score", "12");
		assertEquals("MAWEB.onReceivedFromJavaScript(score, 12, , , , , )", calls().get(1));
	}

	@Test
	public void onDestroyRemovesTheView() throws Exception {
		MAWEB.onLoadUrl(URL);
		WebView web = web();
		ViewGroup layout = (ViewGroup) web.getParent();
		MAWEB.onDestroy();
		assertTrue(shadowOf(web).wasDestroyCalled());
		assertEquals(0, layout.getChildCount());
		assertNull(web());

		MAWEB.onLoadUrl(URL);
		// These calls run on the engine thread and are then flushed by idle. A destroy followed at
		// once by a load is still expected to leave webView null.
		onEngineThread(() -> {
			MAWEB.onDestroy();
			MAWEB.onLoadUrl(URL);
		});
		idle();
		assertNull(web());
	}
}
