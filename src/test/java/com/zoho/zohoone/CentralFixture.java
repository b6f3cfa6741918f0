/*
 * Gives outbound tests one shared CentralServer together with helpers around it. point aims the
 * system properties at it, and signIn sets a signed-in user on the current thread. stored reads
 * its kept state, and received, calls, last and param look up the requests it has recorded by path
 * suffix. Tests call point, and signIn where a user is needed, before the code under test.
 */
package com.zoho.zohoone;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.zoho.zohoone.vo.ZohoOneOrg;

import example.ExampleServerTest;
import standin.CentralServer;
import standin.IAMData;

/** The central-server stand-in for the outbound tests, the settings that point at it and lookups of what it received. */
final class CentralFixture {

	static final String APP = "exampleservice";
	/**
	 * The server is fetched once, when the class initializes. A failure there surfaces as
	 * ExceptionInInitializerError on first use.
	 */
	static final CentralServer SERVER = start();

	private CentralFixture() {
	}

	/** The central-server stand-in of the shared example server, so every test in the JVM talks to one stand-in. */
	private static CentralServer start() {
		try {
			return ExampleServerTest.server().getCentral();
		}
		catch (Exception e) {
			// The checked failure is wrapped because a static initializer cannot throw one.
			throw new IllegalStateException(e);
		}
	}

	/** Points the settings at the stand-in, with the in-memory cache off and nobody signed in. */
	static void point() {
		// Both URL settings name the same server, so internal and public calls are recorded in one
		// place.
		System.setProperty("ZOHOONE_INTERNAL_SERVER_URL", SERVER.getURL());
		System.setProperty("ZOHOONE_SERVER_URL", SERVER.getURL());
		// Clearing the property turns the in-memory cache off, so each lookup reaches the server
		// and is recorded.
		System.clearProperty("ZOHOONE_ENABLE_INMEMORY_CACHE");
		IAMUtil.clearCurrent();
	}

	/** Signs the user of iam-data.json in on this thread, as the sign-in stand-in does. */
	static void signIn(long zuid) {
		JSONObject user = IAMData.userJSON(zuid);
		// The user's first app account and first service org are used. A zuid with none of either
		// fails at get(0).
		IAMUtil.setCurrentUser(new Ticket(user), user.getString("ticket"), IAMUtil.TokenType.TICKET, IAMData.appAccountsOf(zuid).get(0), IAMData.serviceOrgsOf(zuid).get(0));
	}

	static ZohoOneOrg org(long orgId) throws Exception {
		return ZohoOneAPIUtil.getZohoOneOrgByOrgId(orgId);
	}

	/** The stand-in's stored org (serviceintegorgs, users, notifications ...). */
	static JSONObject stored(long orgId) {
		// An org the server does not hold makes getJSONObject throw JSONException.
		return SERVER.state().getJSONObject("orgs").getJSONObject(String.valueOf(orgId));
	}

	static List<JSONObject> received(String pathEnd) {
		// The monitor of the received list is held while the matching calls are copied into a
		// separate list.
		synchronized (SERVER.received()) {
			return SERVER.received().stream().filter(call -> call.getString("path").endsWith(pathEnd)).collect(Collectors.toList());
		}
	}

	static long calls(String pathEnd) {
		return received(pathEnd).size();
	}

	static JSONObject last(String pathEnd) {
		List<JSONObject> calls = received(pathEnd);
		// With no matching call, index -1 throws IndexOutOfBoundsException.
		return calls.get(calls.size() - 1);
	}

	static String param(String pathEnd, String name) {
		// A missing parameter gives null. A call recorded without params makes getJSONObject
		// throw.
		return last(pathEnd).getJSONObject("params").optString(name, null);
	}
}
