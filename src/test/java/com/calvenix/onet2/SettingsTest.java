/*
 * Tests the menu's settings dialog. The sound toggle's selected state means sound is on. Its
 * effect is checked through Robolectric's shadow of the activity's SoundPool, read by reflection,
 * and the choice must survive a relaunch. Choosing a language recreates the activity with that
 * locale's strings and keeps them for the next launch. The about dialog's neutral button opens the
 * licences list.
 */
package com.calvenix.onet2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.SoundPool;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

/**
 * Job 12: the settings dialog of the menu (sound, language, about and licences).
 */
public class SettingsTest extends AppRunner {

    /**
     * Returns the newest dialog, which is the one the settings button just opened.
     */
    private Dialog openSettings() {
        tap(R.id.imbSettings);
        return ShadowDialog.getLatestDialog();
    }

    /** Finishes the running activity and launches the app again on the same app data. */
    /** The pool the running activity's sounds play through. */
    private static ShadowSoundPool sounds() throws Exception {
        // Reads the private soundPool field of the static ControllerActivity.soundManager.
        // Renaming that field makes getDeclaredField throw NoSuchFieldException.
        Field pool = SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(ControllerActivity.soundManager));
    }

    @Test
    public void soundButtonTurnsSoundOffAndItStaysOffNextLaunch() throws Exception {
        start();
        View sound = openSettings().findViewById(R.id.imbSound);
        assertTrue("sound starts on", sound.isSelected());
        tap(sound);
        assertFalse(sound.isSelected());
        // The played record is cleared so only the next tap's sounds are checked.
        sounds().clearPlayed();
        tap(R.id.imbSettings);
        assertFalse("a menu tap plays no click", sounds().wasResourcePlayed(R.raw.sfx_click));

        relaunch();
        sound = openSettings().findViewById(R.id.imbSound);
        assertFalse("the next launch keeps sound off", sound.isSelected());
        sounds().clearPlayed();
        tap(R.id.imbSettings);
        assertFalse(sounds().wasResourcePlayed(R.raw.sfx_click));

        // Reuses the settings dialog opened by the tap just before.
        sound = ShadowDialog.getLatestDialog().findViewById(R.id.imbSound);
        tap(sound);
        assertTrue(sound.isSelected());
        tap(R.id.imbSettings);
        assertTrue("sound back on plays the click", sounds().wasResourcePlayed(R.raw.sfx_click));
    }

    @Test
    public void choosingAnotherLanguageRecreatesTheActivityInIt() {
        start();
        ControllerActivity first = activity;
        assertEquals("Campaign", ((TextView) activity.findViewById(R.id.campaign)).getText().toString());
        tap(openSettings().findViewById(R.id.btnChangeLanguage));
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String[] keys = activity.getResources().getStringArray(R.array.languages_key);
        // The language list's positions follow languages_key, so the index of "fr" is the row to
        // click.
        int french = java.util.Arrays.asList(keys).indexOf("fr");
        languages.performItemClick(null, french, french);
        idle();

        // The language change replaced the activity, so the field is refreshed from the
        // controller.
        activity = controller.get();
        assertNotSame("the activity is recreated", first, activity);
        assertEquals("Campagne", ((TextView) activity.findViewById(R.id.campaign)).getText().toString());
        // Shows that the resources, not just the views, now use the chosen language.
        assertEquals("Réglages", activity.getString(R.string.settings));

        relaunch();
        assertEquals("kept for the next launch", "Campagne",
                ((TextView) activity.findViewById(R.id.campaign)).getText().toString());
    }

    @Test
    public void infoButtonOpensAboutAndFromItTheLicences() {
        start();
        tap(openSettings().findViewById(R.id.imbInfo));
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The neutral button of the about dialog opens the licences.
        tap(about.getButton(AlertDialog.BUTTON_NEUTRAL));

        DialogFragment licences = fragment(ControllerActivity.openLicenseDialogTag);
        assertNotNull(licences);
        AlertDialog list = (AlertDialog) licences.getDialog();
        assertTrue(list.isShowing());
        // The licence list must have at least one entry.
        assertTrue(list.getListView().getAdapter().getCount() > 0);
    }
}
