/*
 * Invites one user in the old format, then runs a batch that invites two more, deactivates one,
 * confirms the first and deletes the third. It then checks stored invitations and members: d stays
 * inactive, e is gone and c becomes member 4001.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class InvitationsTest extends InboundTest {

	@Test
	void invitationsAreMadeChangedConfirmedAndDeleted() throws Exception {
		long zid = newAccount("invitations-test");

		// The names given here are later found on member 4001, which confirming the invitation
		// creates.
		ok(zid, "member_invitation", "create", "{pendingusers:{email:'c@example.com', first_name:Cara, last_name:Lee}}");
		// In order: d and e are invited, d is set inactive, c is confirmed as zuid 4001, and e's
		// invitation is deleted.
		JSONObject reply = post(batch(zid, "admin-ticket",
				"{action:member_invitation, operation:create, is_new:true, resource_name:member, resources:[{email_id:'d@example.com'}, {email_id:'e@example.com'}], data:{action:general}}",
				"{action:invitation_status, operation:delete, is_new:true, resource_name:member, resources:[{email_id:'d@example.com', is_active:false}], data:{action:general}}",
				"{action:confirm_invitation, operation:update, data:{pendingusers:{zuid:4001, email:'c@example.com'}}}",
				"{action:member_invitation, operation:delete, is_new:true, resource_name:member, resources:[{email_id:'e@example.com'}], data:{action:general}}"));

		assertTrue(reply.getBoolean("result"), reply::toString);
		JSONArray entries = entries(reply);
		for (int i = 0; i < entries.length(); i++) {
			// Every entry must be free of errors, not only the overall result true.
			assertFalse(entries.getJSONObject(i).has("errors"), reply::toString);
		}
		JSONObject invitations = handler().account(zid).getJSONObject(ExampleHandler.INVITATIONS);
		// Only d's invitation is left: e's was deleted and c's no longer appears once it is
		// confirmed.
		assertEquals(Set.of("d@example.com"), invitations.keySet());
		assertFalse(invitations.getJSONObject("d@example.com").getBoolean("is_active"));
		JSONObject confirmed = handler().account(zid).getJSONObject(ExampleHandler.MEMBERS).getJSONObject("4001");
		assertEquals("c@example.com", confirmed.getString("email_id"));
		assertEquals("Cara", confirmed.getString("first_name"));
		assertEquals("Lee", confirmed.getString("last_name"));
	}
}
