/*
 * Parses a stationlist XML element into Station objects, passing each one the base path taken from
 * the tunein element.
 */
package com.symefen.vidavooforyoutubevideosplaytube.models;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StationList{
    ArrayList<Station> stations;
    String  base;

    public StationList(XmlPullParser parser){
        stations = new ArrayList<>();
        try {
            parser.require(XmlPullParser.START_TAG, null, "stationlist");
            // Child handlers consume their own end tags, so the END_TAG that ends the loop is the
            // one closing stationlist.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;
                String name = parser.getName();
                // base is read when tunein appears; stations parsed before it get a null base and
                // therefore no url.
                if (name.equals("tunein")){
                    parser.require(XmlPullParser.START_TAG, null, "tunein");
                    base = parser.getAttributeValue(null, "base");
                    parser.nextTag();
                    parser.require(XmlPullParser.END_TAG, null, "tunein");
                }
                else if (name.equals("station")){
                    Station station = new Station(parser, base);
                    stations.add(station);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // On error the list keeps the stations parsed so far.
            e.printStackTrace();
        }
    }

    public ArrayList<Station> getStations() {
        return stations;
    }
}
