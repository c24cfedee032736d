/*
 * Hashes the UTF-8 bytes of the text with MD5 and writes each byte as two lower-case hex digits,
 * giving 32 characters; any failure yields an empty string.
 */
package com.fenneLin.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The request signature of the score-task API: the lower-case hex MD5 digest of the signed text.
 */
public class Crypto {
	public static String encode(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes from sign-extending into extra hex
				// digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
