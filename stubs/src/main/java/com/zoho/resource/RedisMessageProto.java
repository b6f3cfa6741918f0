// Stand-in for the outside resource library: only the members this code calls.
package com.zoho.resource;

public class RedisMessageProto {

	/**
	 * A pub/sub notification carrying a text message.
	 */
	public static class IAMNotification {

		private final String message;

		public IAMNotification(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}
}
