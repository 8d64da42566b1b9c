package shiva;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyrerio.inappbilling.InAppBilling;
import com.cyrerio.macha.android.MACHA;
import com.cyrerio.mafa.android.MAFA;
import com.cyrerio.mafl.FlurryWrapper;
import com.cyrerio.majoynaise.android.TapJoyWrapper;
import com.cyrerio.malo.LocalNotificationWrapper;
import com.cyrerio.mask.android.MASK;
import com.cyrerio.maweb.android.MAWEB;
import com.cyrerio.mobfox.android.Mobfox;
import com.cyrerio.snb.SNB;
import com.cyrerio.vungle.android.Vungle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * Plays the engine's calls from a script (-Dscript=FILE) against the started game, one line at a
 * time, and prints what the engine and the device get back. A line is Class.method and its
 * arguments, separated by tabs; "wait SECONDS" lets time pass and due alarms go off; "page"
 * finishes the web view's page load; blank lines and lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class ShivaEngine {
	private static final List<Class<?>> PLUGINS = Arrays.asList(SNB.class, InAppBilling.class, MACHA.class,
			MAFA.class, FlurryWrapper.class, TapJoyWrapper.class, LocalNotificationWrapper.class, MASK.class,
			MAWEB.class, Mobfox.class, Vungle.class);
	private static final List<Class<?>> SIMPLE_TYPES = Arrays.asList(String.class, boolean.class, Boolean.class,
			int.class, Integer.class, float.class, Float.class, double.class, Double.class);

	private final Application app = RuntimeEnvironment.getApplication();
	private long waited = 0;
	private int notifications = 0;
	private int toasts = 0;
	private String webUrl = null;
	private Object webData = null;
	private String page = null;
	private View screen;

	@Test
	public void run() throws Exception {
		screen = Device.start().getWindow().getDecorView();
		report();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String[] fields = line.split("\t", -1);
			if (fields[0].equals("wait")) {
				letTimePass(Math.round(Double.parseDouble(fields[1]) * 1000));
			} else if (fields[0].equals("page")) {
				WebView webView = webView(screen);
				if (webView != null) {
					shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
					shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
				}
			} else {
				call(fields);
			}
			shadowOf(Looper.getMainLooper()).idle();
			report();
		}
	}

	private void call(String[] fields) throws Exception {
		int dot = fields[0].lastIndexOf('.');
		String className = fields[0].substring(0, dot), methodName = fields[0].substring(dot + 1);
		String[] args = Arrays.copyOfRange(fields, 1, fields.length);
		Class<?> plugin = PLUGINS.stream().filter(c -> c.getSimpleName().equals(className)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("no plug-in " + className));
		List<Method> candidates = new ArrayList<Method>();
		for (Method m : plugin.getMethods()) {
			if (m.getName().equals(methodName) && m.getParameterCount() == args.length
					&& SIMPLE_TYPES.containsAll(Arrays.asList(m.getParameterTypes()))) {
				candidates.add(m);
			}
		}
		// the narrowest parameter types first, so that "3" is an int before it is a float
		candidates.sort(Comparator.comparingInt(m -> Arrays.stream(m.getParameterTypes()).mapToInt(SIMPLE_TYPES::indexOf).sum()));
		for (Method m : candidates) {
			Object[] values;
			try {
				values = convert(m.getParameterTypes(), args);
			} catch (IllegalArgumentException e) {
				continue;
			}
			Object target = Modifier.isStatic(m.getModifiers()) ? null : plugin.getMethod("getInstance").invoke(null);
			try {
				Object result = m.invoke(target, values);
				if (m.getReturnType() != void.class) {
					System.out.println("= " + result);
				}
			} catch (InvocationTargetException e) {
				System.out.println("! " + e.getCause());
			}
			return;
		}
		throw new IllegalArgumentException("no method " + fields[0] + " for " + Arrays.toString(args));
	}

	private static Object[] convert(Class<?>[] types, String[] args) {
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			String name = types[i].getSimpleName().toLowerCase();
			if (types[i] == String.class) {
				values[i] = args[i].equals("null") ? null : args[i];
			} else if (name.startsWith("bool")) {
				if (!args[i].equals("true") && !args[i].equals("false")) {
					throw new IllegalArgumentException(args[i]);
				}
				values[i] = Boolean.parseBoolean(args[i]);
			} else if (name.startsWith("int")) {
				values[i] = Integer.parseInt(args[i]);
			} else if (name.equals("float")) {
				values[i] = Float.parseFloat(args[i]);
			} else {
				values[i] = Double.parseDouble(args[i]);
			}
		}
		return values;
	}

	/** Time passes on the device's clocks, and the alarms due by then go off. */
	private void letTimePass(long millis) {
		waited += millis;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.getTriggerAtMs() <= System.currentTimeMillis() + waited) {
				alarms.fireAlarm(alarm);
			}
		}
	}

	/** Prints what the device shows that is new. */
	private void report() {
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			System.out.println("  activity: " + describe(started));
		}
		List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		for (Notification n : posted.subList(Math.min(notifications, posted.size()), posted.size())) {
			System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		notifications = posted.size();
		if (ShadowToast.shownToastCount() > toasts) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		toasts = ShadowToast.shownToastCount();
		WebView webView = webView(screen);
		if (webView != null) {
			ShadowWebView shadow = shadowOf(webView);
			if (shadow.getLastLoadData() != null && shadow.getLastLoadData() != webData) {
				page = "data:" + shadow.getLastLoadData().mimeType + "," + shadow.getLastLoadData().data;
				System.out.println("  web view loads: " + page);
			}
			if (shadow.getLastLoadedUrl() != null && !shadow.getLastLoadedUrl().equals(webUrl)) {
				if (!shadow.getLastLoadedUrl().startsWith("javascript:")) {
					page = shadow.getLastLoadedUrl();
				}
				System.out.println("  web view loads: " + shadow.getLastLoadedUrl());
			}
			webData = shadow.getLastLoadData();
			webUrl = shadow.getLastLoadedUrl();
		}
	}

	private static String describe(Intent intent) {
		StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getComponent() != null) {
			s.append(' ').append(intent.getComponent().getClassName());
		}
		if (intent.getType() != null) {
			s.append(" type=").append(intent.getType());
		}
		if (intent.getData() != null) {
			s.append(" data=").append(intent.getData());
		}
		Bundle extras = intent.getExtras();
		for (String key : extras == null ? new TreeSet<String>() : new TreeSet<String>(extras.keySet())) {
			Object value = extras.get(key);
			s.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]"
					: value instanceof String[] ? Arrays.toString((String[]) value) : value);
		}
		return s.toString();
	}

	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
