/*
 * Tests two parsers on input held in memory: the directions answer parser on a JSON object with
 * one route of two steps and one route with no legs, and the tram-time XML parser on a feed cut
 * short.
 */
package com.quarebex.hktramgo;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Test
    public void directionsAnswerGivesEachRouteItsStepsPointsInOrder() throws Exception {
        // Each step's points field is an encoded polyline, and the second route has an empty legs
        // array.
        JSONObject answer = new JSONObject("{\"routes\":["
                + "{\"legs\":[{\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}},"
                + "{\"polyline\":{\"points\":\"_p~iF~ps|U\"}}]}]},"
                + "{\"legs\":[]}]}");

        // Each route comes back as a list of points, each point a map whose "lat" and "lng" values
        // are strings.
        List<List<HashMap<String, String>>> routes = new ParserJSON_Directions().parse(answer);

        assertEquals(2, routes.size());
        StringBuilder points = new StringBuilder();
        for (HashMap<String, String> point : routes.get(0)) {
            // Each point adds "lat,lng " with a trailing space, so the expected string ends in a
            // space.
            points.append(point.get("lat")).append(',').append(point.get("lng")).append(' ');
        }
        assertEquals("38.5,-120.2 40.7,-120.95 38.5,-120.2 ", points.toString());
        // A route with no legs still gives an entry, just an empty one, so route indexes match the
        // answer.
        assertEquals(0, routes.get(1).size());
    }

    @Test(expected = XmlPullParserException.class)
    public void malformedFeedThrows() throws Exception {
        // The feed stops inside an attribute value, so the document can never be completed.
        byte[] broken = "<nexttrams><tram seq=\"1\" tramID=".getBytes(StandardCharsets.UTF_8);
        // The parser lets the pull parser's exception out rather than returning what it read so
        // far.
        new ParserXML_TramTime().parse(new ByteArrayInputStream(broken), "utf-8");
    }
}
