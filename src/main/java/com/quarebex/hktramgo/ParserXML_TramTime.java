package com.quarebex.hktramgo;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the next-tram feed: one "tram" element per coming tram, its attributes named as the
 * fields of ClsNextTram, e.g.
 * {@code <nexttrams><tram seq="1" tramID="88" arriveInMin="2" arriveInSec="130" isArrived="0"
 * destStopCode="17E" destStopTC="..." destStopEN="..." isLastTram="0"/></nexttrams>}.
 * A missing attribute stays null. Malformed XML throws XmlPullParserException.
 */
public class ParserXML_TramTime {
    private static final String TAG_Tram = "tram";

    public List<ClsNextTram> parse(InputStream in, String sEncoding) throws XmlPullParserException, IOException {
        List<ClsNextTram> ret = new ArrayList<ClsNextTram>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, sEncoding);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals(TAG_Tram)) {
                ret.add(new ClsNextTram(
                         parser.getAttributeValue(null, "arriveInMin")
                        ,parser.getAttributeValue(null, "arriveInSec")
                        ,parser.getAttributeValue(null, "isArrived")
                        ,parser.getAttributeValue(null, "seq")
                        ,parser.getAttributeValue(null, "tramID")
                        ,parser.getAttributeValue(null, "destStopCode")
                        ,parser.getAttributeValue(null, "destStopTC")
                        ,parser.getAttributeValue(null, "destStopEN")
                        ,parser.getAttributeValue(null, "isLastTram")));
            }
        }
        return ret;
    }
}
