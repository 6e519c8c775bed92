/*
 * Drives the whole wallpaper through IcebergLauncher: each test writes the rotate_mode and
 * daynight_mode preferences, starts the service and engine, centres the scroll offset at 0.5, runs
 * frames and checks what RecordingGL recorded, i.e. draws by texture, position, colour and
 * blending, and the last glMultMatrixf as the look-at matrix. Battery, sensors, location and
 * screen rotation are fed through the sticky battery broadcast, Robolectric shadows and the
 * rotation watcher's remote callback. GLWaterDraw.mLookAtY is read as the water level, lower
 * values meaning higher water.
 */
package com.dorlera.livewallpaper.Iceberg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.IRotationWatcher;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * What the wallpaper does, through its service, engine and renderer with the GL stand-in.
 * Texture names follow the order of loading: the day scene's sky, mix, mix2, water surface and
 * bubble are 1 to 5, and the whale that the loader brings is 6.
 */
@RunWith(RobolectricTestRunner.class)
public class IcebergPaperServiceTest {
    /**
     * Textures 3 and 4, mix2 and the water surface, are used by number.
     */
    private static final int SKY = 1, MIX = 2, BUBBLE = 5, WHALE = 6;
    private final Context mContext = RuntimeEnvironment.getApplication();
    private IcebergLauncher mWallpaper;

    @After
    public void stop() throws InterruptedException {
        mWallpaper.stop();
    }

    private void start(String rotateMode, String dayNightMode) throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString("rotate_mode", rotateMode).putString("daynight_mode", dayNightMode).commit();
        mWallpaper = IcebergLauncher.start();
        // The offset of 0.5 puts the view point in the middle, where lookAt()[12] is 0.
        mWallpaper.engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
    }

    private void settle() throws InterruptedException {
        // getIsDelayFPS turns true once the water has finished rising; one more frame is then
        // drawn with the settled scene.
        mWallpaper.framesUntil(() -> mWallpaper.engine.mDraw.getIsDelayFPS());
        mWallpaper.frame();
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            mWallpaper.frame();
        }
    }

    private List<RecordingGL.Draw> drawn(int texture) {
        return mWallpaper.gl.draws.stream().filter(d -> d.texture == texture)
                .collect(Collectors.toList());
    }

    /** The look-at matrix of the last frame. */
    private float[] lookAt() {
        // The matrix is column-major, so entry 12 is its x translation and entry 0 the cosine of
        // the turn.
        return (float[]) mWallpaper.gl.last("glMultMatrixf")[0];
    }

    private void setSettings(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(key, value).commit();
        // Hiding and showing the engine makes it reread the settings and restart its listeners.
        mWallpaper.engine.onVisibilityChanged(false);
        mWallpaper.engine.onVisibilityChanged(true);
    }

    @Test
    public void startsRisesSettlesAndTheWhaleSwims() throws InterruptedException {
        start("1", "0");
        mWallpaper.frame();
        // One frame after start the sky, mix, mix2 and water textures are all drawn.
        assertTrue(mWallpaper.gl.quadsByTexture().keySet().containsAll(List.of(SKY, MIX, 3, 4)));
        float lookAtY = GLWaterDraw.mLookAtY;
        mWallpaper.frame();
        assertTrue("the water rises", GLWaterDraw.mLookAtY < lookAtY);
        assertFalse(mWallpaper.engine.mDraw.getIsDelayFPS());

        settle();
        lookAtY = GLWaterDraw.mLookAtY;
        mWallpaper.framesUntil(() -> !drawn(WHALE).isEmpty());
        float whaleX = drawn(WHALE).get(0).x;
        frames(3);
        // The whale has moved by more than 0.1 in three frames, while the settled water level
        // stays put.
        assertNotEquals(whaleX, drawn(WHALE).get(0).x, 0.1f);
        assertEquals(lookAtY, GLWaterDraw.mLookAtY, 0.001f);
    }

    @Test
    public void scrollMovesTheViewPoint() throws InterruptedException {
        start("1", "0");
        mWallpaper.engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
        mWallpaper.frame();
        float left = lookAt()[12];
        mWallpaper.engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
        mWallpaper.frame();
        float right = lookAt()[12];
        mWallpaper.engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
        mWallpaper.frame();
        // Offset 0 moves the view point to negative x, offset 1 to positive x, and 0.5 brings it
        // back to 0.
        assertTrue(left < 0 && right > 0);
        assertEquals(0f, lookAt()[12], 0.001f);
    }

    /**
     * Pointer i has id i and sits at xy[2i], xy[2i + 1].
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void fingersMakeBubblesAtTheirPoints() throws InterruptedException {
        start("1", "0");
        settle();
        assertTrue(drawn(BUBBLE).isEmpty());

        mWallpaper.engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 40, 600));
        frames(8);
        int held = drawn(BUBBLE).size();
        assertTrue(held >= 8);
        // A finger at x 40, on the left of the screen, gives bubbles at negative x only.
        assertTrue(drawn(BUBBLE).stream().allMatch(d -> d.x < 0));

        // The index shift puts 1 in the action's pointer index, so the engine gives pointer 1 DOWN
        // and pointer 0 MOVE.
        mWallpaper.engine.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 600, 440, 600));
        frames(7);
        assertTrue("the second finger makes its own",
                drawn(BUBBLE).stream().anyMatch(d -> d.x > 0));

        mWallpaper.engine.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 600, 440, 600));
        mWallpaper.engine.onTouchEvent(touch(MotionEvent.ACTION_UP, 40, 600));
        mWallpaper.frame();
        int lifted = drawn(BUBBLE).size();
        for (int i = 0; i < 5; i++) {
            mWallpaper.frame();
            assertTrue("no new bubbles once lifted", drawn(BUBBLE).size() <= lifted);
        }
    }

    private void battery(int level, int plugged) {
        // With a scale of 200, level 200 is 100% and level 40 is 40 * 100 / 200 = 20%.
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    @Test
    public void waterFollowsTheBatteryAndChargingMakesBubbles() throws InterruptedException {
        battery(200, 0);
        start("1", "0");
        settle();
        float full = GLWaterDraw.mLookAtY;
        battery(40, 0);
        frames(2);
        assertTrue("the water is lower at 20%", GLWaterDraw.mLookAtY > full + 100);
        assertTrue(drawn(BUBBLE).isEmpty());

        battery(40, BatteryManager.BATTERY_PLUGGED_AC);
        frames(2);
        // Two frames after plugging in, 18 bubbles are drawn.
        assertEquals("three sets of six rise", 18, drawn(BUBBLE).size());
        battery(40, 0);
        int unplugged = drawn(BUBBLE).size();
        for (int i = 0; i < 15; i++) {
            mWallpaper.frame();
            assertTrue(drawn(BUBBLE).size() <= unplugged);
        }
    }

    /** cos of the angle the scene is turned by: the look-at matrix's first entry. */
    private float sceneCos() {
        return lookAt()[0];
    }

    private void rotateScreen(int rotation) throws Exception {
        // The watcher's remote callback is reached by reflection and called as the window manager
        // would call it; the engine gets rotation * 90 degrees.
        Field remote = Utils.System.RotationWatcher.class.getDeclaredField("mRemoteWatcher");
        remote.setAccessible(true);
        ((IRotationWatcher) remote.get(Utils.System.RotationWatcher.getInstance()))
                .onRotationChanged(rotation);
    }

    @Test
    public void withRotateModeTwoTheSceneTurnsWithTheDevice() throws Exception {
        start("2", "0");
        settle();
        turnDevice();
        mWallpaper.frame();
        float turning = sceneCos();
        // In mode 2 the scene starts turning after the device turns, and after 40 more frames the
        // cosine is 0, a full 90 degrees.
        assertTrue(turning < 1f && turning > 0.01f);
        frames(40);
        assertEquals(0f, sceneCos(), 0.001f);
    }

    @Test
    public void withRotateModeOneTheSceneFollowsTheScreenRotation() throws Exception {
        start("1", "0");
        settle();
        turnDevice();
        frames(5);
        // In mode 1 the sensor turn is ignored; a screen rotation restarts the scene, which
        // settles unturned.
        assertEquals(1f, sceneCos(), 0.001f);

        rotateScreen(1);
        mWallpaper.frame();
        assertFalse("the scene restarts", mWallpaper.engine.mDraw.getIsDelayFPS());
        settle();
        assertEquals(1f, sceneCos(), 0.001f);
    }

    /** A reading of the device's sensor of that type, to the listeners registered for it. */
    private void sense(int type, long timestamp, float... values) {
        SensorManager sensors = (SensorManager) mWallpaper.service.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(timestamp).build(), sensor);
    }

    private void gyroscope(long timestamp, float x, float y) {
        sense(Sensor.TYPE_GYROSCOPE, timestamp, x, y, 0f);
    }

    /** Gravity along the device's x axis: held turned by 90 degrees. */
    private void turnDevice() {
        // Gravity along x alone stands for a device held on its side.
        sense(Sensor.TYPE_ACCELEROMETER, 0, -9.8f, 0f, 0f);
    }

    @Test
    public void theGyroscopeMovesTheViewPointOnlyInRotateModeTwo() throws InterruptedException {
        // Mode 0 ignores the gyroscope: a reading of 0.5 rad/s half a second after the first
        // leaves the view point at 0.
        start("0", "0");
        settle();
        gyroscope(1_000_000_000L, 0f, 0f);
        gyroscope(1_500_000_000L, 0.5f, 0.5f);
        frames(20);
        assertEquals(0f, lookAt()[12], 0.001f);

        // A minute passes while the listener is off; the first reading after it only restarts
        // the clock.
        setSettings("rotate_mode", "2");
        // Half a second later the same rate moves the view point by more than 10.
        gyroscope(60_000_000_000L, 0.5f, 0.5f);
        frames(20);
        assertEquals(0f, lookAt()[12], 0.001f);
        gyroscope(60_500_000_000L, 0.5f, 0.5f);
        frames(20);
        assertTrue(Math.abs(lookAt()[12]) > 10f);
    }

    private boolean starsDrawn(int mixTexture) {
        // Clouds and islands take 12 quads of the mix texture; the stars take the rest.
        return drawn(mixTexture).stream().mapToInt(d -> d.quads).sum() > 12;
    }

    /** The red of the colour that the sprite at that point was drawn with in the last frame. */
    private float redAt(float x, float y) {
        // Points where nothing was drawn count as full red (1).
        return mWallpaper.gl.draws.stream().filter(d -> d.x == x && d.y == y)
                .map(d -> d.red).findFirst().orElse(1f);
    }

    @Test
    public void dayNightModeCrossfadesBetweenDayAndNight() throws InterruptedException {
        start("1", "0");
        settle();
        assertFalse(starsDrawn(MIX));

        setSettings("daynight_mode", "2");
        // The night set follows as 7 (sky) to 13; the crossfade draws both skies, blended.
        mWallpaper.framesUntil(() -> drawn(7).size() == 1);
        assertEquals(1, drawn(SKY).size());
        assertTrue(drawn(SKY).get(0).blend && drawn(7).get(0).blend);
        long fade = SystemClock.elapsedRealtime();
        mWallpaper.framesUntil(() -> drawn(SKY).isEmpty());
        // The fade takes at least 2000 ms of elapsed time, after which the night state holds and
        // the night mix (8) draws stars.
        assertTrue(SystemClock.elapsedRealtime() - fade >= 2000);
        assertEquals(1, mWallpaper.engine.mDraw.mCurrentDayNightState);
        assertTrue(starsDrawn(8));

        setSettings("daynight_mode", "1");
        // The first twinkle of star 6 fades out with the first copy of star 1.
        mWallpaper.framesUntil(() -> redAt(660, 884) < 0.5f);
        assertEquals(redAt(660, 884), redAt(621, 908), 0.001f);
        mWallpaper.framesUntil(() -> drawn(7).isEmpty());
        // The new day set starts at 14, so its mix is 15, which draws no stars.
        assertEquals(1, drawn(14).size());
        assertEquals(0, mWallpaper.engine.mDraw.mCurrentDayNightState);
        assertFalse(starsDrawn(15));
    }

    private void locate(double latitude, double hoursFromNoon) {
        // Sets the longitude where local solar time is noon plus hoursFromNoon: e.g. at 03:00 UTC
        // with 12 hours, (12 + 12 - 3) * 15 = 315, which becomes (315 + 540) % 360 - 180 = -45,
        // where local time is 03:00 - 3 h = midnight.
        double utcHours = System.currentTimeMillis() % 86_400_000L / 3_600_000.0;
        double longitude = (12 + hoursFromNoon - utcHours) * 15;
        longitude = (longitude + 540) % 360 - 180;
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    @Test
    public void followingTheSunShowsNightWhereItIsDownAndDayWhereItIsUp() throws InterruptedException {
        // Latitude 0 at local midnight starts the engine in night.
        locate(0, 12);
        start("1", "0");
        settle();
        assertEquals(1, mWallpaper.engine.mDraw.mCurrentDayNightState);
        assertTrue(starsDrawn(MIX));

        locate(0, 0);
        // Hiding and showing runs the day/night check at once, which finds local noon and switches
        // to day.
        mWallpaper.engine.onVisibilityChanged(false);
        mWallpaper.engine.onVisibilityChanged(true);
        mWallpaper.framesUntil(() -> mWallpaper.engine.mDraw.mCurrentDayNightState == 0);
        assertFalse(starsDrawn(9));
    }
}
