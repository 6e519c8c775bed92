/*
 * Launcher: does Android's part and no more. Under Robolectric it starts IcebergPaperService on a
 * device with an accelerometer and a gyroscope, creates its engine, gives it a 480x800 surface,
 * makes it visible and renders frames with the GL stand-in (RecordingGL), advancing the device's
 * clock 16 ms before each, and prints for each frame how many quads were drawn with which texture.
 * Run it with: mvn test -Dtest=IcebergLauncher
 * The tests start the wallpaper through its start() and frame().
 */
package com.dorlera.livewallpaper.Iceberg;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class IcebergLauncher {
    public final RecordingGL gl = new RecordingGL();
    public IcebergPaperService service;
    public IcebergPaperService.IcebergEngine engine;

    /** Starts the service and its engine, on a 480x800 surface, visible. */
    public static IcebergLauncher start() {
        IcebergLauncher launcher = new IcebergLauncher();
        launcher.service = Robolectric.setupService(IcebergPaperService.class);
        // The device's accelerometer and gyroscope.
        SensorManager sensors = (SensorManager) launcher.service.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        launcher.engine = (IcebergPaperService.IcebergEngine) launcher.service.onCreateEngine();
        launcher.engine.onCreate(launcher.engine.getSurfaceHolder());
        launcher.engine.mRenderer.onSurfaceCreated(launcher.gl.gl, null);
        launcher.engine.mRenderer.onSurfaceChanged(launcher.gl.gl, 480, 800);
        launcher.engine.onVisibilityChanged(true);
        return launcher;
    }

    /** Lets the main thread handle what has arrived, then draws one frame 16 ms after the last. */
    public void frame() {
        shadowOf(Looper.getMainLooper()).idle();
        SystemClock.sleep(16);
        gl.clear();
        engine.mRenderer.onDrawFrame(gl.gl);
    }

    /** Draws frames until the condition holds; past 10 s of real time it throws. */
    public void framesUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new IllegalStateException("timed out");
            }
            Thread.sleep(1);
            frame();
        }
    }

    /**
     * Draws until the bitmap loader has served its queue, so that none of its replies is lost with
     * the test's main looper, then hides and destroys the engine, as Android does.
     */
    public void stop() throws InterruptedException {
        framesUntil(() -> !AsyncBitmapLoader.getInstance(service).isLoading());
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }

    @Test
    public void launch() throws InterruptedException {
        IcebergLauncher launcher = start();
        long end = SystemClock.elapsedRealtime() + 8000;
        for (int frame = 1; SystemClock.elapsedRealtime() < end; frame++) {
            launcher.frame();
            System.out.println("frame " + frame + ": quads by texture " + launcher.gl.quadsByTexture());
        }
        launcher.stop();
    }
}
