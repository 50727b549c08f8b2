/*
 * Runs the app under Robolectric as one JUnit test and prints a text dump of the screen plus a PNG
 * after the start and after each step taken from the steps system property. Phone-setting steps
 * (grant, gps:off, fix:) change shadow system services and are consumed in place, so when they
 * lead the list the app already sees them on its first start. The first other step triggers the
 * launch. After every action the main looper is idled, so work posted by clicks and callbacks has
 * run before the screen is read. The static helpers are shared with ClsMainStartTest and
 * InfoWindowTest.
 */
package com.quarebex.hktramgo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import standin.StandInServer;

/**
 * The start: the host's part of a phone, under Robolectric. It makes the app's data directory
 * (/data/data/com.quarebex.hktramgo, as on a device; a database an earlier run left there is
 * dropped, as by a fresh install), starts the stand-in server, launches ClsMain as the launcher
 * does, runs its main looper until the map is ready and prints what the screen shows; a PNG of the
 * window goes to target/screen-0.png.
 *
 * -Dsteps=a,b,... then does what a user does, each followed by the screen (and target/screen-N.png):
 * tap:CODE (that stop's marker), window (the info window), map (the map), all and near (the two
 * buttons), drag:east:N and drag:west:N (a finger drags the wheel up by N items; N < 0 down),
 * center:east and center:west (the D-pad centre key), about (the menu's About), ok and later (the
 * dialog's buttons), lang:en and lang:zh (menu, Settings, that language, back). The phone's own
 * settings may come first or between them: grant (the user allows location), fix:LAT:LNG (the
 * phone's newest GPS fix), gps:off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * prepare deletes the files in this directory's databases subdirectory, so each launch opens
     * its database as after a fresh install.
     */
    private static final File DATA_DIR = new File("/data/data/com.quarebex.hktramgo");
    /**
     * The header pair first, then three tram rows; each pair is the left and right TextView id of
     * one info-window row, and screen prints a row only when its left text is non-empty.
     */
    private static final int[][] INFO_ROWS = {{R.id.traminfoHa, R.id.traminfoHb}, {R.id.traminfo1a, R.id.traminfo1b},
            {R.id.traminfo2a, R.id.traminfo2b}, {R.id.traminfo3a, R.id.traminfo3b}};

    @Test
    public void start() throws Exception {
        // The empty default means no steps: the loop runs zero times and the last branch shows
        // only the start screen, as shot 0.
        String steps = System.getProperty("steps", "");
        ClsMain main = null;
        int shot = 0;
        // Splitting "" would give one empty step, which step() rejects as unknown; the empty array
        // avoids that.
        for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
            // A consumed setting step takes no shot and does not launch the app; a later launch
            // sees it.
            if (phoneSetting(step)) {
                continue;
            }
            // For "grant,tap:13E" the launch happens at tap:13E; the start screen is shot 0 and
            // the tap is shot 1.
            if (main == null) {
                main = launch();
                show(main, "start", shot++);
            }
            // A language change can restart the activity, so step returns the ClsMain that now
            // holds the screen and main is replaced by it.
            main = step(main, step);
            show(main, step, shot++);
        }
        // Reached when the list was empty or held only phone settings; those settings then take
        // effect before this launch.
        if (main == null) {
            show(launch(), "start", shot);
        }
    }

    /** A fresh install's data directory and the network, then the launcher's intent. */
    static ClsMain launch() throws IOException {
        // The data directory and StandInServer are made ready before the activity is built, so
        // ClsMain's onCreate already finds both.
        prepare();
        return start(launcherIntent());
    }

    static void prepare() throws IOException {
        // listFiles returns null while the directory does not exist yet, as on the first run; the
        // guard turns that into no deletions.
        File[] old = new File(DATA_DIR, "databases").listFiles();
        for (File file : old == null ? new File[0] : old) {
            file.delete();
        }
        // mkdirs returns false when the directory already exists; the result is ignored.
        DATA_DIR.mkdirs();
        StandInServer.start();
    }

    static Intent launcherIntent() {
        // Action MAIN, category LAUNCHER and an explicit component: the intent a home screen sends
        // to open the app.
        Context app = RuntimeEnvironment.getApplication();
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, ClsMain.class.getName());
    }

    static ClsMain start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the idle then runs
        // what those steps posted to the main looper before the activity is handed back.
        ClsMain main = Robolectric.buildActivity(ClsMain.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * True means the step changed a phone setting and is consumed; false hands it on to step().
     * "grant" and "gps:off" must match exactly, the location step only by its prefix.
     */
    static boolean phoneSetting(String step) {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (step.equals("grant")) {
            // Both fine and coarse location are granted together, as when a user allows location.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else if (step.equals("gps:off")) {
            // Only the GPS provider is switched off; other providers keep their state.
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        } else if (step.startsWith("fix:")) {
            // The latitude and longitude are the second and third colon-separated fields; fewer
            // fields throw ArrayIndexOutOfBoundsException and non-numbers throw
            // NumberFormatException.
            String[] part = step.split(":");
            setFix(LocationManager.GPS_PROVIDER, Double.parseDouble(part[1]), Double.parseDouble(part[2]), System.currentTimeMillis());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Only replaces what getLastKnownLocation returns for that provider; the location is stamped
     * with the given time.
     */
    static void setFix(String provider, double latitude, double longitude, long time) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(time);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(provider, fix);
    }

    /**
     * The first colon-separated field selects the action, the rest are its arguments. The map is
     * fetched before the switch, even for steps that do not use it.
     */
    static ClsMain step(ClsMain main, String step) throws Exception {
        String[] part = step.split(":");
        GoogleMap map = map(main);
        switch (part[0]) {
            case "tap":
                // marker throws for an unknown stop code before anything is tapped.
                Marker marker = marker(map, part[1]);
                map.tapMarker(marker);
                // Read right after the tap and before any idling, so it shows the window's first
                // title before the next-tram data arrive.
                System.out.println("   at once: " + text(main, R.id.title));
                awaitInfoWindow(main, marker);
                break;
            case "window":
                map.tapInfoWindow();
                break;
            case "map":
                // Taps at the current camera target, a point that is always on screen.
                map.tapMap(map.getCameraPosition().target);
                break;
            case "all":
                main.findViewById(R.id.imgButBoundAll).performClick();
                break;
            case "near":
                main.findViewById(R.id.imgButBoundMyLocation).performClick();
                break;
            case "drag":
                // drag:east:3 drags the east wheel up by three items; drag:west:-2 drags the west
                // wheel down by two.
                drag(wheel(main, part[1]), Integer.parseInt(part[2]));
                break;
            case "center":
                centerKey(main, wheel(main, part[1]));
                break;
            case "about":
                // Selects the options-menu item directly, as if the user had opened the menu and
                // chosen it.
                shadowOf(main).clickMenuItem(R.id.menu_frmmain_about);
                break;
            case "ok":
                pressDialogButton(DialogInterface.BUTTON_POSITIVE);
                break;
            case "later":
                pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
                break;
            case "lang":
                // Opens Settings and prints the language row's summary first, with line breaks
                // turned into '/' to keep it on one line.
                ClsSetting setting = settings(main);
                System.out.println("   settings: " + setting.findPreference(ClsSetting.PREFS_VAL_PrefLang).getSummary().toString().replace('\n', '/'));
                // choose picks the language; back delivers the result and may return a restarted
                // ClsMain.
                main = back(main, choose(setting, part[1]));
                break;
            default:
                // An unknown step stops the run with an exception rather than being skipped.
                throw new IllegalArgumentException("unknown step: " + step);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The map that the app's map fragment hands out, once the main looper has run. */
    static GoogleMap map(ClsMain main) {
        // A one-element array because the lambda can only capture effectively final locals. The
        // callback can run while the looper idles, which is why the idle comes before the read; if
        // it never runs, the result is null.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static Marker marker(GoogleMap map, String stopCode) {
        for (Marker marker : map.getMarkers()) {
            // Titles begin with the stop code and " - ", as in "03E - 上環". KTT ends both
            // directions' lists, so for it the first such marker in the map's order is taken.
            if (marker.getTitle().startsWith(stopCode + " - ")) {
                return marker;
            }
        }
        throw new IllegalArgumentException("no marker for stop " + stopCode);
    }

    static WheelView wheel(Activity main, String direction) {
        // Any direction other than "east" selects the west wheel.
        return (WheelView) main.findViewById(direction.equals("east") ? R.id.wheelview_east : R.id.wheelview_west);
    }

    static List<String> wheelItems(WheelView wheel) {
        ArrayWheelAdapter<?> adapter = wheel.getViewAdapter();
        List<String> items = new ArrayList<String>();
        // Texts in adapter order, index 0 first; wheelItems lists the whole adapter, not only the
        // visible rows.
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            items.add(adapter.getItemText(i));
        }
        return items;
    }

    /** The key goes to the focused view; a D-pad press takes the phone out of touch mode. */
    static void centerKey(ClsMain main, WheelView wheel) {
        // Only a key-down event is sent; no key-up follows.
        wheel.requestFocusFromTouch();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    /** A finger down on the middle of the wheel, up by that many of the app's six shown items, and off. */
    static void drag(View wheel, int items) {
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        // Height 300 px and items 2: y = 150 and to = 150 − 2 × 300 / 6 = 50, so the finger moves
        // up 100 px. The int product is divided by 6f, so fractional pixels are kept.
        float to = y - items * wheel.getHeight() / 6f;
        // All three events share the down time t and are stamped 0, 100 and 200 ms after it; the
        // up lands where the move ended.
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** A finger on the showing dialog's button; OK stands alone as the neutral button where there is no other. */
    static void pressDialogButton(int which) {
        // The latest alert dialog; with no dialog shown yet this is null and the next line throws
        // NullPointerException.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button button = dialog.getButton(which);
        (button.getVisibility() == View.VISIBLE ? button : dialog.getButton(DialogInterface.BUTTON_NEUTRAL)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Menu, Settings, the language row, that language's entry, back; then what the system does with the result. */
    static ClsSetting settings(ClsMain main) {
        // The menu click makes ClsMain start Settings for a result; peek leaves that intent queued
        // so back() can take it later.
        shadowOf(main).clickMenuItem(R.id.menu_frmmain_setting);
        // Robolectric does not launch the started activity itself, so ClsSetting is built here
        // from the intent ClsMain sent.
        return Robolectric.buildActivity(ClsSetting.class, shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
    }

    static ClsSetting choose(ClsSetting setting, String lang) {
        // Clicks row 0 of the preference list; the view argument is null.
        setting.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The entry position is the code's index in language_values; a code that is not there
        // gives -1.
        String[] values = setting.getResources().getStringArray(R.array.language_values);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(Arrays.asList(values).indexOf(lang));
        shadowOf(Looper.getMainLooper()).idle();
        return setting;
    }

    /** Back from Settings: its result reaches ClsMain; a restart it asks for starts the new screen. */
    static ClsMain back(ClsMain main, ClsSetting setting) {
        // onBackPressed finishes Settings, after which its shadow reports the result code that is
        // passed on.
        setting.onBackPressed();
        // Takes the intent that settings() only peeked, so it leaves the queue here.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        // Hands ClsMain the result for that request, with the Settings result code and no data
        // intent.
        shadowOf(main).receiveResult(settings, shadowOf(setting).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the queue of started activities; the first aimed at ClsMain is started as a new
        // activity and returned, others are dropped.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(ClsMain.class.getName())) {
                return start(next);
            }
        }
        // No restart was asked for, so the same activity keeps the screen.
        return main;
    }

    static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing, hidden or non-text view reads as "", which is how screen skips empty rows.
        return view instanceof TextView && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    /** Until the window the tap opened is filled in, or closed. */
    static void awaitInfoWindow(ClsMain main, Marker marker) throws InterruptedException {
        idleUntil(() -> !marker.isInfoWindowShown() || text(main, R.id.tramlink).length() > 0);
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // A 10-second wall-clock limit; on timeout it returns without failing, leaving the caller
        // to see the state as it is.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            // The sleep gives other threads time to finish and post back to the main looper before
            // the next idle.
            Thread.sleep(20);
        }
    }

    static String screen(ClsMain main) {
        GoogleMap map = map(main);
        StringBuilder s = new StringBuilder();
        s.append("title: ").append(main.getTitle()).append('\n');
        s.append("east wheel: ").append(current(wheel(main, "east"))).append('\n');
        s.append("west wheel: ").append(current(wheel(main, "west"))).append('\n');
        CameraPosition camera = map.getCameraPosition();
        // Flat markers are counted as stop markers and all others as text markers.
        int flat = 0;
        List<String> focused = new ArrayList<String>();
        for (Marker marker : map.getMarkers()) {
            flat += marker.isFlat() ? 1 : 0;
            int icon = marker.getIcon().getResourceId();
            // A flat marker counts as focused when its icon is one of the three focused drawables,
            // or has resource id 0, meaning it was made from a bitmap; that case is printed "(with
            // text)".
            if (marker.isFlat() && (icon == 0 || icon == R.drawable.tram_east_f || icon == R.drawable.tram_west_f || icon == R.drawable.tram_8_f)) {
                focused.add(marker.getTitle() + (icon == 0 ? " (with text)" : ""));
            }
        }
        // Coordinates are rounded to five decimals and the zoom to one.
        s.append(String.format("map: %d stop markers, %d text markers, camera %.5f,%.5f zoom %.1f, my location %s%n", flat, map.getMarkers().size() - flat,
                camera.target.latitude, camera.target.longitude, camera.zoom, map.isMyLocationEnabled() ? "on" : "off"));
        s.append("focused stop icons: ").append(focused).append('\n');
        // Only the first marker with a shown window is described, then the loop stops.
        for (Marker marker : map.getMarkers()) {
            if (marker.isInfoWindowShown()) {
                s.append("info window of ").append(marker.getTitle()).append(": ").append(text(main, R.id.title)).append('\n');
                for (int[] row : INFO_ROWS) {
                    if (text(main, row[0]).length() > 0) {
                        s.append("  ").append(text(main, row[0])).append(" | ").append(text(main, row[1])).append('\n');
                    }
                }
                // The link text is printed on every call, even when it is empty.
                s.append("  ").append(text(main, R.id.tramlink)).append('\n');
                break;
            }
        }
        ViewGroup layoutMain = (ViewGroup) main.findViewById(R.id.layoutmain);
        // Each banner's bottom is printed next to the layout height, to show whether it sits at
        // the bottom edge.
        for (int i = 0; i < layoutMain.getChildCount(); i++) {
            if (layoutMain.getChildAt(i) instanceof AdView) {
                AdView ad = (AdView) layoutMain.getChildAt(i);
                s.append(String.format("ad banner: %dx%d dp, bottom at %d of %d%n", ad.getAdSize().getWidth(), ad.getAdSize().getHeight(),
                        ad.getBottom(), layoutMain.getHeight()));
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only dialogs built on the app's own alert layout are printed; others, such as the
        // language list, have no such text view and are skipped.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.frm_alertdialog_text) != null) {
            s.append("dialog: ").append(((TextView) dialog.findViewById(R.id.frm_alertdialog_title)).getText()).append(" / ")
                    .append(((TextView) dialog.findViewById(R.id.frm_alertdialog_text)).getText()).append('\n');
        }
        // The latest toast stays reported after it is cancelled, marked "(hidden)".
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            s.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append(shadowOf(toast).isCancelled() ? " (hidden)" : "").append('\n');
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        if (asked != null) {
            s.append("permissions asked: ").append(Arrays.toString(asked.requestedPermissions)).append('\n');
        }
        // peek leaves the intent queued, so it is printed again on every later screen until a step
        // takes it.
        Intent started = shadowOf(main).peekNextStartedActivity();
        if (started != null) {
            s.append("started: ").append(started.getAction()).append(' ').append(started.getDataString()).append('\n');
        }
        return s.toString();
    }

    private static String current(WheelView wheel) {
        // The 0-based current index is printed 1-based: index 6 of 9 items prints "(7 of 9)".
        return wheel.getViewAdapter().getItemText(wheel.getCurrentItem()) + " (" + (wheel.getCurrentItem() + 1) + " of " + wheel.getViewAdapter().getItemsCount() + ")";
    }

    private static void show(ClsMain main, String label, int shot) throws IOException {
        System.out.println("== " + label + "\n" + screen(main));
        // The full item lists are printed only for the start screen.
        if (label.equals("start")) {
            System.out.println("east wheel items: " + wheelItems(wheel(main, "east")) + "\nwest wheel items: " + wheelItems(wheel(main, "west")) + "\n");
        }
        View window = main.getWindow().getDecorView();
        // NATIVE graphics mode makes draw render real pixels into this bitmap.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target directory must already exist; a file from an earlier run with the same shot
        // number is overwritten.
        try (OutputStream out = new FileOutputStream("target/screen-" + shot + ".png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
