/*
 * Hashes the UTF-8 bytes and writes each digest byte as two hex digits. Null input or any failure
 * gives null.
 */
package com.dalravel.tv.utils;

import java.security.MessageDigest;

/**
 * MD5 digest of a string, as 32 lower-case hex digits.
 */
public class MD5 {

	public String gen(String val) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] m = md.digest(val.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < m.length; i++) {
				// & 0xff turns a negative byte such as -1 into 255, giving "ff".
				sb.append(String.format("%02x", m[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
