/*
 * Wraps the platform MessageDigest and rethrows a missing SHA-1 provider as IllegalStateException
 * instead of declaring it.
 */
package org.teldator.hkoutlets.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 摘要, 40 位小写十六进制
 */
public class SHA1 {

	public String getDigestOfString(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
				// Masking with 0xff stops negative bytes from sign-extending, so each byte prints
				// as exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
