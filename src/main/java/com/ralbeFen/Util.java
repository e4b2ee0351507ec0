/*
 * Converts between flat XML and string maps. decodeXml reads only the direct children of the root,
 * and toXml writes each map entry as one child of an xml root.
 */
package com.ralbeFen;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Util {
    /** the root's child elements as a map; null when the text cannot be parsed */
    public static Map<String, String> decodeXml(String content) {
        try {
            Map<String, String> xml = new HashMap<String, String>();
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(content));
            // Depth 2 means a direct child of the root, so in "<xml><a>1</a></xml>" only a is
            // read, and the value 1 is stored.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    String name = parser.getName();
                    // nextText moves to the matching end tag, and the loop goes on from there. A
                    // child that holds elements makes nextText throw, so the whole call returns
                    // null. A repeated name keeps its last value.
                    xml.put(name, parser.nextText());
                }
            }
            return xml;
        } catch (Exception e) {
            // Callers have to handle null: any parse failure discards the entries read so far.
            return null;
        }
    }

    /** {@code <xml><k>v</k>...</xml>} */
    public static String toXml(Map<String, String> params) {
        StringBuilder xml = new StringBuilder("<xml>");
        for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> entry = it.next();
            // Keys and values are appended as given, without escaping; for example, {a=1} becomes
            // "<xml><a>1</a></xml>". Entries follow the map's iteration order.
            xml.append('<').append(entry.getKey()).append('>').append(entry.getValue())
                    .append("</").append(entry.getKey()).append('>');
        }
        return xml.append("</xml>").toString();
    }
}
