// Stand-in for the outside IAM library: only the members this code calls.
package com.adventnet.iam.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.adventnet.iam.IAMProxy;

/**
 * Signatures: hex HMAC-SHA256 with the key in the system property iam.signature.key, or, when
 * that is absent, a random key made once per JVM.
 */
public class SecurityUtil {

	public enum SystemAuthType {
		ISC
	}

	private static final byte[] KEY = key();

	private static byte[] key() {
		String key = System.getProperty("iam.signature.key");
		if (key != null && !key.isEmpty()) {
			return key.getBytes(StandardCharsets.UTF_8);
		}
		byte[] random = new byte[32];
		new SecureRandom().nextBytes(random);
		return random;
	}

	/** Signs this service's name with the current minute. */
	public static String sign() {
		return generateSignature(IAMProxy.getServiceName() + ":" + System.currentTimeMillis() / 60000, SystemAuthType.ISC);
	}

	public static String generateSignature(String value, SystemAuthType type) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
			return HexFormat.of().formatHex(mac.doFinal((type + ":" + value).getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
