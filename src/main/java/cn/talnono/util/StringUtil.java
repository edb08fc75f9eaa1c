/*
 * String helpers for answer letters, phone-number and SMS-code format checks, and pulling img
 * sources out of HTML.
 */
package cn.talnono.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/** The img tags that Question's getNoImg* methods strip; group 1 is the src. */
	private static final Pattern IMG = Pattern
			.compile("<img src=[\"\\']{1}(.[^\\<\\(\\)]*?)[\"\\']{1}[^\\<]*\\/?\\>");

	/** 0 → A, 1 → B …; -1 (not found) → empty text. */
	public static String index2ABCD(int index) {
		if (index < 0) {
			return "";
		}
		// Example: 2 gives 'A' + 2, which is "C".
		return String.valueOf((char) ('A' + index));
	}

	/** Index of str in array, or -1 when it is absent (or the array is null). */
	public static int getIndexInArray(String str, String[] array) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				// The first match wins when the array holds duplicates.
				if (array[i].equals(str)) {
					return i;
				}
			}
		}
		return -1;
	}

	/** 11-digit mobile number starting with 1. */
	public static boolean isMobileNumber(String mobile) {
		// matches requires the whole string to fit, so "13800138000" passes and the ten-digit
		// "1380013800" fails.
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/** The 6-digit SMS code. */
	public static boolean isMsgAuthCode(String code) {
		return code != null && code.matches("\\d{6}");
	}

	/** The src of every img tag in html. */
	public static List<String> getImg(String html) {
		List<String> list = new ArrayList<String>();
		if (html != null) {
			Matcher m = IMG.matcher(html);
			// Each find resumes after the previous match, so sources come back in document order;
			// HTML with no tags, or null html, gives an empty list.
			while (m.find()) {
				list.add(m.group(1));
			}
		}
		return list;
	}
}
