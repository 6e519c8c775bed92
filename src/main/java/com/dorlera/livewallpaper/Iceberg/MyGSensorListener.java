/*
 * Turns two inputs into filtered callbacks for subclasses. Orientation readings in degrees pass
 * through GSensorJitterFilter, which holds back small reversals, before reaching
 * onOrientationChangedWithFilter. Gyroscope rates around x and y are integrated between events and
 * passed to onGyroscopeChanged only once an axis has turned past mJitterAngleThreshold. enable and
 * disable drive both sources together, and enable also resets the filter and the integration
 * start.
 */
package com.dorlera.livewallpaper.Iceberg;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.OrientationEventListener;

public abstract class MyGSensorListener extends OrientationEventListener implements SensorEventListener
{
    static String TAG = "MyGSensorListenner";
    static boolean DEBUG_ORIENTATION = false;
    private int mRate;
    private Sensor mSensor;
    private SensorManager mSensorManager;

    private boolean mEnabled = false;

    /**
     * Compared with angles integrated in radians.
     */
    private float mJitterAngleThreshold = MyFloatMath.toRadians(2);
    /**
     * Rotation accumulated since the last report, x at index 0 and y at index 1; each axis is
     * cleared on its own when reported.
     */
    private float mIncreasingAngle[] = new float[2];
    /**
     * Timestamp of the previous gyroscope event; 0 means none yet, so the next event only sets the
     * baseline.
     */
    private long mTimestamp;

    public abstract void onOrientationChangedWithFilter (int orientation);
    public abstract void onGyroscopeChanged (float rads[]);

    public MyGSensorListener (Context context, int rate) {
        super(context, rate);
        initSensor(context, rate);
    }

    public MyGSensorListener (Context context) {
        this(context, SensorManager.SENSOR_DELAY_UI);
    }

    private void initSensor (Context context, int rate)
    {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);        

        mRate = rate;
    }

    /**
     * mTurn holds the turning direction (-1, 0 or 1). A reading that keeps the direction always
     * updates the output, but one that reverses it updates the output only if it moves more than
     * mJitterThreshold degrees.
     */
    public static class GSensorJitterFilter {
        private int mTurn;
        private int mJitterThreshold = 1; // degree
        private int mLastOrientation = -1;
        private int mCurOrientation = -1;

        /**
         * Returns the signed shortest arc in (-180, 180]: to 10 from 350 gives -340, then 20; to
         * 350 from 10 gives 340, then -20; equal angles give 360 - 360 = 0.
         */
        static final int getCircleDegreeDiffer (final int to_deg, final int from_deg) {
            int to_from_diff = (to_deg - from_deg) % 360;

            // length of an arc from 'from_deg' to 'to_deg' along the clock wise,
            // in range (0, 360].
            int to_from_diff_in_cw = (to_from_diff <= 0) ? to_from_diff + 360 : to_from_diff;

            return (to_from_diff_in_cw > 180) ? to_from_diff_in_cw - 360 : to_from_diff_in_cw;
        }

        GSensorJitterFilter() {}

        GSensorJitterFilter(int thresh) {
            this.mJitterThreshold = thresh;
        }

        public int watch(int orientation) {
            int ret;
            // reset leaves mLastOrientation alone, so the next reading is still compared with the
            // last one seen.
            if (orientation == -1) {
                reset();
                ret = mCurOrientation;
            } else {
                int differ = getCircleDegreeDiffer(orientation, mLastOrientation);
                mLastOrientation = orientation;

                // With threshold 1, turning clockwise at 100, a reading of 99 is jitter: the
                // output stays 100 but mTurn becomes -1, so a following 98 is accepted.
                boolean isjitter = (differ >= -mJitterThreshold && differ <= mJitterThreshold);
                switch (mTurn) {
                case -1: // counter clock wise
                    if (differ < 0) {
                        mCurOrientation = orientation;
                    } else if (differ > 0) {
                        if (!isjitter) {
                            mCurOrientation = orientation;
                        }
                        mTurn = 1;
                    } else
                        mTurn = 0;
                    break;
                case 0:
                    if (differ > 0) {
                        if (!isjitter) { 
                            mCurOrientation = orientation;
                        }
                        mTurn = 1;
                    } else if (differ < 0) {
                        if (!isjitter) {
                            mCurOrientation = orientation;
                        }
                        mTurn = -1;
                    } else
                        mCurOrientation = orientation; //init
                    break;
                case 1: // clock wise
                    if (differ > 0) {
                        mCurOrientation = orientation;
                    } else if (differ < 0) {
                        if (!isjitter) {
                            mCurOrientation = orientation;
                        }
                        mTurn = -1;
                    } else 
                        mTurn = 0;
                    break;
                }

                if (DEBUG_ORIENTATION) Log.v(TAG, "watch = " + mTurn + "," + mLastOrientation + "," + mCurOrientation );

                ret = mCurOrientation;
            } 
            return ret;
        }

        public void reset() {
            mCurOrientation = -1;
            mTurn = 0;
        } 
    }

    GSensorJitterFilter mGSensorNoiseFilter = new GSensorJitterFilter(1);

    @Override
    public void onOrientationChanged (int orientation) {
        // After a reset this can pass -1 until the filter accepts a reading.
        orientation = mGSensorNoiseFilter.watch(orientation);

        onOrientationChangedWithFilter(orientation);
    }

    @Override
    public void enable() 
    {
        super.enable();

        // Starts the filter from a neutral direction on every enable, and the gyroscope's interval
        // from the first reading after it.
        mGSensorNoiseFilter.reset();
        mTimestamp = 0;
        // Without a gyroscope only the orientation path runs, which super.enable has already
        // started.
        if (mSensor == null) {
            Log.w(TAG, "Cannot detect sensors. Not enabled");
        } else {
            // Keeps repeated enable calls from registering the listener twice.
            if (mEnabled == false) {
                if (DEBUG_ORIENTATION) Log.d(TAG, "Gyroscope sensor enabled");
                mSensorManager.registerListener(this, mSensor, mRate);
                mEnabled = true;
            }
        }
    }

    @Override
    public void disable() {
        super.disable();

        if (mSensor == null) {
            Log.w(TAG, "Cannot detect sensors. Invalid disable");
        } else {
            if (mEnabled == true) {
                if (DEBUG_ORIENTATION) Log.d(TAG, "Gyroscope sensor disabled");
                mSensorManager.unregisterListener(this);
                mEnabled = false;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
        case Sensor.TYPE_GYROSCOPE: {
            // Accumulate rotation around x and y; report once it exceeds the jitter threshold.
            boolean isValid = false;
            float[] rads = new float[2];
            if (mTimestamp != 0) {
                // Timestamps are in nanoseconds, so dT is in seconds and rate times dT is radians
                // turned: 0.5 rad/s over 0.02 s adds 0.01.
                final float dT = (event.timestamp - mTimestamp) * 0.000000001f;
                mIncreasingAngle[0] += event.values[0] * dT;
                mIncreasingAngle[1] += event.values[1] * dT;
            }
            // rads is new for each event, so an axis still under the threshold is reported as 0
            // and keeps accumulating.
            for (int i = 0; i < 2; i++) {
                if (Math.abs(mIncreasingAngle[i]) > mJitterAngleThreshold) {
                    rads[i] = mIncreasingAngle[i];
                    mIncreasingAngle[i] = 0;
                    isValid = true;
                }
            }
            if (isValid) {
                if (DEBUG_ORIENTATION) Log.d(TAG, "(" + rads[0] + "," + rads[1] + ")");
                onGyroscopeChanged(rads);
            }
            mTimestamp = event.timestamp;
            break;
        }
        }
    }
}
