/*
 * Tests the SNB bridge in both directions. Java builds an SNBRequest and sends it to the engine.
 * The engine creates a request by id, adds typed parameters to it and sends it to the listener of
 * its namespace. The repeated sends check that a request is handled only once.
 */
package shiva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cyrerio.snb.SNB;
import com.cyrerio.snb.SNBRequest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SNBTest extends GameTest {
	@Test
	public void javaSendsTypedParametersToTheEngine() throws Exception {
		SNBRequest request = new SNBRequest("test.ns");
		request.addParameter("s", "text");
		request.addParameter("n", 2.5f);
		request.addParameter("b", true);
		SNB.getInstance().sendRequest(request);
		SNB.getInstance().sendRequest(new SNBRequest(null));
		// Parameters are expected sorted by name, with the boolean as 1 and the number as float
		// text; a null namespace is sent as default. The first request id is expected to be
		// snb_request_java_1.
		assertEquals(List.of("SNB test.ns {b=1, n=2.5, s=text}", "SNB default {}"), calls());
		assertEquals("snb_request_java_1", request.getRequestId());
	}

	@Test
	public void theEngineHandsEachRequestToItsNamespaceListenerOnce() throws Exception {
		List<SNBRequest> received = new ArrayList<SNBRequest>();
		SNB.getInstance().addListener("test.ns", received::add);
		SNB.receiveCreateRequest("test.ns", "r1");
		SNB.receiveAddParameter("r1", "n", "n", "3");
		SNB.receiveAddParameter("r1", "b", "b", "1");
		SNB.receiveAddParameter("r1", "s", "s", "hi");
		// The type letters n, b and s pick number, boolean and string. A parameter with an unknown
		// letter such as ? is expected to be left out of the request.
		SNB.receiveAddParameter("r1", "x", "?", "unknown type");
		SNB.receiveSendRequest("r1");
		assertEquals(1, received.size());
		SNBRequest request = received.get(0);
		assertEquals(3.0, request.getNumberParameter("n"), 0);
		assertTrue(request.getBooleanParameter("b"));
		assertEquals("hi", request.getStringParameter("s"));
		assertFalse(request.getParameters().containsKey("x"));
		// A second send of an id that was already delivered is expected to throw
		// NullPointerException, and so is a resend of r2, which no listener took.
		assertThrows(NullPointerException.class, () -> SNB.receiveSendRequest("r1"));

		// another namespace's request is dropped without reaching the listener
		SNB.receiveCreateRequest("other.ns", "r2");
		SNB.receiveSendRequest("r2");
		assertEquals(1, received.size());
		assertThrows(NullPointerException.class, () -> SNB.receiveSendRequest("r2"));
	}

	@Test
	public void missingIdsNamesAndTypesAreRefused() {
		assertThrows(Exception.class, () -> SNB.getInstance().addStringParameter(null, "a", "b"));
		assertThrows(Exception.class, () -> SNB.getInstance().addStringParameter("id", null, "b"));
		assertThrows(Exception.class, () -> SNB.getInstance().sendRequest((String) null));
		assertTrue(calls().isEmpty());
	}

	@Test
	public void optionalParametersFallBackToTheirDefaults() {
		SNBRequest request = new SNBRequest("test.ns");
		// The number "abc" does not parse, so it gives the default 7, just as a missing name does.
		// The boolean value "true" is expected to read as false even when the default is true.
		request.addTypedParameter("n", "n", "abc");
		request.addTypedParameter("b", "b", "true");
		assertEquals(7.0, request.getNumberParameterOptional("n", 7), 0);
		assertEquals(7.0, request.getNumberParameterOptional("missing", 7), 0);
		assertFalse(request.getBooleanParameterOptional("b", true));
		assertEquals("d", request.getStringParameterOptional("missing", "d"));
	}
}
