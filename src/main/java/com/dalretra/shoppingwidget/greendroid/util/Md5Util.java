/*
 * Turns any string into a fixed 32-character name; the checked exceptions from the digest and
 * encoding lookups come back as RuntimeException.
 */
package com.dalretra.shoppingwidget.greendroid.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，缓存文件以URL的摘要命名
 */
public class Md5Util {

	/**
	 * @return 32位小写十六进制的MD5值(UTF-8字节)
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// OR-ing 0x100 forces three hex digits, so substring(1) keeps two with any leading
				// zero: byte 0x0a gives "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must provide both MD5 and UTF-8, so these branches are not expected
			// to run.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
