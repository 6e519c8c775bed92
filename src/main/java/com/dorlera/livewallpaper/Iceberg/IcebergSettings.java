/*
 * Settings screen for the wallpaper's rotate and day/night modes, plus an about dialog showing the
 * package version. The static getters read the same keys from the default shared preferences, so
 * other code can query them without this activity. onCreate loads the preference XML, copies the
 * stored values into the two list preferences with matching summaries and registers the activity
 * as their change listener. onPreferenceChange then keeps each summary on the chosen entry.
 */
package com.dorlera.livewallpaper.Iceberg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemProperties;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class IcebergSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private ListPreference mRotatePref;
    private ListPreference mDayNightPref;
    private static final boolean DBG = SystemProperties.getInt("ro.debuggable", 0) == 1;
    private static final int DIALOG_ABOUT_ID = 1;

    /**
     * A null context gives 0 while a missing key gives 1; a stored value that is not an integer
     * string makes Integer.valueOf throw NumberFormatException.
     */
    public static int getRotateType(Context context) {
        int type = 1;
        if (context == null)
            return 0;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            String strType = prefs.getString("rotate_mode", "1");
            type = Integer.valueOf(strType);
        }

        if (DBG) {
            Log.d("IcebergSettings", "Rotate mode=" + type);
        }
        return type;
    }

    /**
     * Both a null context and a missing key give 0; non-numeric stored text throws as in
     * getRotateType.
     */
    public static int getDayNightMode(Context context) {
        int mode = 0;

        if (context == null)
            return mode;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            String str = prefs.getString("daynight_mode", "0");
            mode = Integer.valueOf(str);
        }

        if (DBG) {
            Log.d("IcebergSettings", "DayNight mode=" + mode);
        }
        return mode;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayShowHomeEnabled(false);
        // The XML must define the keys about, rotate_mode and daynight_mode, or findPreference
        // returns null and the calls below throw.
        addPreferencesFromResource(R.xml.iceberg_settings);

        // [about] opens the about dialog
        final Preference pref_about = findPreference("about");
        pref_about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                showDialog(DIALOG_ABOUT_ID);
                return true;
            }
        });

        mRotatePref = (ListPreference) findPreference("rotate_mode");
        int rotate = getRotateType(this);
        // Writing the value back lets getEntry return the matching label for the summary; a value
        // not among the entries leaves getEntry null.
        mRotatePref.setValue(Integer.toString(rotate));
        mRotatePref.setSummary(mRotatePref.getEntry());
        mRotatePref.setOnPreferenceChangeListener(this);

        mDayNightPref = (ListPreference) findPreference("daynight_mode");
        int daynight = getDayNightMode(this);
        mDayNightPref.setValue(Integer.toString(daynight));
        mDayNightPref.setSummary(mDayNightPref.getEntry());
        mDayNightPref.setOnPreferenceChangeListener(this);
    }

    /**
     * Any id other than DIALOG_ABOUT_ID returns null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_ABOUT_ID: /* about dialog */
            View about_view = View.inflate(this, R.layout.about, null);
            StringBuilder version = new StringBuilder(getString(R.string.version)).append(" ");

            try {
                PackageManager pkgManager = getPackageManager();
                PackageInfo pkgInfo = pkgManager.getPackageInfo("com.dorlera.livewallpaper.Iceberg", PackageManager.GET_SIGNATURES);
                version.append(pkgInfo.versionName);
            } catch (Exception except) {
                // If the package lookup fails, a fixed version string is shown instead.
                version.append("1.0.1");
            }

            ((TextView) about_view.findViewById(R.id.version)).setText(version.toString());
            // The view gets 32 px padding left and right and 8 px top and bottom; the positive
            // button has no listener and only dismisses the dialog.
            dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).setView(about_view, 32, 8, 32, 8)
                    .setPositiveButton(android.R.string.yes, null).create();
            break;
        } // end case DIALOG_ABOUT_ID

        return dialog;
    }

    /**
     * Returning true lets the framework store the new value, and setting it here first makes
     * getEntry report the new choice. Keys other than the two lists change nothing but still
     * return true.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ListPreference listpref = null;
        if (preference.getKey().equals("rotate_mode")) {
            listpref = mRotatePref;
            if (DBG) {
                Log.d("IcebergSettings", "onPreferenceChange - key=rotate_mode");
            }
        } else if (preference.getKey().equals("daynight_mode")) {
            listpref = mDayNightPref;
            if (DBG) {
                Log.d("IcebergSettings", "onPreferenceChange - key=daynight_mode");
            }
        }
        if (DBG) {
            Log.d("IcebergSettings", "onPreferenceChange - newValue=" + newValue);
        }

        if (listpref != null) {
            listpref.setValue((String) newValue);
            listpref.setSummary(listpref.getEntry());
        }

        return true;
    }
}
