package com.dorlera.livewallpaper.Iceberg;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Shader;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLU;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * The main logic handler of the live wallpaper.
 */
public class GLWaterDraw {
    public static final boolean DBG = SystemProperties.getInt("ro.debuggable", 0) == 1;
    /**
     * Maps each index of mDayNightModeItems to a slot of the 7-entry texture array used by
     * loadScene and loadDayNightTextures. The order must match mDayNightModeItems, and every value
     * must stay below 7.
     */
    private static final int[] DAYNIGHT_RESOURCE_ID ={
        0, // 0. sky
        2, // 1. water body top
        2, // 2. water body bottom
        2, // 3. water body fog
        3, // 4. surface front
        2, // 5. surface back
        2, // 6. water reflection bottom
        1, // 7. clouds
        4, // 8. bubble
        5, // 9. whale
        1, // 10. island
        6, // 11. water reflection items
        1  // 12. stars
    };

    // View angle
    public static float mAspect, mAngle, mAngleX, mAngleY;
    // Background and foreground x offset against rotating.
    public static float mXOffset = 0F;
    public static int mXOffsetConstant = 0;
    // Background y offset against rotating.
    public static float mYOffset = 0F;
    // Rotation of the scene relative to the screen rotation.
    private static float mEraseOrientation = 0F;
    // The eye center position
    public static float mLookAtX = 0F;
    public static float mLookAtY = 0F;
    public static float mXGyroOffset = 0F;
    public static float mYGyroOffset = 0F;
    // Current daynight state
    public int mCurrentDayNightState, mNextDayNightState;
    // The fade-in/fade-out/start-time of the crossfade between two daynight states.
    private float mDayNightFadeIn = 0F, mDayNightFadeOut = 0F;
    private long mTimeStartFade = 0;

    // Whether it has been initialized
    boolean mInit = false;
    // Array id for textures
    private int[] mTextures = new int[7];
    private int mBubblesTexure = -1;

    // Random generator
    private Random mRandom;
    private int count = 0;

    // Some members that referenced frequently.
    StringBuilder mStringBuilder = new StringBuilder(30);
    DeviceEnvironment mScreen = new DeviceEnvironment();

    private int mCurState = 0;
    private long mCurrentTime = 1, mPreviousTime = 0;
    private float mFPS = 0F;
    // Current angle between current orientation & regular.
    private float mDegree = 0F;
    // Degree step of the current rotation.
    private float mDegreeIncrease = 0F;
    // Relative height positions.
    private float mWaterHeight = 360F, mInitWaterHeight = 0F;
    // Water height parameters.
    private float mWaterHeightScale = 10F, mWaterRefScale = 1F,
        // Water height scale used while the water rises to its level.
        mInitWaterHeightScale = 1F,
        // Used for stretch iceberg to fill up the whole screen.
        mFullWaterWidth = 0F, mFullWaterHeight = 0F;
    private Shader mWaterShader = null;
    Matrix mWaterLocalMatrix = new Matrix();

    // All of our bubbles.
    private final LinkedList<Bubble> mBubbleList = new LinkedList<Bubble>();

    // Charging bubble parameters.
    private boolean mIsCreateChargingBubble = false;
    private long mChargingBubbleTime = 0;

    // Random bubble parameters.
    private int mRandomBubbleRepeat = 0;
    private long mRandomBubbleTime = 0;

    // Touch bubble parameters.
    private boolean mIsCreateTouchBubble = false;
    private int mTouchBubbleX = 0;
    private int mTouchBubbleY = 0;
    private int mTouchBubbleAction = MotionEvent.ACTION_MOVE;
    private int mTouchBubbleRepeat = -1;
    private int mTouchBubbleBitmap = -1;
    private long mTouchBubbleTime = 0;

    // 2nd Touch bubble parameters.
    private boolean mIsCreate2ndTouchBubble = false;
    private int m2ndTouchBubbleX = 0;
    private int m2ndTouchBubbleY = 0;
    private int m2ndTouchBubbleAction = MotionEvent.ACTION_UP;
    private int m2ndTouchBubbleRepeat = -1;
    private int m2ndTouchBubbleBitmap = -1;

    // Variables for hand-made vertex mesh computing.
    private float mTimePeriod = 0, mWaterWavePeriod = 0, mTimePeriodInc = 0.01F;
    private float mAmplitude = 3F;
    // Two floats for a pair of X/Y.
    private final float[] mVerts = new float[2 * 41 * 2];
    private float mHorizonX = 0F, mHorizonY = 0F;
    private int mHorizonH = 80, mHorizonW = 2272;

    // Some variables recording the position and size of water drawable.
    // For the current bubble activity in the water.
    private Rect mContainRect = new Rect();
    // Frame counter, wrapped at the configured test interval.
    private int mFrameCount = 0;

    // Runtime orientation sensor.
    private SensorManager mSensorManager = null;
    private Sensor mAccSensor = null;
    /**
     * Set false on every start-state frame. checkCreateBubble applies the sensor reading once and
     * then sets it true.
     */
    private boolean mHadRefresh = false;
    /**
     * Stays -1 until the accelerometer gives a reliable reading, and goes back to -1 after an
     * unreliable one.
     */
    private float mCurrentOrientation = -1.0F;
    private SensorEventListener mSensorListener =
            new SensorEventListener() {
        // When sensor measured values changed.
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            float x = -values[0];
            float y = -values[1];
            float z = -values[2];
            int orientation = -1;
            // The x/y length must be at least half of |z|. A phone lying flat leaves orientation
            // at -1.
            float magnitude = x * x + y * y;
            // Don't trust the angle if the magnitude is small compared to the z value
            if (magnitude * 4 >= z * z) {
                float oneEightyOverPi = 57.29577957855f;
                float angle = (float) Math.atan2(-y, x) * oneEightyOverPi;
                // Held upright in portrait, values[1] is about +9.8, so y ≈ -9.8. atan2(9.8, 0) is
                // 90, which gives orientation 0.
                orientation = 90 - (int) Math.round(angle);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                // atan2 gives -180..180, so the value starts in -90..270 and only this loop can
                // run.
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            mCurrentOrientation = orientation;
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };

    private GLBackgroundItem mGLSkyItem;
    private GLWaterBodyItem mGLWaterBodyItemTop;
    private GLSurfaceItem mGLWaterBodyItemBottom;
    private GLWaterBodyItem mGLFogItem;
    private GLBubbleItems mGLBubbleItems;
    private GLIslandItems mGLIslandItems;
    private GLCloudItems mGLCloudItems;
    private GLWhaleItem mGLWhaleItem;
    private GLSurfaceItem mGLSurfaceItemFront;
    private GLSurfaceItem mGLSurfaceItemBack;
    private GLSurfaceItem mGLWaterRefBottom;
    private GLReflectionItems mGLReflectionItems;
    private GLStarItems mGLStars;
    private DayNightModeItem[] mDayNightModeItems;
    private Context mContext;

    /**
     * Sets up all GL drawable items of the scene.
     * @param paper the associated live wallpaper service
     */
    public GLWaterDraw(IcebergPaperService paper) {
        // Construct all of our GL drawable items
        mGLSkyItem = new GLBackgroundItem();

        // The water top uses the upper 65/512 of the water body texture.
        mGLWaterBodyItemTop = new GLWaterBodyItem(1680F, 60F, Resource.UV_CORD[0][0],
                Resource.UV_CORD[0][0] + Resource.UV_CORD[0][2],
                Resource.UV_CORD[0][1],
                Resource.UV_CORD[0][1] + Resource.UV_CORD[0][3]
                * 65F / 512F);
        // The water bottom uses the water body texture from 70/512 downwards.
        mGLWaterBodyItemBottom = new GLSurfaceItem(1680F, 32F);
        mGLWaterBodyItemBottom.setUVBound(Resource.UV_CORD[0][0],
                Resource.UV_CORD[0][0] + Resource.UV_CORD[0][2],
                Resource.UV_CORD[0][1] + Resource.UV_CORD[0][3] * 70F / 512F,
                Resource.UV_CORD[0][1] + Resource.UV_CORD[0][3],
                true);

        mGLFogItem = new GLWaterBodyItem(1680F, 128F,
                Resource.UV_CORD[1][0],
                Resource.UV_CORD[1][0] + Resource.UV_CORD[1][2],
                Resource.UV_CORD[1][1],
                Resource.UV_CORD[1][1] + Resource.UV_CORD[1][3]);
        mGLBubbleItems = new GLBubbleItems();
        mGLIslandItems = new GLIslandItems(Resource.UV_CORD[6][0], Resource.UV_CORD[6][1],
                Resource.UV_CORD[6][2], Resource.UV_CORD[6][3]);
        mGLCloudItems = new GLCloudItems();
        mGLWhaleItem = new GLWhaleItem();
        mGLSurfaceItemFront = new GLSurfaceItem(960F, 32F);
        mGLSurfaceItemFront.setUVBound(0F, 1F, 0F, 1F, true);
        mGLSurfaceItemBack = new GLSurfaceItem(960F, 32F);
        mGLSurfaceItemBack.setUVBound(Resource.UV_CORD[3][0],
                Resource.UV_CORD[3][0] + Resource.UV_CORD[3][2],
                Resource.UV_CORD[3][1],
                Resource.UV_CORD[3][1] + Resource.UV_CORD[3][3],
                true);
        mGLWaterRefBottom = new GLSurfaceItem(1080F, 32F);
        mGLWaterRefBottom.setUVBound(Resource.UV_CORD[2][0],
                Resource.UV_CORD[2][0] + Resource.UV_CORD[2][2],
                Resource.UV_CORD[2][1],
                Resource.UV_CORD[2][1] + Resource.UV_CORD[2][3],
                true);
        mGLReflectionItems = new GLReflectionItems();
        mGLStars = new GLStarItems();

        // Items indexed for day/night handling
        mDayNightModeItems = new DayNightModeItem[] {
                new DayNightModeItem(mGLSkyItem), // 0
                new DayNightModeItem(mGLWaterBodyItemTop), // 1
                new DayNightModeItem(mGLWaterBodyItemBottom), // 2
                new DayNightModeItem(mGLFogItem), // 3
                new DayNightModeItem(mGLSurfaceItemFront), // 4
                new DayNightModeItem(mGLSurfaceItemBack), // 5
                new DayNightModeItem(mGLWaterRefBottom), // 6
                mGLCloudItems, // 7
                mGLBubbleItems, // 8
                new DayNightModeItem(mGLWhaleItem), // 9
                mGLIslandItems, // 10
                mGLReflectionItems, // 11
                mGLStars}; // 12
        // Water reflection items are just viewable at night.
        mDayNightModeItems[11].setNightOnly(true);
        // Star is just viewable at night.
        mDayNightModeItems[12].setNightOnly(true);

        mRandom = new Random();
        mContext = paper.getApplicationContext();
    }

    /**
     * Only the first call sets up the projection; resize sets it again on every size change.
     */
    protected void init(GL10 gl) {
        if (!mInit) {
            // Prepare projection matrix
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            mInit = true;
        }
    }

    /**
     * Stores the wallpaper scroll offsets used for the parallax of the view point.
     */
    public void onOffsetChanged(float xOffset, float yOffset,
            int xPixelOffset, int yPixelOffset) {
        mXOffset = xOffset;
        mYOffset = yOffset;
    }

    void resize(GL10 gl, int w, int h) {
        // Set the clear color
        gl.glClearColor(0F, 0F, 0F, 0F);

        gl.glEnable(GL10.GL_DITHER);
        // Hints for perspective correction
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glViewport(0, 0, w, h);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        mAspect = (float) w / h;
        // 90° vertical field of view in landscape, 116° in portrait.
        mAngle = mAspect > 1.0f ? 90f : 116f;
        mAngleX = mAngleY = 0f;
        mXOffsetConstant = (mAspect > 1.0f) ? 640 : 1120;
        GLU.gluPerspective(gl, mAngle, mAspect, 1f, 1000f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // Visible height of the frustum at distance 250 from the eye.
        mFullWaterHeight = (float) Math.tan(mAngle * (Math.PI / 180.0f) / 2)
            * 250F * 2F;
        // Portrait: tan 58° ≈ 1.600, so the height ≈ 800. Landscape: tan 45° = 1, so 500. With
        // aspect 0.6 the portrait width ≈ 480.
        mFullWaterWidth = mFullWaterHeight * mAspect;

        mGLBubbleItems.setScreen(w, h);
        mGLWhaleItem.setBound(-600F, 600F);
    }

    /**
     *  Based on changing orientation, scale Y a little bit to cover the whole screen.
     */
    private float getCurrentFullWaterHeight(float orientation) {
        orientation = MyFloatMath.normalizedDegree(orientation);
        float theta = Math.abs(MyFloatMath.toRadians(orientation));
        // Need to apply condition to get directional flag.
        float cosOfTheta, sinOfTheta;
        if (orientation < 180F && orientation > 90F) {
            cosOfTheta = -FloatMath.cos(theta);
            sinOfTheta = FloatMath.sin(theta);
        } else if (orientation > 270F && orientation < 360F) {
            cosOfTheta = FloatMath.cos(theta);
            sinOfTheta = -FloatMath.sin(theta);
        } else {
            cosOfTheta = FloatMath.cos(theta);
            sinOfTheta = FloatMath.sin(theta);
        }
        // Set base = 1, tangent = aspect, vector length = sqrt(aspect^2 + 1), so below cos/sin.
        float cosOfBeta = 1 / (float) Math.sqrt(mAspect * mAspect + 1);
        // sin β = aspect / sqrt(aspect² + 1). For aspect 0.6, cos β ≈ 0.857 and sin β ≈ 0.514.
        float sinOfBeta = (float) Math.sqrt(1 - cosOfBeta * cosOfBeta);
        // Every branch above ends up as |cos θ|·cos β + |sin θ|·sin β. In 90..180 and 270..360 one
        // sign is flipped by hand. In 180..270 both terms are negative and this abs flips them. So
        // the result depends only on how far the scene is turned from the axes.
        float cosOfBetaMinusTheta = Math.abs(cosOfBeta * cosOfTheta + sinOfBeta * sinOfTheta);
        // Project the screen diagonal onto the rotated vertical axis.
        float currentSceneHeight = Math.abs(mFullWaterHeight / cosOfBeta * cosOfBetaMinusTheta);
        return currentSceneHeight;
    }

    public void drawFrame(Context ctx, GL10 gl) {
        // Clear color and depth buffers
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        Grid.beginDrawing(gl, true, false);
        // Initialize model view
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // The up vector is (sin, cos, 0): 0° gives (0, 1, 0) and 90° gives (1, 0, 0), which turns
        // the scene against the screen rotation.
        float radians = MyFloatMath.toRadians(mEraseOrientation); // In radian angle system.
        float cos = FloatMath.cos(radians);
        float sin = FloatMath.sin(radians);
        GLU.gluLookAt(gl, mLookAtX, mLookAtY, 0f, mLookAtX, mLookAtY, -1f, sin, cos, 0f);

        // We perform crossfade between two daynight states here.
        final boolean crossfade = mCurrentDayNightState == 2;
        // State 2 is the crossfade. During it even the sky is drawn blended.
        if (crossfade) {
            // Set blend mode
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }

        // Draw everything!
        mDayNightModeItems[0].draw(gl, true); // sky
        if (!crossfade) gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Stars, clouds and island share the island texture.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mDayNightModeItems[10].mTexture);
        mDayNightModeItems[12].draw(gl, crossfade); // star
        mDayNightModeItems[7].draw(gl, crossfade); // cloud
        mDayNightModeItems[10].draw(gl, crossfade); // island
        // Bind to water body top texture for both fog and water body top.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mDayNightModeItems[1].mTexture);
        mDayNightModeItems[3].draw(gl, crossfade); // fog
        mDayNightModeItems[1].draw(gl, crossfade); // water body top

        // The water body bottom is drawn without blending, except during the crossfade, when both
        // of its textures must be mixed.
        gl.glDisable(GL10.GL_BLEND);
        if (crossfade) {
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        mDayNightModeItems[2].draw(gl, crossfade); // water body bottom
        if (!crossfade) gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        mDayNightModeItems[6].draw(gl, crossfade); // water reflection bottom

        mDayNightModeItems[9].draw(gl, true); // whale
        mDayNightModeItems[5].draw(gl, true); // surface back
        mGLBubbleItems.draw(gl, mBubbleList, -135F); // bubble

        if (mCurrentDayNightState != 0) {
            mDayNightModeItems[11].draw(gl, true); // water reflection items
        }
        mDayNightModeItems[4].draw(gl, true); // surface front

        gl.glDisable(GL10.GL_BLEND);
        // Last call to restore GL states and finish batch drawing.
        Grid.endDrawing(gl);
    }

    public void loadScene(Context ctx, GL10 gl, int dayNightState) {
        if (DBG) Log.d("GLWaterDraw", "loadScene - dayNightState=" + dayNightState);
        mCurrentDayNightState = dayNightState;
        // Slots whose resource is -1 stay 0. Slot 5 also stays 0 here because the whale texture
        // comes from loadWhaleTexture.
        int[] textures = new int[7];
        // Bind to corresponding textures
        for (int i = 0; i < 7; i++) {
            if (Resource.DRAWABLE[dayNightState][i] == -1) {
                textures[i] = 0;
            } else if (i != 5) {
                // The whale texture is loaded separately.
                textures[i] = MyGLUtils.LoadTexture(gl, ctx,
                        Resource.DRAWABLE[dayNightState][i], true);
            }
        }

        // Bind the corresponding texture value to daynight items.
        for (int i = 0; i < mDayNightModeItems.length; i++) {
            if (i != 9) { // whale preserve the old raw data.
                mDayNightModeItems[i].setTexture(textures[DAYNIGHT_RESOURCE_ID[i]]);
                mDayNightModeItems[i].setState(dayNightState);
            }
        }
    }

    /**
     * Load next daynight textures that will be applied to daynight items
     * and start the crossfade.
     * @param textures the next daynight textures
     * @param isNightMode whether the next daynight state is night
     */
    public void loadDayNightTextures(int[] textures, boolean isNightMode) {
        mNextDayNightState = isNightMode ? 1 : 0;
        // textures needs at least 7 entries. Unlike loadScene, the whale (index 9) also gets a
        // next texture here, from slot 5.
        for (int i = 0; i < mDayNightModeItems.length; i++) {
            mDayNightModeItems[i].setNextTexture(textures[DAYNIGHT_RESOURCE_ID[i]]);
            mDayNightModeItems[i].setState(2); // 2 indicates crossfade.
        }
        if (DBG) Log.d("GLWaterDraw", "loadDayNightTextures- start crossfade");
        changeDayNightState(2);
    }

    public void loadWhaleTexture(int texture) {
        mGLWhaleItem.setTexture(texture);
        mDayNightModeItems[9].setTexture(texture);
    }

    private void changeDayNightState(int state) {
        mCurrentDayNightState = state;
        if (state == 2) {
            mDayNightFadeIn = 0.0F;
            mDayNightFadeOut = 1.0F;
            mTimeStartFade = SystemClock.elapsedRealtime();
        } else {
            mDayNightFadeIn = 0.0F;
            mDayNightFadeOut = 0.0F;
        }
    }

    /**
     * States are 0 start (water rising), 1 tranquil, 2 and 3 rotating after a positive or negative
     * orientation difference, and 4 settling. 4 is refused from 1 and 4, and 1 is reached only
     * from 4. 0, 2 and 3 are always taken.
     */
    private void changeState(int state) {
        switch(state) {
            case 0:
                // Start state: reset water height and rotation.
                mInitWaterHeight = 0;
                mInitWaterHeightScale = 1F;
                // Restore default rotateDegree.
                mDegree = mScreen.mScreenRotation;
                mScreen.mSensorOrientation = mScreen.mScreenRotation;
                mScreen.mRotateX = 0F;
                mScreen.mRotateY = 0F;
                break;
            case 1:
                // Only the settling state may become tranquil.
                if (mCurState != 4) return;
                break;
            case 4:
                // Ignore when already tranquil or settling.
                if (mCurState == 1 || mCurState == 4){
                    return;
                }
                break;
            default:
                break;
        }
        mCurState = state;
    }

    /**
     * Linear in the wave speed: 0.015 gives 3, 0.025 gives 4 and 0.035 gives 5.
     */
    private static float getCurrentAmplitude(float timeperiodinc) {
        return 2 * (timeperiodinc - 0.015F) / 0.02F + 3;
    }

    public boolean getIsDelayFPS()
    {
        return (mCurState == 0) ? false : true;
    }

    /**
     * Returns the y at depth desiredZ that lands on the same screen row as desiredY would at depth
     * currentZ. With mLookAtY 0, getYPosition(-350, -420, -250) = 420 · -350 / 250 = -588.
     * currentZ must not be 0.
     */
    public static float getYPosition(float desiredY, float desiredZ, float currentZ) {
        // Scales the y distance to the eye by the ratio of the two depths.
        return -desiredZ * (desiredY - mLookAtY)
                / -currentZ + mLookAtY;
    }

    /**
     * This is the nucleus of all the run-time activities.
     * @param current current frame time in milliseconds
     * @param gl the GL interface
     */
    public void run(long current, GL10 gl) {
        // Make sure it's at least one millisecond to advance ticks from the previous frame.
        if (current <= mPreviousTime) current = mPreviousTime + 1;
        // Number of nominal frames elapsed since the previous frame.
        final float framesLength = (float) (current - mPreviousTime) /
            ConfigLoader.getInstance().fix_sec_per_frame;
        final float bound = MyFloatMath.bound(framesLength, 1F, 6F);

        mCurrentTime = current;
        // Whole milliseconds in long division: a 16 ms frame gives 62. The step at the top keeps
        // the divisor at least 1.
        mFPS = 1000 / (current - mPreviousTime);
        // In the start state the scene is drawn unrotated and the accelerometer is requested every
        // frame. startOrientationSensor registers only when nothing is registered.
        if (mCurState != 0) {
            float degrees = increaseDegree(bound);
            mEraseOrientation = mScreen.eraseScreenOrientation(degrees);
        } else {
            mEraseOrientation = 0F;
            // Refresh the orientation once after each start.
            mHadRefresh = false;
            startOrientationSensor();
        }
        increaseRotateDegree(bound);

        final float waterful = getCurrentFullWaterHeight(mEraseOrientation);
        // Do this at first place to calculate current mWaterHeightScale.
        mScreen.calculateWaterHeightScale(waterful, mEraseOrientation);
        // The state, including current time action.
        switch (mCurState) {
            case 0:
                mTimePeriodInc = 0.015F;
                // Raise the water by 0.1 scale per frame.
                mInitWaterHeightScale = (float) (mInitWaterHeightScale + 0.1 * bound);
                mAmplitude = getCurrentAmplitude(mTimePeriodInc);
                if (mInitWaterHeightScale >= mWaterHeightScale) {
                    mInitWaterHeightScale = mWaterHeightScale;
                    // Activate the random bubble generation after 3 seconds.
                    mRandomBubbleTime = mCurrentTime + 3000;
                    changeState(4);
                }
                break;
            case 1:
                mInitWaterHeightScale = mWaterHeightScale;
                break;
            case 2:
                mInitWaterHeightScale = mWaterHeightScale;
                if (mDegreeIncrease == 0)
                    changeState(4);
                break;
            case 3:
                mInitWaterHeightScale = mWaterHeightScale;
                // increaseDegree sets mDegreeIncrease to 0 once mDegree has reached the sensor
                // orientation.
                if (mDegreeIncrease == 0)
                    changeState(4);
                break;
            case 4:
                // Slow the wave down until it is tranquil.
                mTimePeriodInc -= 0.0002F;
                mAmplitude = getCurrentAmplitude(mTimePeriodInc);
                // Just keep it.
                mInitWaterHeightScale = mWaterHeightScale;
                // At 0.015 the wave is back to its start speed with amplitude 3, and the state
                // becomes tranquil.
                if (mTimePeriodInc <= 0.015F) {
                    mTimePeriodInc = 0.015F;
                    mAmplitude = 3F;
                    changeState(1);
                }
                break;
            default:
                break;
        }
        // Calculate our regular time interval, remember to scale by framesElapsed.
        mTimePeriod += mTimePeriodInc * bound;
        // Outside the start state the horizon waves advance a fixed 0.01 per frame, whatever the
        // elapsed time.
        if (mCurState == 0)
            mWaterWavePeriod += (0.01F
                    * MyFloatMath.bound(framesLength, 0.1F, 1.0F));
        else
            mWaterWavePeriod += 0.01F;

        // Move iceberg's bottom border to screen's bottom border.
        final float waterSurfaceZ = -(mGLWaterBodyItemBottom.mHeight * mInitWaterHeightScale
                + mGLWaterBodyItemTop.mHeight);

        // Viewpoint movement control.
        mXGyroOffset = 80F * FloatMath.sin(MyFloatMath.toRadians(mAngleY));
        // mRotateX and mRotateY are kept within ±60 and the angles follow 1.5 times them, so they
        // reach ±90°. That gives at most 80 units sideways and 32 up or down.
        mYGyroOffset = 32F * FloatMath.sin(MyFloatMath.toRadians(mAngleX));
        // mXOffset runs 0..1 with the home screen scroll, so X spans ±0.2·mXOffsetConstant: ±224
        // in portrait and ±128 in landscape.
        mLookAtX = (0.5F - mXOffset) * mXOffsetConstant * 0.4F - mXGyroOffset;
        // The view is centred half the visible height above waterSurfaceZ, so at depth 250 the
        // bottom screen edge meets waterSurfaceZ.
        mLookAtY = waterSurfaceZ + waterful / 2 - mYGyroOffset;
        mGLSkyItem.moveToWorld(0.0F, getYPosition(-350F, -420F,
                -250F), -420F);
        mGLSkyItem.scale(1F, 1.2F, 1F);
        mGLWaterBodyItemTop.moveToWorld(0, 0, -250F);
        // Scale y a little bit more for water Y scaling to cover up.
        mGLWaterBodyItemTop.scale(1, 1.3F, 0);

        mGLWaterBodyItemBottom.moveToWorld(0, -mGLWaterBodyItemTop.mHeight, -250F);
        mGLWaterBodyItemBottom.scale(1, (mInitWaterHeightScale + 1F) * 1.1F, 0);
        mGLWaterBodyItemBottom.prepareHorizonMesh(mWaterWavePeriod, 0.1F);
        mGLWaterBodyItemBottom.loadMesh(false);

        mGLFogItem.moveToWorld(0, getYPosition(-15F, -255F,
                -250F), -255F);

        // Item for reflection
        final float REFLECTION_ITEM_RATIO = 1F / 3;
        float reflectionWaterY = -mGLWaterBodyItemTop.mHeight
                - mInitWaterHeightScale * mGLWaterBodyItemBottom.mHeight
                + mInitWaterHeightScale * REFLECTION_ITEM_RATIO * mGLWaterRefBottom.mHeight;
        mGLWaterRefBottom.moveToWorld(0, getYPosition(reflectionWaterY,
                -190F, -250F),
                -190F);
        mGLWaterRefBottom.scale(1F, mInitWaterHeightScale * REFLECTION_ITEM_RATIO , 0);
        mGLWaterRefBottom.prepareHorizonMesh(mWaterWavePeriod + 0.25F,
                REFLECTION_ITEM_RATIO);
        mGLWaterRefBottom.loadMesh(false);

        // Position preparation for the whale draw since the position will keep changing.
        mGLWhaleItem.moveToWorld(0, getYPosition(-120F, -140F, -250F),
                -140F);

        // Let the whale move unless in the start state.
        mGLWhaleItem.moveTo(mCurState != 0);

        mGLSurfaceItemFront.moveToWorld(0, getYPosition(-33F, -120F,
                -250F), -120F);
        mGLSurfaceItemFront.prepareHorizonMesh(mTimePeriod, mAmplitude * 0.8F);
        mGLSurfaceItemFront.loadMesh(false);

        mGLSurfaceItemBack.moveToWorld(0, getYPosition(-40F, -130F,
                -250F), -130F);
        mGLSurfaceItemBack.prepareHorizonMesh(mTimePeriod + 0.125F , mAmplitude);
        mGLSurfaceItemBack.loadMesh(false);

        final float factor = (float) mFrameCount / ConfigLoader.getInstance().test_interval;

        if (mCurrentDayNightState != 0) {
            mGLReflectionItems.reflesh();
        }
        // Bubbles, the one-time orientation refresh and the frame counter run only once the water
        // has risen.
        if (mCurState != 0) {
            // Smaller than 0 will yield the water bottom.
            mContainRect.set(
                    (int) (mLookAtX - mScreen.mWidth / 2),
                    0,
                    (int) (mLookAtX + mScreen.mWidth / 2),
                    -(int) (mGLWaterBodyItemBottom.mHeight * FloatMath.ceil(mInitWaterHeightScale)));
            checkCreateBubble();
            mFrameCount++;
            // Keeps mFrameCount below test_interval.
            mFrameCount = mFrameCount % ConfigLoader.getInstance().test_interval;
        }

        calculateAllBubblePositions(bound);

        // Transition between two daynight states with time elapsed.
        if (mCurrentDayNightState == 2) {
            // The crossfade lasts 2000 ms from mTimeStartFade. At t = 500 the outgoing weight is
            // 0.75. Most items keep the incoming weight at 1, while clouds and island get 1 − 0.75
            // = 0.25.
            float t = mCurrentTime - mTimeStartFade;
            if (t < 2000.0F) {
                mDayNightFadeIn = 1.0F;
                mDayNightFadeOut = 1.0F - t / 2000.0F;
                for (int i = 0; i < mDayNightModeItems.length; i++) {
                    if (i != 7 && i != 10) {
                        mDayNightModeItems[i].setCrossFade(mDayNightFadeIn, mDayNightFadeOut);
                    } else {
                        // Clouds and island fade in gradually.
                        mDayNightModeItems[i].setCrossFade(1-mDayNightFadeOut, mDayNightFadeOut);
                    }
                }
            } else {
                if (DBG) Log.d("GLWaterDraw", "run - crossfade finish");
                changeDayNightState(mNextDayNightState);
                for (int i = 0; i < mDayNightModeItems.length; i++) {
                    int[] textures = new int[1];
                    textures[0] = mDayNightModeItems[i].mTexture;
                    // Items that share a texture pass the same name again. glDeleteTextures
                    // ignores names that are already deleted, and 0.
                    gl.glDeleteTextures(1, textures, 0);
                    mDayNightModeItems[i].setState(mNextDayNightState);
                    mDayNightModeItems[i].setTexture(mDayNightModeItems[i].mNextTexture);
                }
            }
        }

        // Update here before we loop.
        mPreviousTime = mCurrentTime;
    }

    // When finished, just releaseTextures it.
    public void releaseTextures(GL10 gl) {
        for (int i = 0; i < mDayNightModeItems.length; i++) {
            int[] textures = new int[1];
            textures[0] = mDayNightModeItems[i].mTexture;
            gl.glDeleteTextures(1, textures, 0);
        }
    }

    /**
     * Steps mDegree toward mScreen.mSensorOrientation by a signed amount scaled by elapsed frames.
     * It snaps to the target when the remaining difference is no larger than the step, so it never
     * overshoots.
     */
    private float increaseDegree(float scaleFactor) {
        if (mScreen.mSensorOrientation != mDegree) {
            float differ = MyFloatMath.getCircleDegreeDiffer(
                    mScreen.mSensorOrientation, mDegree);
            // Here the differ can be positive and negative, related to whether CW or CCW.
            mDegreeIncrease = MyFloatMath.getAppropriateIncValue
                (differ, 10, 0.5F, 0.13F);
            float increase = mDegreeIncrease * scaleFactor;
            if (Math.abs(differ) <= Math.abs(increase)) {
                mDegree = mScreen.mSensorOrientation;
            } else {
                mDegree += increase;
            }
        } else {
            // Zero here tells states 2 and 3 that the rotation is done.
            mDegreeIncrease = 0;
        }
        return mDegree;
    }

    /**
     * Mainly for Gyro sensor to adjust the viewpoint position.
     * @param scaleFactor number of elapsed frames
     */
    private void increaseRotateDegree(float scaleFactor) {
        // The angles follow 1.5 times the gyro rotation. In the start state, or with rotate_mode
        // 0, they snap back to 0.
        if (mCurState != 0
                && ConfigLoader.getInstance().rotate_mode != 0) {
            if (mScreen.mRotateX * 1.5F != mAngleX) {
                float differ = MyFloatMath.getCircleDegreeDiffer(mScreen.mRotateX * 1.5F, mAngleX);
                float increase = MyFloatMath.getAppropriateIncValue(differ, 10, 1F, 0.13F)
                        * scaleFactor;
                if (Math.abs(differ) <= Math.abs(increase)) {
                    mAngleX = mScreen.mRotateX * 1.5F;
                } else {
                    mAngleX += increase;
                }
            }
            if (mScreen.mRotateY * 1.5F != mAngleY) {
                float differ = MyFloatMath.getCircleDegreeDiffer(mScreen.mRotateY * 1.5F, mAngleY);
                float increase = MyFloatMath.getAppropriateIncValue(differ, 10, 1F, 0.13F)
                        * scaleFactor;
                if (Math.abs(differ) <= Math.abs(increase)) {
                    mAngleY = mScreen.mRotateY * 1.5F;
                } else {
                    mAngleY += increase;
                }
            }
        } else {
            mAngleX = 0F;
            mAngleY = 0F;
        }
    }

    /**
     * Control the charging bubbles.
     */
    public void setContinueCreateChargingBubble(boolean value)
    {
        // test_force_charge keeps charging bubbles on whatever value is passed.
        if (ConfigLoader.getInstance().test_force_charge) {
            mIsCreateChargingBubble = true;
        } else {
            mIsCreateChargingBubble = value;
        }
    }

    /**
     * Control the bubbles created at the touched position.
     * @param value whether to keep creating touch bubbles
     */
    public void setContinueCreateTouchBubble(boolean value) {
        mIsCreateTouchBubble = value;
    }

    public void setContinueCreate2ndTouchBubble(boolean value) {
        mIsCreate2ndTouchBubble = value;
    }

    public void setTouchBubbleCreatePostion(int x, int y, int action) {
        mTouchBubbleX = x;
        mTouchBubbleY = y;
        // The position is taken for every action. The first down or move after touching stopped is
        // turned into DOWN. A pending DOWN is not overwritten until createTouchBubble consumes it.
        // Any other action ends creation.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (! mIsCreateTouchBubble) {
                // The 1st touch after clean run.
                mIsCreateTouchBubble = true;
                action = MotionEvent.ACTION_DOWN;
            }
            if (mTouchBubbleAction != MotionEvent.ACTION_DOWN)
                mTouchBubbleAction = action;
        } else {
            mIsCreateTouchBubble = false;
        }
    }

    public void set2ndTouchBubbleCreatePostion(int x, int y, int action) {
        // Unlike the first touch, the position updates only on down and move.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            m2ndTouchBubbleX = x;
            m2ndTouchBubbleY = y;
            if (! mIsCreate2ndTouchBubble) {
                // The 1st touch after clean run.
                mIsCreate2ndTouchBubble = true;
                action = MotionEvent.ACTION_DOWN;
            }
            if (m2ndTouchBubbleAction != MotionEvent.ACTION_DOWN)
                m2ndTouchBubbleAction = action;
        } else {
            mIsCreate2ndTouchBubble = false;
        }
    }

    private void checkCreateBubble() {
        // Runs on the first frame after each start state. The sensor is stopped and its last
        // reading applied. -1, meaning no reliable reading, is skipped.
        if (!mHadRefresh) {
            mHadRefresh = true;
            // The orientation sensor is only needed once after start.
            stopOrientationSensor();
            if ((mCurrentOrientation >= 0) && (mCurrentOrientation <= 360)) {
                refreshWaterScreen((int) mCurrentOrientation);
            }
        }

        if ((mCurrentTime >= mChargingBubbleTime)
                && mIsCreateChargingBubble) {
            createChargingBubble();
            // Charge bubble creation interval is 600 milliseconds.
            mChargingBubbleTime = mCurrentTime + 600;
        }

        // A run of 6 chances starts at most every 3 seconds. Each later frame uses one chance, so
        // a run makes about 3 sets.
        if ((mRandomBubbleRepeat <= 0)
                && (mCurrentTime >= mRandomBubbleTime)){
            // Start a run of 6 random bubble chances, the next run after 3 seconds.
            mRandomBubbleRepeat = 6;
            mRandomBubbleTime = mCurrentTime + 3000;
        } else if (mRandomBubbleRepeat > 0) {
            mRandomBubbleRepeat--;
            Random rnd = new Random();
            // Create a random bubble set with a chance of one half.
            if (rnd.nextBoolean()) {
                createRandomBubbleSet();
            }
        }

        // While either touch has a pending DOWN or is still making its first 6 bubbles, touch
        // bubbles are made every frame. Otherwise only an active first touch makes them, at most
        // every 50 ms. createTouchBubble serves both touches.
        if ((mTouchBubbleRepeat < 0)
                && (mTouchBubbleAction != MotionEvent.ACTION_DOWN)) {
            if ((m2ndTouchBubbleRepeat < 0)
                    && (m2ndTouchBubbleAction != MotionEvent.ACTION_DOWN)) {
                if (mIsCreateTouchBubble && (mCurrentTime >= mTouchBubbleTime)) {
                    // Touch bubble creation interval is 50 milliseconds.
                    mTouchBubbleTime = mCurrentTime + 50;
                    createTouchBubble();
                }
            } else {
                // 2nd touch still creating its first set of bubbles.
                mTouchBubbleTime = mCurrentTime;
                createTouchBubble();
            }
        } else {
            // 1st touch still creating its first set of bubbles.
            mTouchBubbleTime = mCurrentTime;
            createTouchBubble();
        }
    }

    private void createChargingBubble() {
        float yBottom = mContainRect.bottom;
        // Sets go at span, 2·span and 3·span: width 320 gives x 80, 160 and 240.
        int span = mContainRect.width() / 4, i;
        // Bubble at the first quarter, third quarter, and  the middle position.
        int count = 3;
        for (i = 1; i <= count; i++) {
            createChargingBubbleSet(i * span, yBottom);
        }
    }

    /**
     * Depth of a new bubble.
     * @param minus offset added to the base depth
     * @return the bubble depth
     */
    private float getRandomBubbleZ(float minus) {
        // All callers pass 5, so every bubble sits at -135. That is the same depth drawFrame
        // passes when drawing the bubble list.
        return -140F + minus;
    }

    private void createChargingBubbleSet(float xLeft, float yBottom) {
        // 6 bubbles for each set.
        for (int i = 0; i < 6; i++) {
            float[] pt = new float[2];
            pt[0] = xLeft;
            pt[1] = yBottom;
            float bubblePosZ = getRandomBubbleZ(5);
            // Maps the screen point to world coordinates at the bubble depth. Charging sets pass 0
            // rotation; touch and random sets pass the current scene rotation.
            pt = MyFloatMath.reverseTransform(pt,
                    bubblePosZ, 0F, 0F, mScreen.mWidth, mScreen.mHeight,
                    mAngle, 1F, 1000F, mLookAtX, mLookAtY, 0F);
            createBubble(pt[0], pt[1], bubblePosZ, 0, i);
        }
    }

    private void createTouchBubble() {
        float radians = MyFloatMath.toRadians(mEraseOrientation);
        if (mTouchBubbleAction == MotionEvent.ACTION_DOWN) {
            mTouchBubbleAction = MotionEvent.ACTION_MOVE;
            // A new touch first makes 6 bubbles with bitmapid 5 down to 0, one per call. After
            // that the bitmap cycles from 5 down to 0.
            mTouchBubbleRepeat = 6;
            mTouchBubbleBitmap = 6;
        }
        float[] pt = new float[2], shift;
        pt[0] = mTouchBubbleX;
        // Touch y grows downward, while this screen y grows upward.
        pt[1] = mScreen.mHeight - mTouchBubbleY;
        float bubblePosZ = getRandomBubbleZ(5);
        shift = MyFloatMath.reverseTransform(pt,
                bubblePosZ, 0F, 0F, mScreen.mWidth, mScreen.mHeight,
                mAngle, 1F, 1000F, mLookAtX, mLookAtY, radians);
        mTouchBubbleRepeat --;
        if (mTouchBubbleRepeat >= 0)
            createBubble(shift[0], shift[1], bubblePosZ, 2,
                    mTouchBubbleRepeat);
        else {
            mTouchBubbleBitmap --;
            createBubble(shift[0], shift[1], bubblePosZ, 2,
                    mTouchBubbleBitmap);
            if (mTouchBubbleBitmap <= 0) {
                mTouchBubbleBitmap = 6;
            }
        }

        // Create 2nd touched bubbles.
        if (m2ndTouchBubbleAction == MotionEvent.ACTION_DOWN) {
            m2ndTouchBubbleAction = MotionEvent.ACTION_MOVE;
            m2ndTouchBubbleRepeat = 6;
            m2ndTouchBubbleBitmap = 6;
        }
        pt[0] = m2ndTouchBubbleX;
        pt[1] = mScreen.mHeight - m2ndTouchBubbleY;
        shift = MyFloatMath.reverseTransform(pt,
            bubblePosZ, 0F, 0F, mScreen.mWidth, mScreen.mHeight,
            mAngle, 1F, 1000F, mLookAtX, mLookAtY, radians);
        // Same for single touch.
        m2ndTouchBubbleRepeat --;
        if (m2ndTouchBubbleRepeat >= 0)
            createBubble(shift[0], shift[1], bubblePosZ, 2,
                    m2ndTouchBubbleRepeat);
        else {
            // Past its first 6 bubbles, the 2nd touch keeps making bubbles only while it is still
            // held.
            if (mIsCreate2ndTouchBubble) {
                m2ndTouchBubbleBitmap --;
                createBubble(shift[0], shift[1], bubblePosZ, 2,
                        m2ndTouchBubbleBitmap);
                if (m2ndTouchBubbleBitmap <= 0) {
                    m2ndTouchBubbleBitmap = 6;
                }
            }
        }
    }

    private void createRandomBubbleSet() {
        float radians = MyFloatMath.toRadians(mEraseOrientation);
        // Randomly choose a position within the visible screen.
        float[] pt = new float[2];
        pt[0] = (float) Math.random() * mScreen.mWidth;
        // Math.random is in [0, 1), so y stays below mWaterHeightScale times the bottom item
        // height.
        pt[1] = mWaterHeightScale * mGLWaterBodyItemBottom.mHeight * (float) Math.random();
        float bubblePosZ = getRandomBubbleZ(5);
        pt = MyFloatMath.reverseTransform(pt,
                bubblePosZ, 0F, 0F, mScreen.mWidth, mScreen.mHeight,
                mAngle, 1F, 1000F, mLookAtX, mLookAtY, radians);
        // One bubble per entry of Bubble.BUBBLEIDS, all at the same point.
        for (int i = 0; i < Bubble.BUBBLEIDS.length; i++) {
            createBubble(pt[0], pt[1], bubblePosZ, 1, i);
        }
    }

    private final void createBubble(float x, float y, float z,
            int type, int bitmapid) {
        float friction = (float) Math.random();
        int glen = Bubble.BUBBLEIDS.length;
        // Takes the parity of the 1/(4·glen)-wide slice that friction falls in, so left and right
        // shifts come out about evenly.
        int bubbleType = (int) (glen * 4 * friction) % 2;
        // The shift set below shrinks as bitmapid grows. With glen − bitmapid = 4 and friction 0.5
        // it is +1.35 or −1.05.
        Bubble bubble = Bubble.obtain(friction, x, y, z, type, bitmapid);
        // Initial horizontal shift direction and size.
        bubble.shift = bubbleType < 1 ?
                    0.3F * (glen - bitmapid + friction) :
                        -0.3F * (glen - bitmapid - friction);
        // Wall-clock time, compared with System.currentTimeMillis in calculateAllBubblePositions.
        // Both must use the same clock.
        bubble.obtainTime = System.currentTimeMillis();
        // Top border at which the bubble is recycled.
        if (type == 0) {
            // friction is in [0, 1), so a charging bubble's top lies between -90 and -135.
            bubble.topY = -90F * (1F + friction / 2);
        } else {
            bubble.topY = -90F;
        }
        // Just fit water surface for reflection.
        if (mCurrentDayNightState != 0
                && bubble.topY > GLReflectionItems.BOTTOM) {
            // Outside the day state the top border is never above GLReflectionItems.BOTTOM, so
            // bubbles end at the reflected surface.
            bubble.topY = GLReflectionItems.BOTTOM;
        }

        // Show 2 - 3 seconds, in milliseconds.
        bubble.showtime = (friction / 2 + 1) * 2000;
        mBubbleList.add(bubble);
    }

    private void calculateAllBubblePositions(float interval) {
        Iterator<Bubble> iterator = mBubbleList.iterator();
        long now = System.currentTimeMillis();
        while (iterator.hasNext()) {
            Bubble bubble = iterator.next();
            calculateBubblePostion(bubble, interval);
            // In the last second of showtime a day bubble fades as (showtime − duration) / 1000,
            // so 2500 and 2000 give 0.5.
            float duration = now - bubble.obtainTime;
            // The top border is given for depth -250. This moves it to the bubble's own depth.
            float shortestTop = getYPosition(bubble.topY, bubble.z, -250F);
            // Recycle at start state, when passing the top border, or when a
            // non-charging bubble has been shown long enough.
            if ((bubble.y + bubble.tY >= shortestTop)
                    || mCurState == 0
                    || (duration > bubble.showtime
                        && bubble.type != 0)) {
                // Charging bubbles (type 0) have no time limit. They leave only at the top border
                // or on a restart.
                bubble.recycle();
                iterator.remove();
            } else if (duration > bubble.showtime - 1000
                    && bubble.type != 0
                    && mCurrentDayNightState == 0) {
                // Fade out non-charging bubbles in their last second during day.
                bubble.fadeOutValue = (bubble.showtime - duration) / 1000;
            } else if (bubble.type != 0
                    && mCurrentDayNightState == 0) {
                // During the day, before the last second, non-charging bubbles stay fully visible.
                bubble.fadeOutValue = 1;
            } else {
                // Fade out when getting close to the top border.
                float shift = shortestTop - (bubble.y + bubble.tY);
                // Within 35 units of the top the bubble fades linearly: 7 units left gives 0.2.
                if (shift < 35F) {
                    bubble.fadeOutValue = shift / 35F;
                } else {
                    bubble.fadeOutValue = 1F;
                }
            }
        }
    }

    private static void calculateBubblePostion(Bubble bubble, float interval) {
        // Limit of the bubble's horizontal motion.
        float max = (bubble.id + 1) * 6;
        // The swing limit grows with id: id 0 gives ±6 and id 2 gives ±18. The shift reverses only
        // after offset passes the limit, so it can exceed it by one step.
        switch (bubble.type) {
            case 0:
                // Calculate current vertical offset.
                bubble.speed += bubble.vertAccelaration * 0.01F;
                float v_offset = bubble.speed * interval;
                // Calculate current horizonal offset, shift from -xMax to xMax.
                if ((bubble.offset > max) || (bubble.offset < -max)) {
                    bubble.shift = - bubble.shift;
                }
                bubble.offset += bubble.shift;
                float x = bubble.offset;
                float y = bubble.tY + v_offset;
                bubble.setTranslate(x, y);
                break;
            case 1:
            case 2:
                // Calculate current vertical offset.
                bubble.speed += bubble.vertAccelaration * 0.01F;
                float V_offset = bubble.speed * interval;
                // Calculate current horizonal offset, shift from -xMax to xMax.
                if ((bubble.offset > max) || (bubble.offset < -max)) {
                    bubble.shift = -bubble.shift;
                }
                bubble.offset += bubble.shift;
                // Types 1 and 2 swing mirrored to type 0.
                float X = -bubble.offset;
                float Y = bubble.tY + V_offset;
                bubble.setTranslate(X, Y);
                break;
            default:
                break;
        }
    }

    public void doDestroy() {
        stopOrientationSensor();
    }

    private void refreshWaterScreen(int orientation) {
        mScreen.onSensorOrientationChanged(orientation);
    }

    class DeviceEnvironment {
        int mHeight = 480, mWidth = 320, mStatusbarHeight = 25, mBatteryLife = 100,
                mScreenRotation = 0, mSensorOrientation = 0;
        float mRotateX = 0, mRotateY = 0;

        final void onBatteryChanged(int percentage) {
            // A configured test level overrides the real battery level.
            if (ConfigLoader.getInstance().test_default_battery >= 0) {
                mBatteryLife = ConfigLoader.getInstance().test_default_battery;
            } else {
                mBatteryLife = MyFloatMath.bound(percentage, 5, 96);
            }
        }

        final void onScreenRotationChanged(int degree) {
            mScreenRotation = degree;
            // A screen rotation restarts the scene, so the water rises again from scale 1.
            changeState(0);
        }

        final void onSensorOrientationChanged(int degree) {
            float differ;
            // -1 means the accelerometer had no reliable reading. In that case, or with
            // rotate_mode 1, the scene follows the screen rotation.
            if ((degree == -1) || ConfigLoader.getInstance().rotate_mode == 1) {
                mSensorOrientation = mScreenRotation;
            } else {
                // Handle with circular surface rotation.
                differ = MyFloatMath.getCircleDegreeDiffer(degree, mSensorOrientation);
                // In the start state sensor changes are ignored. When tranquil or settling, turns
                // of 2° or less are ignored as jitter.
                if (mCurState == 0) {
                    return;
                } else if ((mCurState == 1)
                        || (mCurState == 4)) {
                    if (Math.abs(differ) > 2F) {
                        mSensorOrientation = degree;
                    } else {
                        return;
                    }
                } else {
                    mSensorOrientation = degree;
                }
            }

            // Also remember to change state to rotating.
            differ = MyFloatMath.getCircleDegreeDiffer(degree, mDegree);
            // The sign of the difference to the current mDegree picks rotating state 2 or 3. No
            // difference leaves the state as it is.
            if (GLWaterDraw.this.mCurState != 0) {
                if (differ > 0) {
                    changeState(2);
                } else if (differ < 0) {
                    changeState(3);
                }
            }
        }

        final void onSensorGyroscopeChanged(float[] values) {
            if (mCurState != 0
                    && ConfigLoader.getInstance().rotate_mode != 0) {
                // Gyroscope rates are turned to degrees and added per event, rounded to whole
                // degrees, with the axes swapped to match the screen rotation.
                float dx = MyFloatMath.toDegrees(values[0]);
                float dy = MyFloatMath.toDegrees(values[1]);
                switch (mScreenRotation) {
                    case 0:
                        mRotateX -= Math.round(dx);
                        mRotateY += Math.round(dy);
                        break;
                    case 90:
                        mRotateX -= Math.round(dy);
                        mRotateY -= Math.round(dx);
                        break;
                    case 180:
                        mRotateX += Math.round(dx);
                        mRotateY -= Math.round(dy);
                        break;
                    case 270:
                        mRotateX += Math.round(dy);
                        mRotateY += Math.round(dx);
                        break;
                    default:
                        break;
                }
                // Keeps the accumulated rotation within ±60 in both axes.
                mRotateX = MyFloatMath.bound(mRotateX, -60F, 60F);
                mRotateY = MyFloatMath.bound(mRotateY, -60F, 60F);
            } else {
                mRotateX = 0F;
                mRotateY = 0F;
            }
        }

        final void onSurfaceChanged(int width, int height,
                int degree, int statusbar_height) {
            mHeight = height;
            mWidth = width;
            mScreenRotation = degree;
            mStatusbarHeight = statusbar_height;
        }

        final void onSurfaceCreated(int degree) {
            mScreenRotation = degree;
            // All three are set alike, so no rotation animation runs on creation.
            mSensorOrientation = degree;
            mDegree = degree;
        }

        final float eraseScreenOrientation(float degree) {
            // With screen rotation 0, angles above 180 become negative, so 270 gives -90 and the
            // scene turns the short way.
            if (mScreenRotation == 0
                    && degree <= 360 && degree > 180) {
                degree = degree - 360;
            }
            return degree - mScreenRotation;
        }

        /**
         * Calculate current water level height scale against battery percentage.
         */
        void calculateWaterHeightScale(float waterful, float eraseOrientation) {
            float theta = Math.abs(MyFloatMath.toRadians(eraseOrientation));
            float cosOfTheta = FloatMath.cos(theta);
            float sinOfTheta = FloatMath.sin(theta);
            float maxXLong = (mFullWaterHeight / 2 - 25F) * cosOfTheta;
            float maxYLong = (mFullWaterWidth / 2 - 25F) * sinOfTheta;
            float maxWaterful = FloatMath.sqrt(maxXLong * maxXLong + maxYLong * maxYLong);
            float height = waterful / 2 + maxWaterful - mGLWaterBodyItemTop.mHeight;
            // This is the battery share of the full height. Battery 50, height 600 and a bottom
            // item height of 32 give a scale of 9.375.
            mWaterHeightScale = mBatteryLife * height /
                (100F * mGLWaterBodyItemBottom.mHeight);
            // 0.01 per percent, so 50% gives 0.5.
            mWaterRefScale = mBatteryLife * 0.01F;
        }
    }

///////////////////////////////////////////////////////////////////////////////
//                                                                           //
//                SensorEventListener Controller Methods                     //
//                                                                           //
///////////////////////////////////////////////////////////////////////////////

    /**
     * Registers the orientation sensor while in the start state.
     */
    private void startOrientationSensor() {
        // Registers only when nothing is registered and rotate_mode is not 1, so the per-frame
        // calls register once.
        if (mSensorManager == null
                && ConfigLoader.getInstance().rotate_mode != 1) {
            Log.d("MyWater", "startOrientationSensor");
            mSensorManager = (SensorManager) mContext
                    .getSystemService(Context.SENSOR_SERVICE);
            mAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(mSensorListener, mAccSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Called after the first orientation refresh or on destroy.
     */
    private void stopOrientationSensor() {
        if (mSensorManager != null) {
            Log.d("MyWater", "stopOrientationSensor");
            // Clearing the manager lets the next start state register again.
            mSensorManager.unregisterListener(mSensorListener);
            mAccSensor = null;
            mSensorManager = null;
        }
    }
}
