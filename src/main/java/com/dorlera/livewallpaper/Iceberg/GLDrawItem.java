package com.dorlera.livewallpaper.Iceberg;

/**
 * Base type for drawable items.
 * 
 * @see DayNightModeItem
 */
public abstract class GLDrawItem {

}
