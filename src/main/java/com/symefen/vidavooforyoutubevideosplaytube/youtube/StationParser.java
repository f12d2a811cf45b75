package com.symefen.vidavooforyoutubevideosplaytube.youtube;

import android.util.Xml;

import com.symefen.vidavooforyoutubevideosplaytube.models.StationList;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

public class StationParser {

    /**
     * Moves the parser to the <stationlist> start tag and reads it. Null or unreadable xml, or xml
     * without that tag, gives null.
     */
    public static StationList parse(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("stationlist"))
                    return new StationList(parser);
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
