package shiva;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's side of the plug-ins' native methods (stand-in for the ShiVa engine, which is not
 * rebuilt): each call that the shadows hand it is recorded and printed as one line.
 */
public final class Engine {
	/** Every native call so far, as printed. */
	public static final List<String> calls = new ArrayList<String>();

	static void call(String method, Object... args) {
		StringBuilder line = new StringBuilder(method).append('(');
		for (int i = 0; i < args.length; i++) {
			line.append(i > 0 ? ", " : "").append(args[i]);
		}
		record(line.append(')').toString());
	}

	static void record(String line) {
		calls.add(line);
		System.out.println(line);
	}
}
