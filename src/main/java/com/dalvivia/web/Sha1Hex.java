/*
 * Hashes text into lowercase hex, two digits per digest byte.
 */
package com.dalvivia.web;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Hex {

	/**
	 * The SHA-1 of the UTF-8 bytes of the text, as 40 lowercase hex digits.
	 */
	public static String makeSHA1Hash(String input) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA1");
		byte[] digest = md.digest(input.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// A negative byte prints as its unsigned value, so -1 becomes ff and 10 becomes 0a; 20
			// bytes give 40 digits.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
