/*
 * Parses a flat XML string with the Android pull parser into a map from each child element's name
 * to its text.
 */
package cn.talnono.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class XmlUtil {

	/**
	 * Reads the text of each child element of the root, e.g. {@code <Q><Title>t</Title></Q>} gives
	 * Title → t.
	 */
	public static Map<String, Object> xml2Map(String xml) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// Depth 2 means the direct children of the root; when a name repeats, the last
				// text wins.
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					String name = parser.getName();
					// nextText throws if the child has nested elements, and the catch then returns
					// what was collected so far; null or malformed input gives a partial or empty
					// map.
					map.put(name, parser.nextText());
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
}
