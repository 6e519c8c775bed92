package com.dorlera.livewallpaper.Iceberg;

import android.util.FloatMath;

import java.util.Random;

public class MyFloatMath {
    public final static Random sRandom = new Random();

    static float toRadians(float angdeg) {
        // Uses π at float precision, so 90 gives about 1.5707964.
        return (angdeg / 180.0f) * ((float) Math.PI);
    }

    static float toDegrees(float angrad) {
        return (angrad * 180.0f) / ((float) Math.PI);
    }

    static final float normalizedDegree(float deg) {
        deg = deg % 360.0f;
        // The result lies in (0, 360]. 0 becomes 360 and -90 becomes 270.
        if (!(deg > 0))
            deg += 360.0f;
        return deg;
    }

    /**
     * Signed difference from "from" to "to" in degrees, in the range
     * (-180, 180].
     */
    static final float getCircleDegreeDiffer(float to, float from) {
        float diff = normalizedDegree(to - from);
        // to 10 from 350 gives 20. to 350 from 10 gives -20. Equal angles give 0 because 360 wraps
        // down.
        if (!(diff <= 180.0f))
            diff -= 360.0f;
        return diff;
    }

    /**
     * clamp the value to the range [min, max].
     */
    static final float bound(float value, float min, float max) {
        // A NaN value fails every comparison and is returned unchanged.
        if (!(value < min)) {
            if (value > max) {
                return max;
            } else
                return value;
        }

        return min;
    }

    static float getAppropriateIncValue(float value, float max_value, float min_value,
            float change) {
        // The result is scaled by change, then its magnitude is clamped to [min_value, max_value]
        // with the sign of value kept. For value 2, change 3 and max 5, the result is 5; for value
        // -2 it is -5. A zero value counts as positive and is raised to min_value.
        float newValue = value * change;
        if (value >= 0) {
            if (newValue > max_value)
                newValue = max_value;
            else if (newValue < min_value)
                newValue = min_value;
        } else {
            if (newValue < -max_value)
                newValue = -max_value;
            else if (newValue > -min_value)
                newValue = -min_value;
        }
        return newValue;
    }

    public static float random(final float low, final float high) {
        // The result lies in [low, high). An empty or reversed range returns low.
        if (!(low >= high))
            return low + sRandom.nextFloat() * (high - low);
        return low;
    }

    /**
     * clamp the value to the range [min, max].
     */
    static int bound(int value, int min, int max) {
        if (!(value < min)) {
            if (value > max) {
                return max;
            } else
                return value;
        }
        return min;
    }

    /**
     * Maps a touch point on the view port back to the plane at depth
     * z_conversion, rotates it by billboard_ang and offsets it by
     * interval_x/interval_y. touchOrig is overwritten with the result.
     * viewPort_face_ang is the vertical field of view in degrees.
     */
    static float[] reverseTransform(float[] touchOrig, float z_conversion, float x_orig, float y_orig,
            float viewPort_w, float viewPort_h, float viewPort_face_ang,
            final float prevP_min, final float prevP_max,
            float interval_x, float interval_y, float billboard_ang) {
        // top_h is the near plane's half-height. With near 1 and a 90° field of view it is 1, and
        // right_w scales it by the aspect ratio.
        float top_h = prevP_min * (float) Math.tan(viewPort_face_ang
                * (Math.PI / 180.0f / 2.0f));
        float right_w = top_h * (viewPort_w / viewPort_h);

        // A null or wrong-length array is returned untouched.
        if (touchOrig == null || touchOrig.length != 2)
            return touchOrig;

        final float x_center = x_orig + (viewPort_w) / 2.0f;
        final float y_center = y_orig + (viewPort_h) / 2.0f;

        float[] uiPoint = new float[2];
        // The touch is mapped to [-1, 1] around the view center and scaled by the plane distance.
        // A touch at the right edge gives -z_conversion.
        uiPoint[0] = (touchOrig[0] - x_center) * 2.0f / viewPort_w * (-z_conversion);
        uiPoint[1] = (touchOrig[1] - y_center) * 2.0f / viewPort_h * (-z_conversion);

        // scale by the extent of the near plane
        uiPoint[0] = (uiPoint[0]) * right_w / prevP_min;
        // Dividing by prevP_min leaves tan(fov/2) and aspect factors, carrying the near-plane
        // extent to depth z_conversion.
        uiPoint[1] = (uiPoint[1]) * top_h / prevP_min;

        // rotate by the billboard angle
        final float cos = FloatMath.cos(billboard_ang);
        final float sin = FloatMath.sin(billboard_ang);
        // billboard_ang is in radians, unlike viewPort_face_ang, which is in degrees.
        touchOrig[0] = uiPoint[0] * cos + uiPoint[1] * sin;
        touchOrig[1] = -uiPoint[0] * sin + uiPoint[1] * cos;

        touchOrig[0] += interval_x;
        touchOrig[1] += interval_y;
        return touchOrig;
    }
}
