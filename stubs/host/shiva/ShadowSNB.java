package shiva;

import com.cyrerio.snb.SNB;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The engine's SNB natives: assembles each request from its callbacks and records it on send as
 * "SNB namespace {name=value, ...}".
 */
@Implements(SNB.class)
public class ShadowSNB {
	private static final Map<String, String> namespaces = new HashMap<String, String>();
	private static final Map<String, Map<String, String>> parameters = new HashMap<String, Map<String, String>>();

	@Implementation
	protected void createRequestCallback(String namespace, String requestId) {
		namespaces.put(requestId, namespace);
		parameters.put(requestId, new TreeMap<String, String>());
	}

	@Implementation
	protected void addParameterCallback(String requestId, String name, String type, String value) {
		parameters.get(requestId).put(name, value);
	}

	@Implementation
	protected void sendRequestCallback(String requestId) {
		Engine.record("SNB " + namespaces.remove(requestId) + " " + parameters.remove(requestId));
	}
}
