/*
 * Holds rendering and debug settings in one shared instance. Fields start with their initializer
 * values. loadConfig overwrites them from a resource integer and from debug system properties, and
 * loadSettings copies the rotate and day/night choices from IcebergSettings. Readers see the
 * defaults until those two methods are called.
 */
package com.dorlera.livewallpaper.Iceberg;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

public class ConfigLoader {
    private static ConfigLoader sConfigLoader;

    /*
     * Sample size used when decoding bitmaps.
     */
    int bitmap_sample_size = 1;

    /*
     * Debug or performance feature.
     */
    public int fix_sec_per_frame = 50;

    /*
     * Debug or performance feature.
     */
    public int test_default_battery = -1;

    /*
     * Debug or performance feature.
     */
    public boolean test_force_charge = false;

    /*
     * Debug or performance feature.
     */
    public boolean test_show_framerate = false;

    /*
     * Debug or performance feature.
     */
    public boolean test_twilight = false;

    /*
     * Debug or performance feature.
     */
    public int test_twilight_interval = -1;

    /*
     * Debug or performance feature.
     */
    public boolean test_location = false;

    /*
     * Debug or performance feature.
     */
    public int test_location_interval = 1;

    /*
     * Debug or performance feature.
     */
    public int test_time_crossfade = 0;

    /*
     * Debug or performance feature.
     */
    public int test_interval = 0;

    /*
     * Rotate settings.
     */
    public int rotate_mode = 0;

    /*
     * Daynight settings.
     */
    public int daynight_mode = 0;

    public static ConfigLoader getInstance() {
        if (sConfigLoader == null) {
            sConfigLoader = new ConfigLoader();
        }
        return sConfigLoader;
    }

    public void loadConfig(Context ctx) {
        Log.v("ConfigLoader", "density=" + ctx.getResources().getDisplayMetrics().density);
        Log.v("ConfigLoader", "dpi=" + ctx.getResources().getDisplayMetrics().densityDpi);

        // Read from resources, unlike every value below it, which comes from system properties.
        bitmap_sample_size = ctx.getResources().getInteger(R.integer.bitmap_sample_size);
        fix_sec_per_frame = (int) SystemProperties.getLong("debug.little.fix_secframe", 50);
        test_default_battery = (int) SystemProperties.getLong("debug.little.battery_life", -1);
        test_force_charge = SystemProperties.getBoolean("debug.little.force_charge", false);
        test_show_framerate = SystemProperties.getBoolean("debug.little.framerate", false);
        test_twilight = SystemProperties.getBoolean("debug.little.test_twilight", false);
        // The property default here is 10000, not the field's initial -1, so after loadConfig the
        // value is 10000 unless the property is set.
        test_twilight_interval = (int) SystemProperties.getLong("debug.little.twilight_interval",
                10000);
        test_location = SystemProperties.getBoolean("debug.little.test_location", false);
        // The property is taken in minutes and converted to milliseconds: the default 2 becomes 2
        // * 60 * 1000 = 120000.
        test_location_interval = (int) SystemProperties.getLong("debug.little.location_interval",
                2) * 60 * 1000;
        // Without the properties, loadConfig sets the crossfade to 2000 and the interval to 40,
        // replacing their initializers of 0.
        test_time_crossfade = (int) SystemProperties.getLong("debug.little.time_crossfade", 2000);
        test_interval = (int) SystemProperties.getLong("debug.little.interval", 40);
    }

    public void loadSettings(Context ctx) {
        // Separate from loadConfig, so calling one of the two does not refresh the other's fields.
        rotate_mode = IcebergSettings.getRotateType(ctx);
        daynight_mode = IcebergSettings.getDayNightMode(ctx);
    }
}
