/*
 * Gives every Robolectric test the same starting point, plus helpers for driving the game as its
 * engine would. Before each test, reflection nulls each plug-in's static instance field so
 * getInstance builds a fresh one. The recorded engine calls are then emptied, and Device.start
 * launches the activity. Work the plug-ins post to the main looper runs only when a helper idles
 * it, so calls and engineSends idle before a test reads results.
 */
package shiva;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import com.modernstark.fantasyisland.FantasyIsland_GooglePlay_SD_All_Cpp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;

/** Starts the game on a fresh device, with fresh plug-ins, before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected FantasyIsland_GooglePlay_SD_All_Cpp game;

	@Before
	public void startGame() throws Exception {
		for (Class<?> plugin : new Class<?>[] { SNB.class, InAppBilling.class, MACHA.class, MAFA.class, FlurryWrapper.class,
				TapJoyWrapper.class, LocalNotificationWrapper.class, MASK.class, MAWEB.class, Mobfox.class, Vungle.class }) {
			// Setup fails with NoSuchFieldException if a listed class has no field named instance.
			Field instance = plugin.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		Engine.calls.clear();
		game = Device.start();
	}

	protected static List<String> calls() {
		idle();
		return Engine.calls;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The engine sends a request of string parameters: name, value, name, value... */
	protected static void engineSends(String namespace, String... namesAndValues) throws Exception {
		// nanoTime gives each request its own id within a run.
		String id = "engine_" + System.nanoTime();
		SNB.receiveCreateRequest(namespace, id);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			// Names and values must come in pairs; an odd count overruns the array. The type s
			// marks each value as a string.
			SNB.receiveAddParameter(id, namesAndValues[i], "s", namesAndValues[i + 1]);
		}
		SNB.receiveSendRequest(id);
		idle();
	}

	/** The engine calls from its own thread; what it posts to the UI thread runs at the next idle(). */
	protected static void onEngineThread(Runnable calls) throws InterruptedException {
		Thread engine = new Thread(calls);
		engine.start();
		// join makes sure the thread's direct calls are finished; anything they posted still waits
		// for idle().
		engine.join();
	}

	/** What the action prints. */
	protected static String printed(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush pushes each println into the buffer at once.
		System.setOut(new PrintStream(bytes, true));
		try {
			action.run();
		} finally {
			// Restored in finally, so a failing action cannot leave System.out redirected for
			// later tests.
			System.setOut(out);
		}
		return bytes.toString();
	}
}
