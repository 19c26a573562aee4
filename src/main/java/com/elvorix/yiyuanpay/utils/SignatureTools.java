/*
 * Used by the request builders to sign their fields. It joins the fields and hashes them in one
 * pass, and any checked exception from MessageDigest or the UTF-8 encoding is rethrown unchecked.
 */
package com.elvorix.yiyuanpay.utils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a request: the lower-case MD5 hex of "k1=v1&k2=v2..." over the fields in sorted key order.
 */
public class SignatureTools {

	public static String md5Hash(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts the keys as Strings, so the caller's map order does not matter; for
		// example, {uid=7, money=10} joins as money=10&uid=7, and a null value is appended as the
		// text null.
		for (Map.Entry<String, Object> e : new TreeMap<String, Object>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking makes bytes above 127 print as positive values, so each byte gives
				// exactly two hex digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
