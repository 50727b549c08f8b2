/*
 * Robolectric tests of tapping stop markers. Each test launches through Start, taps a marker with
 * the map's tap simulation and waits with Start.awaitInfoWindow, then reads the window's TextViews
 * and image. The TRAM and TIME patterns check the form and order of each row rather than fixed
 * values. One test points http.proxyPort at port 1 for a single tap and calls StandInServer.start
 * afterwards.
 */
package com.quarebex.hktramgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InfoWindowTest {
    /**
     * The three tram rows; the header row is checked on its own.
     */
    private static final int[][] ROWS = {{R.id.traminfo1a, R.id.traminfo1b}, {R.id.traminfo2a, R.id.traminfo2b}, {R.id.traminfo3a, R.id.traminfo3b}};
    /**
     * "筲箕灣(#88)" matches with group 2 = "88" and no group 4; the type text, when present, follows
     * the number after a space.
     */
    private static final Pattern TRAM = Pattern.compile("(筲箕灣|北角)\\(#(\\d+)( (\\S+))?\\)");
    /**
     * The first alternative has no groups, so group 1 is null for it; otherwise group 1 is the
     * number and group 2 its unit.
     */
    private static final Pattern TIME = Pattern.compile("即將到站|(\\d+) (分鐘|秒)");

    private ClsMain main;
    private GoogleMap map;

    private void launch() throws Exception {
        main = Start.launch();
        map = Start.map(main);
    }

    /** Taps that stop, until its window is filled in. */
    private Marker tapStop(String stopCode) throws Exception {
        Marker stop = Start.marker(map, stopCode);
        map.tapMarker(stop);
        Start.awaitInfoWindow(main, stop);
        return stop;
    }

    @Test
    public void tappingAStopShowsPleaseWaitThenItsNextTramsAndTappingTheMapRestoresTheIcons() throws Exception {
        launch();
        Marker stop = Start.marker(map, "13E");

        map.tapMarker(stop);
        // Checked before any idling: the waiting title appears at once, before the next-tram data.
        assertEquals("請稍候…", Start.text(main, R.id.title));
        Start.awaitInfoWindow(main, stop);

        assertEquals("13E - 北角", Start.text(main, R.id.title));
        // The street view as served: 250 x 100 scaled by the screen's width over 320 dp
        BitmapDrawable image = (BitmapDrawable) ((ImageView) main.findViewById(R.id.streetview)).getDrawable();
        assertEquals(281, image.getBitmap().getWidth());
        assertEquals("往", Start.text(main, R.id.traminfoHa));
        assertEquals("到站時間", Start.text(main, R.id.traminfoHb));
        int lastSeconds = -1;
        for (int[] row : ROWS) {
            Matcher tram = TRAM.matcher(Start.text(main, row[0]));
            assertTrue(Start.text(main, row[0]), tram.matches());
            // getTramType gives 0 when the tram number has no type, and then no type text may
            // follow it.
            int type = ModCommon.getTramType(tram.group(2));
            assertEquals(type == 0 ? null : main.getString(type), tram.group(4));
            Matcher time = TIME.matcher(Start.text(main, row[1]));
            assertTrue(Start.text(main, row[1]), time.matches());
            // "2 分鐘" gives 120, "30 秒" gives 30 and the arriving text gives 0; equal values pass,
            // so two trams in the same minute keep the order.
            int seconds = time.group(1) == null ? 0 : Integer.parseInt(time.group(1)) * (time.group(2).equals("秒") ? 1 : 60);
            assertTrue("in arrival order", seconds >= lastSeconds);
            lastSeconds = seconds;
        }
        // The wheel of the stop's direction moves to it; its marker shows the focused icon with text
        assertEquals(6, Start.wheel(main, "east").getCurrentItem());
        // A bitmap on the icon shows it was built as an image rather than taken from a drawable
        // resource.
        assertNotNull(stop.getIcon().getBitmap());

        // Tapping the map, even at the stop's own position, closes the window and gives the marker
        // its focused drawable back.
        map.tapMap(stop.getPosition());
        assertFalse(stop.isInfoWindowShown());
        assertEquals(R.drawable.tram_east_f, stop.getIcon().getResourceId());
    }

    @Test
    public void aStopWithoutTramsShowsNoRecordAndTappingItAgainHidesTheWindow() throws Exception {
        launch();
        Marker stop = tapStop("KTT");

        assertEquals("沒有記錄", Start.text(main, R.id.traminfoHa));
        assertEquals("", Start.text(main, R.id.traminfo1a));
        // The second tap on the same marker hides its window instead of loading it again.
        map.tapMarker(stop);
        assertFalse(stop.isInfoWindowShown());
    }

    @Test
    public void whenTheServersCannotBeReachedTheWindowShowsTheAppIconAndNoRecord() throws Exception {
        launch();
        // 13E loads first with the network working, so the no-record text and icon checked
        // afterwards come from the failed 11E tap.
        tapStop("13E");
        System.setProperty("http.proxyPort", "1");
        try {
            tapStop("11E");
        } finally {
            // In finally, so StandInServer.start runs even when tapStop throws.
            StandInServer.start();
        }

        assertEquals("沒有記錄", Start.text(main, R.id.traminfoHa));
        BitmapDrawable image = (BitmapDrawable) ((ImageView) main.findViewById(R.id.streetview)).getDrawable();
        // getCreatedFromResId tells which resource the bitmap was decoded from.
        assertEquals(R.drawable.icon, shadowOf(image.getBitmap()).getCreatedFromResId());
    }

    @Test
    public void tappingTheOpenWindowOpensTheRealTimePageAndClosesIt() throws Exception {
        launch();
        Marker stop = tapStop("14W");
        // Takes any activity already queued, so the next one read is the one started by tapping
        // the window.
        shadowOf(main).getNextStartedActivity();

        map.tapInfoWindow();

        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.hktramways.com/zh/mobile-real-time.html?dir=w&stopcode=14W", page.getDataString());
        assertFalse(stop.isInfoWindowShown());
    }
}
