/*
 * Hashes text to a 32-character lower-case hex MD5 digest and rethrows any failure as an unchecked
 * exception.
 */
package com.qualatec.gxbk.ability.network;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * Lower-case hex MD5 of the UTF-8 text.
	 */
	public static String MD5Encode(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns negative bytes into 00-ff, so each byte gives exactly
				// two digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
