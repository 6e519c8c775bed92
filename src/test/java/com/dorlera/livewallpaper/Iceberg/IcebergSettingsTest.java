/*
 * Tests IcebergSettings under Robolectric: choose opens a list preference's dialog and clicks an
 * entry, after which the stored values are read back through getRotateType and getDayNightMode and
 * the summaries must show the chosen entry. A second test opens the about preference and checks
 * that its dialog shows "Version " followed by the package's versionName.
 */
package com.dorlera.livewallpaper.Iceberg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IcebergSettingsTest {

    /** Opens the list preference's dialog and clicks the entry at that position. */
    private static void choose(IcebergSettings settings, ListPreference preference, int position) {
        preference.performClick(settings.getPreferenceScreen());
        // The dialog that performClick opened is the latest one ShadowDialog has seen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(position);
        // The dismissal that the click posts to the dialog's window, which has no screen here.
        dialog.dismiss();
        // Runs the main looper's pending work so the click's effects, such as the stored value and
        // the new summary, are in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choosingAnEntryStoresItAndShowsItAsTheSummary() {
        IcebergSettings settings = Robolectric.setupActivity(IcebergSettings.class);
        ListPreference rotate = (ListPreference) settings.findPreference("rotate_mode");
        ListPreference dayNight = (ListPreference) settings.findPreference("daynight_mode");
        // Before any choice, the summaries show the defaults, screen rotation and following the
        // sun.
        assertEquals("Follow the screen rotation", rotate.getSummary());
        assertEquals("Follow the sun", dayNight.getSummary());

        choose(settings, rotate, 2);
        choose(settings, dayNight, 2);
        // Entry position 2 is read back as 2 for both settings, shown as the gyroscope entry and
        // "Night".
        assertEquals(2, IcebergSettings.getRotateType(settings));
        assertEquals(2, IcebergSettings.getDayNightMode(settings));
        assertEquals("Turn with the device, gyroscope view", rotate.getSummary());
        assertEquals("Night", dayNight.getSummary());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        IcebergSettings settings = Robolectric.setupActivity(IcebergSettings.class);
        settings.findPreference("about").performClick(settings.getPreferenceScreen());
        Dialog about = ShadowDialog.getLatestDialog();
        String versionName = settings.getPackageManager()
                .getPackageInfo(settings.getPackageName(), 0).versionName;
        assertEquals("Version " + versionName,
                ((TextView) about.findViewById(R.id.version)).getText().toString());
    }
}
