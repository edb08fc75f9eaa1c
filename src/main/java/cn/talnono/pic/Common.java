/*
 * Hashing helper that returns a 32-character lower-case hex MD5 string and rethrows checked
 * exceptions as unchecked ones.
 */
package cn.talnono.pic;

import java.security.MessageDigest;

public class Common {

	/** Lower-case hex md5 of the text's UTF-8 bytes. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so each byte yields
				// exactly two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
