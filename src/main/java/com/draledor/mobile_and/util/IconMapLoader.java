package com.draledor.mobile_and.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a key to value map from an xml resource: one {@code <entry key="..." value="..."/>} per
 * pair, kept in the order they are written.
 */
public final class IconMapLoader {

    private IconMapLoader() {
    }

    public static Map<String, String> loadMap(Context context, int xmlResource) {
        Map<String, String> map = new LinkedHashMap<>();
        XmlResourceParser parser = context.getResources().getXml(xmlResource);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "entry".equals(parser.getName())) {
                    map.put(parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            Log.e("IconMapLoader", "Cannot read the map", e);
        } finally {
            parser.close();
        }
        return map;
    }
}
