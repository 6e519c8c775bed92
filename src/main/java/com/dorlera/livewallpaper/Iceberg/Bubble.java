/*
 * Holds the position, motion and fade values of one bubble, and keeps released instances in a
 * static singly linked free list so they can be reused. obtain pops the list head under sCacheLock
 * or constructs a new Bubble, then sets speed and vertical acceleration from bitmapid and type.
 * recycle pushes an instance back, keeping at most 200 pooled.
 */
package com.dorlera.livewallpaper.Iceberg;

public class Bubble {
    private static int sCacheUsed = 0;
    /**
     * Used only as the monitor that guards sCache and sCacheUsed.
     */
    private static int[] sCacheLock = new int[1];
    private static Bubble sCache = null;

    public float id;
    public int type;
    public int bitmapid;

    public static int[] BUBBLEIDS = { 0, 1, 2, 3, 4, 5 };
    private boolean mRecycled = false;
    private Bubble mNext = null;

    public float x;
    public float y;
    public float z;

    public float tX;
    public float tY;

    public float speed;
    public float offset;
    public float shift;
    public float topY;
    public long obtainTime;
    public float showtime;
    public float vertAccelaration;
    public float fadeOutValue = 1.0f;

    /**
     * Fields not assigned here, such as fadeOutValue, obtainTime, showtime and topY, keep their
     * old values on a reused instance, so callers needing fresh ones must set them.
     */
    public static Bubble obtain(float id, float x, float y, float z, int type, int bitmapid) {
        Bubble b = null;

        synchronized (sCacheLock) {
            b = sCache;
            if (sCache == null) {
                b = new Bubble(id, x, y, z, type, bitmapid);
            } else {
                sCache = b.mNext;
                sCacheUsed--;

                b.mNext = null;
                b.mRecycled = false;

                b.id = id;
                b.bitmapid = bitmapid;
                b.x = x;
                b.y = y;
                b.z = z;
                b.type = type;
                b.offset = 0f;
                b.shift = 0.5f;
                b.tX = 0;
                b.tY = 0;
            }

            // Example: bitmapid 3 with type 1 gives speed 2.5 and vertAccelaration 0.5; any type
            // other than 0 takes the second value. A bitmapid outside 0 to 5 sets neither, leaving
            // 0 on a new bubble and the previous values on a reused one.
            switch (bitmapid) {
            case 0:
                b.speed = 1.5f;
                if (type == 0) {
                    b.vertAccelaration = 10f;
                } else {
                    b.vertAccelaration = 25f;
                }
                break;
            case 1:
                b.speed = 2.25f;
                if (type == 0) {
                    b.vertAccelaration = 5f;
                } else {
                    b.vertAccelaration = 12f;
                }
                break;
            case 2:
                b.speed = 2f;
                if (type == 0) {
                    b.vertAccelaration = 5f;
                } else {
                    b.vertAccelaration = 10f;
                }
                break;
            case 3:
                b.speed = 2.5f;
                if (type == 0) {
                    b.vertAccelaration = 3f;
                } else {
                    b.vertAccelaration = 0.5f;
                }
                break;
            case 4:
                b.speed = 2.4f;
                if (type == 0) {
                    b.vertAccelaration = 4f;
                } else {
                    b.vertAccelaration = 1.5f;
                }
                break;
            case 5:
                b.speed = 1.5f;
                if (type == 0) {
                    b.vertAccelaration = 4f;
                } else {
                    b.vertAccelaration = 1.5f;
                }
                break;
            }
        }
        return b;
    }

    private Bubble(float id, float x, float y, float z, int type, int bitmapid) {
        super();
        this.id = id;
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
        speed = 0.0f;
        offset = 0f;
        shift = 0.5f;
        this.bitmapid = bitmapid;
    }

    public void recycle() {
        // The flag stops a second recycle from pushing the same instance twice, which would make
        // the mNext chain point back on itself.
        if (!mRecycled) {
            synchronized (sCacheLock) {
                // Once 200 are pooled the instance is not kept and mRecycled stays false.
                if (sCacheUsed < 200) {
                    sCacheUsed++;
                    mRecycled = true;
                    mNext = sCache;
                    sCache = this;
                }
            }
        }
    }

    public void setTranslate(float x, float y) {
        tX = x;
        tY = y;
    }
}
