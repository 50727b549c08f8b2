/*
 * Two Robolectric tests of the app's start. One launches through Start.launch and checks the
 * title, the order of both wheels' items, the number and placement of markers and the loading
 * toast. The other opens ClsDbAdapter twice on a fresh data directory and reads a private helper
 * field through reflection to check that a database handle was closed.
 */
package com.quarebex.hktramgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ClsMainStartTest {

    @Test
    public void startFillsTheWheelsFromTheDatabaseInSequenceOrderAndPlacesTheMarkers() throws Exception {
        ClsMain main = Start.launch();

        assertEquals("香港電車通", main.getTitle().toString());
        // East runs from KTT through the odd E codes to 17E; west runs from 18W through the even W
        // codes back to KTT.
        assertEquals(Arrays.asList("KTT - 堅尼地城", "03E - 上環", "05E - 中環", "07E - 金鐘", "09E - 灣仔",
                "11E - 銅鑼灣", "13E - 北角", "15E - 鰂魚涌", "17E - 筲箕灣"), Start.wheelItems(Start.wheel(main, "east")));
        assertEquals(Arrays.asList("18W - 筲箕灣", "16W - 鰂魚涌", "14W - 北角", "12W - 銅鑼灣", "10W - 灣仔",
                "08W - 金鐘", "06W - 中環", "04W - 上環", "KTT - 堅尼地城"), Start.wheelItems(Start.wheel(main, "west")));

        GoogleMap map = Start.map(main);
        // A stop marker per stop and direction, and a text marker per stop of its own direction
        assertEquals(9 + 9 + 8 + 8, map.getMarkers().size());
        // Shown at LNG - C, LAT + D
        LatLng position = Start.marker(map, "03E").getPosition();
        // A tolerance of 1e-9 asks for the exact shown position, not only a nearby point.
        assertEquals(22.2866, position.latitude, 1e-9);
        assertEquals(114.1500, position.longitude, 1e-9);
        // The loading toast is hidden once the map reports it has loaded
        assertEquals("載入資料中…", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void openingTheCopiedDatabaseAgainClosesTheHandleOfItsVersionCheck() throws Exception {
        // prepare deletes earlier database files; the first open and close finds none, so the
        // second open runs against a database that is already in place.
        Start.prepare();
        new ClsDbAdapter(RuntimeEnvironment.getApplication()).open().close();

        ClsDbAdapter db = new ClsDbAdapter(RuntimeEnvironment.getApplication()).open();

        // mDbHelper is private, so it is read through getDeclaredField and setAccessible; getField
        // further down finds only public fields, so myDataBase must be public on the helper's
        // class.
        Field helper = ClsDbAdapter.class.getDeclaredField("mDbHelper");
        helper.setAccessible(true);
        Object opened = helper.get(db);
        assertFalse(((SQLiteDatabase) opened.getClass().getField("myDataBase").get(opened)).isOpen());
        db.close();
    }
}
