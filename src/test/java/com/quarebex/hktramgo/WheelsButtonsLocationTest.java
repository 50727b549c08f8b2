/*
 * Robolectric tests of the main screen's two stop wheels, named east and west, its fit-all and
 * my-location buttons, and the location permission dialog. The map is the stub GoogleMap, whose
 * camera moves as soon as it is told, so each test reads the camera right after a click or drag.
 * Permission, GPS state and last known fixes are set up before launch, and stop markers are looked
 * up by stop code to compare icons and positions.
 */
package com.quarebex.hktramgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class WheelsButtonsLocationTest {

    /**
     * A tolerance of 1e-4 degrees, about 11 m of latitude, allows for floating-point rounding in
     * the fitted camera.
     */
    private static void assertCameraAt(LatLng expected, CameraPosition camera) {
        assertEquals(expected.latitude, camera.target.latitude, 1e-4);
        assertEquals(expected.longitude, camera.target.longitude, 1e-4);
    }

    /**
     * Each call removes the intents it returns, so calling it once and ignoring the result clears
     * earlier starts before the step under test.
     */
    private static List<String> startedActions(ClsMain main) {
        List<String> actions = new ArrayList<String>();
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            actions.add(next.getAction());
        }
        return actions;
    }

    @Test
    public void turningAWheelFocusesTheStopReachedAndMovesTheCameraToIt() throws Exception {
        ClsMain main = Start.launch();
        GoogleMap map = Start.map(main);
        WheelView east = Start.wheel(main, "east");
        // At launch the east wheel sits on 11E, the stop nearest the simulated position.
        assertEquals("11E - 銅鑼灣", east.getViewAdapter().getItemText(east.getCurrentItem()));

        // Two items on from 11E, past 13E, lands on 15E.
        Start.drag(east, 2);

        assertEquals("15E - 鰂魚涌", east.getViewAdapter().getItemText(east.getCurrentItem()));
        // The stop that lost focus goes back to the plain east icon, and the one reached takes
        // tram_east_f.
        assertEquals(R.drawable.tram_east, Start.marker(map, "11E").getIcon().getResourceId());
        assertEquals(R.drawable.tram_east_f, Start.marker(map, "15E").getIcon().getResourceId());
        assertCameraAt(Start.marker(map, "15E").getPosition(), map.getCameraPosition());
        // A wheel turn always zooms to 17, whatever the zoom was.
        assertEquals(17, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void theCentreKeyMovesTheWheelOnAndWrapsAfterTheLastStop() throws Exception {
        ClsMain main = Start.launch();
        GoogleMap map = Start.map(main);
        WheelView west = Start.wheel(main, "west");
        Start.drag(west, 5);
        // A drag of 5 reaching item 8 means the west wheel started at item 3.
        assertEquals(8, west.getCurrentItem());

        Start.centerKey(main, west);

        // Item 8 was the last stop, so one step on wraps to 0, which is KTT.
        assertEquals(0, west.getCurrentItem());
        assertEquals(R.drawable.tram_8, Start.marker(map, "KTT").getIcon().getResourceId());
        // The camera is at 18W while the wheel shows KTT after the wrap.
        assertCameraAt(Start.marker(map, "18W").getPosition(), map.getCameraPosition());
    }

    @Test
    public void beforeTheMapIsReadyBothButtonsAndAWheelSaySo() throws Exception {
        Start.prepare();
        // Only create() runs, so the map, which is handed over on a later turn of the main loop,
        // has not arrived when the buttons are pressed.
        ClsMain main = Robolectric.buildActivity(ClsMain.class, Start.launcherIntent()).create().get();

        main.findViewById(R.id.imgButBoundAll).performClick();
        assertEquals("地圖尚未準備好", ShadowToast.getTextOfLatestToast());
        // Clearing the toast makes sure the next check sees a new toast, not this one again.
        ShadowToast.reset();
        main.findViewById(R.id.imgButBoundMyLocation).performClick();
        assertEquals("地圖尚未準備好", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        WheelView east = Start.wheel(main, "east");
        // Where the screen lays it out; the map is still loading
        east.layout(0, 0, 300, 600);
        Start.drag(east, 1);
        // The wheel still turns, from 1 to 2, though the map cannot follow it.
        assertEquals(2, east.getCurrentItem());
        assertEquals("地圖尚未準備好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allShowsTheTramAreaAndMyLocationTheNearestStopsUnlessBothAreFar() throws Exception {
        ClsMain main = Start.launch();
        GoogleMap map = Start.map(main);

        main.findViewById(R.id.imgButBoundAll).performClick();
        // Fit-all frames the tram area, so the camera is the centre of its corners.
        assertCameraAt(new LatLng((22.257939 + 22.296221) / 2, (114.108036 + 114.254892) / 2), map.getCameraPosition());

        // Without a permission the app's simulated position, in Causeway Bay, is used
        main.findViewById(R.id.imgButBoundMyLocation).performClick();
        LatLng east = Start.marker(map, "11E").getPosition();
        LatLng west = Start.marker(map, "12W").getPosition();
        double north = Math.max(Math.max(east.latitude, west.latitude), 22.27877290);
        double south = Math.min(Math.min(east.latitude, west.latitude), 22.27877290);
        // The expected centre spans the simulated position and the nearest east (11E) and west
        // (12W) stops; only 11E's longitude is used, so 12W must lie between the other two in
        // longitude.
        assertCameraAt(new LatLng((north + south) / 2, (east.longitude + 114.18410600) / 2), map.getCameraPosition());

        // More than 2 km from every stop
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Start.setFix(LocationManager.GPS_PROVIDER, 22.3300, 114.1700, System.currentTimeMillis());
        main.findViewById(R.id.imgButBoundMyLocation).performClick();
        // Too far from any stop, the button falls back to the same whole-area view as fit-all.
        assertCameraAt(new LatLng((22.257939 + 22.296221) / 2, (114.108036 + 114.254892) / 2), map.getCameraPosition());
    }

    @Test
    public void myLocationFindsTheNearestStopsOfTheCurrentPositionAfterItMoves() throws Exception {
        Start.phoneSetting("grant");
        Start.setFix(LocationManager.GPS_PROVIDER, 22.2790, 114.2290, System.currentTimeMillis());
        ClsMain main = Start.launch();
        GoogleMap map = Start.map(main);
        main.findViewById(R.id.imgButBoundMyLocation).performClick();

        // The second fix replaces the first, so only this position decides the nearest stops.
        Start.setFix(LocationManager.GPS_PROVIDER, 22.2818, 114.1285, System.currentTimeMillis());
        main.findViewById(R.id.imgButBoundMyLocation).performClick();

        WheelView east = Start.wheel(main, "east");
        WheelView west = Start.wheel(main, "west");
        assertEquals("KTT - 堅尼地城", east.getViewAdapter().getItemText(east.getCurrentItem()));
        assertEquals("KTT - 堅尼地城", west.getViewAdapter().getItemText(west.getCurrentItem()));
        // The centre of the new fix and KTT, the nearest stop on both wheels.
        assertCameraAt(new LatLng(22.2817, 114.12825), map.getCameraPosition());
    }

    @Test
    public void withoutPermissionTheDialogAsksAndItsOkOpensTheLocationSettingsWhenGpsIsOff() throws Exception {
        // Without a grant and with GPS off, launch shows the dialog asking for both.
        Start.phoneSetting("gps:off");
        ClsMain main = Start.launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("定位功能未開啟或未獲允許。請開啟 GPS 並允許定位，以找出最近的電車站。",
                ((TextView) dialog.findViewById(R.id.frm_alertdialog_text)).getText().toString());
        // Two permissions are asked for at once.
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        // Without permission the layer stays off; the stub map throws if it is turned on without
        // one.
        assertFalse(Start.map(main).isMyLocationEnabled());
        // Clears what launch started, so the check below sees only what OK starts.
        startedActions(main);

        Start.pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, startedActions(main).get(0));
    }

    @Test
    public void laterClosesTheDialog() throws Exception {
        // A default launch has no permission, so the dialog shows.
        ClsMain main = Start.launch();
        startedActions(main);

        Start.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);

        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Later only closes the dialog; nothing is started.
        assertTrue(startedActions(main).isEmpty());
    }

    @Test
    public void withPermissionTheLayerIsOnAndTheNewestFixIsUsed() throws Exception {
        Start.phoneSetting("grant");
        long now = System.currentTimeMillis();
        Start.setFix(LocationManager.GPS_PROVIDER, 22.2790, 114.2290, now - 60000);
        // The network fix is a minute newer than the GPS fix, so it must win though GPS is the
        // finer provider.
        Start.setFix(LocationManager.NETWORK_PROVIDER, 22.2911, 114.2000, now);

        ClsMain main = Start.launch();

        GoogleMap map = Start.map(main);
        // With permission granted no dialog is ever built.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(map.isMyLocationEnabled());
        assertCameraAt(new LatLng(22.2911, 114.2000), map.getCameraPosition());
        WheelView east = Start.wheel(main, "east");
        // 13E is the east stop nearest the newer fix.
        assertEquals("13E - 北角", east.getViewAdapter().getItemText(east.getCurrentItem()));
    }
}
