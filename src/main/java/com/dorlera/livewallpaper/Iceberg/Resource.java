/*
 * Groups drawable resource ids into two parallel sets and holds a table of texture regions.
 */
package com.dorlera.livewallpaper.Iceberg;

public class Resource{ 
    /**
     * Both rows list resources in the same slot order; -1 fills the last slot, which only the
     * second row uses.
     */
    public static final int[][] DRAWABLE ={{
        R.drawable.sky,
        R.drawable.mix,
        R.drawable.mix2,
        R.drawable.water_surface_black,
        R.drawable.bubble,
        R.drawable.whale,
        -1
    },{
        R.drawable.sky_night,
        R.drawable.mix_night,
        R.drawable.mix_night2,
        R.drawable.water_surface_white_night,
        R.drawable.bubble_night,
        R.drawable.whale_night,
        R.drawable.particle_water_wave
    }};
    // texture regions in normalized texture coordinates
    public static final float[][] UV_CORD = {
        {0, 0, 1f, 0.5f},
        {0, 0.5625f, 0.0625f, 0.0625f},
        {0, 0.625f, 0.5f, 0.125f},
        {0, 0.51f, 1f, 0.0625f},
        {0.5f, 0, 0.25f, 0.5f},
        {0.5f, 0, 0.25f, 0.25f},
        {0, 0, 0.5f, 1f},
        {0.75f, 0, 0.125f, 0.125f}
    } ; 
}
