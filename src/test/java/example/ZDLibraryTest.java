/*
 * Sends a read to /zdlibrary/handler and expects the directory handler to receive the same params
 * with servicename added. It then points ZOHOONE_INTERNAL_SERVER_URL at an address where no
 * handler is expected, checks for status 500, and restores the property in finally so later tests
 * reach the central server again.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ZDLibraryTest extends ExampleServerTest {

	/** The central-server stand-in's /zdirectory/handler answers with the params it received. */
	@Test
	void zdlibraryRequestIsForwardedToTheDirectoryHandler() throws Exception {
		JSONObject reply = new JSONObject(send("/zdlibrary/handler", Map.of("operation", "read", "zid", "30001")).body());

		// The caller sends only operation and zid; servicename exampleservice is added on the way.
		assertEquals(Map.of("operation", "read", "zid", "30001", "servicename", "exampleservice"), reply.getJSONObject("params").toMap());

		// A directory handler that cannot be reached gives the caller an error, not an empty success.
		System.setProperty("ZOHOONE_INTERNAL_SERVER_URL", "http://localhost:1");
		try {
			// The property is read when this request is sent, so changing it mid-test is enough to
			// redirect the call.
			assertEquals(500, send("/zdlibrary/handler", Map.of("operation", "read")).statusCode());
		}
		finally {
			System.setProperty("ZOHOONE_INTERNAL_SERVER_URL", server().getCentral().getURL());
		}
	}
}
