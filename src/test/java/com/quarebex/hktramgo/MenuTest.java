/*
 * Robolectric tests of the main screen's About dialog and its language setting. The about helper
 * opens the dialog from the menu and joins its title and text with a newline, so one string
 * carries both. Choosing English must flag the language bit in the settings result and bring back
 * a new main screen in English, while the old one finishes. Choosing the language already shown
 * must cancel the result and keep the same screen.
 */
package com.quarebex.hktramgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private static String about(ClsMain main) {
        shadowOf(main).clickMenuItem(R.id.menu_frmmain_about);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title comes first, so the first line of the result is the dialog title, which the
        // English test checks by prefix.
        return ((TextView) dialog.findViewById(R.id.frm_alertdialog_title)).getText() + "\n"
                + ((TextView) dialog.findViewById(R.id.frm_alertdialog_text)).getText();
    }

    @Test
    public void aboutShowsTheAppsLinesInTheChosenLanguageAndOkClosesIt() throws Exception {
        ClsMain main = Start.launch();

        assertEquals("關於\n版本 1.0 版權(c) 2019 \n\n擁有者： Alex Chan\n版權所有。\n\n資料來源:\n香港電車 www.hktramways.com", about(main));
        // The neutral button is the dialog's only way out here, so it acts as OK.
        Start.pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void choosingEnglishRestartsTheScreenInEnglishWithEnglishStopNames() throws Exception {
        ClsMain main = Start.launch();
        ClsSetting setting = Start.settings(main);
        // The first preference row's view is built straight from the list adapter so its summary
        // can be read: the current language, then what the setting changes.
        TextView summary = (TextView) setting.getListView().getAdapter().getView(0, null, setting.getListView()).findViewById(android.R.id.summary);
        assertEquals("中文\n畫面及車站名稱的語言", summary.getText().toString());

        Start.choose(setting, "en");
        // Masking with BIT_PrefLang checks that bit alone, so other bits set in the same result
        // code cannot fail the test.
        assertEquals(ClsSetting.BIT_PrefLang, shadowOf(setting).getResultCode() & ClsSetting.BIT_PrefLang);
        ClsMain english = Start.back(main, setting);

        // The old screen finishing and a different instance coming back show the screen was
        // recreated, not relabelled in place.
        assertTrue(main.isFinishing());
        assertNotSame(main, english);
        assertEquals("HK Tram Go", english.getTitle().toString());
        assertEquals("KTT - Kennedy Town", Start.wheelItems(Start.wheel(english, "east")).get(0));
        assertEquals("03E - Sheung Wan", Start.marker(Start.map(english), "03E").getTitle());
        assertTrue(about(english).startsWith("About\nVersion 1.0 Copyright(c) 2019"));
    }

    @Test
    public void leavingSettingsUnchangedChangesNothing() throws Exception {
        ClsMain main = Start.launch();
        // Chinese is already the language at launch (see the summary above), so this choice
        // changes nothing.
        ClsSetting setting = Start.choose(Start.settings(main), "zh");

        assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).getResultCode());
        // Nothing changed, so the same main screen instance must come back.
        assertSame(main, Start.back(main, setting));
        assertFalse(main.isFinishing());
        assertEquals("香港電車通", main.getTitle().toString());
    }
}
