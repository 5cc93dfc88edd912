/*
 * Returns the MD5 of a string as 32 lowercase hex characters, or null if MD5 is unavailable.
 */
package com.brarorio.ast.hwsdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	/**
	 * 获得字符串md5
	 *
	 */
	public static String getMd5Str(String str) {
		MessageDigest messageDigest = null;
		String md5_str = null;
		try {

			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			// getBytes uses the default charset, which decides the hash of non-ASCII text.
			messageDigest.update(str.getBytes());

			byte[] byteArray = messageDigest.digest();

			StringBuilder md5StrBuff = new StringBuilder();

			for (byte aByteArray : byteArray) {
				// Masking with 0xFF turns a negative byte into 0-255, and single digits are
				// padded: byte 10 gives a, written 0a, and byte -1 gives ff.
				if (Integer.toHexString(0xFF & aByteArray).length() == 1)
					md5StrBuff.append("0").append(Integer.toHexString(0xFF & aByteArray));
				else
					md5StrBuff.append(Integer.toHexString(0xFF & aByteArray));
			}

			md5_str = md5StrBuff.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5_str;
	}
}
