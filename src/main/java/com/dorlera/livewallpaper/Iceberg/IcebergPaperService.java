/*
 * Runs the live wallpaper: the service loads config and settings once, and each engine owns a
 * GLWaterDraw scene drawn by a GLSurfaceView renderer, fed with touches, scroll offsets, battery
 * broadcasts, sensor readings, screen rotations and the day/night state. Bitmaps are requested
 * from the shared AsyncBitmapLoader with the engine's main-looper Handler as reply target; replies
 * are queued in mReplies on the main thread and turned into textures at the start of each frame on
 * the GL thread, and each reply is followed by one processNext call on the loader. Becoming
 * visible switches the listeners, battery receiver, minute-by-minute day/night check and GL thread
 * on; hiding switches them off in the same order, and onDestroy cancels this engine's requests and
 * drains its queued replies.
 */
package com.dorlera.livewallpaper.Iceberg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The live wallpaper service that Android starts. Its engine draws GLWaterDraw through a
 * GLSurfaceView into the wallpaper's surface and hands it the touches, scroll offsets, battery,
 * sensors and day/night state.
 */
public class IcebergPaperService extends WallpaperService {
    /**
     * Message codes for loader requests; the what of each reply tells uploadReplies whether it
     * carries the whale texture or one slot of the day/night set.
     */
    private static final int MSG_WHALE = 1;
    private static final int MSG_DAYNIGHT = 2;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the system asks for an engine, so every engine reads loaded values such as
        // daynight_mode and fix_sec_per_frame.
        ConfigLoader.getInstance().loadConfig(this);
        ConfigLoader.getInstance().loadSettings(this);
    }

    @Override
    public Engine onCreateEngine() {
        return new IcebergEngine();
    }

    /**
     * As an ILocalRotationWatcher the engine gets onRotationChanged calls for as long as it is
     * enabled in onVisibilityChanged.
     */
    class IcebergEngine extends Engine implements Utils.System.RotationWatcher.ILocalRotationWatcher {
        final GLWaterDraw mDraw = new GLWaterDraw(IcebergPaperService.this);
        final Renderer mRenderer = new Renderer();
        private WallpaperGLSurfaceView mGLView;
        /**
         * The loader is one instance shared across engines; requests are tagged with this engine's
         * handler, so removeRequest with mHandler touches only this engine's requests.
         */
        private final AsyncBitmapLoader mLoader = AsyncBitmapLoader.getInstance(getApplicationContext());
        private final TwilightCalculator mTwilight = new TwilightCalculator();
        // Day (0) or night (1): the state shown, or the one whose textures are on their way.
        private int mDayNight = 0;
        // Loader replies wait here for the GL thread.
        private final List<Message> mReplies = new ArrayList<Message>();
        /**
         * One slot per texture of the day/night set; mNextCount counts the filled slots and, when
         * it reaches 7, the whole set is handed to the scene at once.
         */
        private final int[] mNextTextures = new int[7];
        private int mNextCount = 0;
        private boolean mDestroyed = false;

        /**
         * After onDestroy a reply is not queued, but processNext is still called so the loader
         * moves on to its next request; otherwise a copy is queued, because the looper reuses the
         * original message once handleMessage returns.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                if (mDestroyed) {
                    mLoader.processNext();
                } else {
                    synchronized (mReplies) {
                        mReplies.add(Message.obtain(msg));
                    }
                }
                return true;
            }
        });

        /**
         * Checks at once and then re-posts itself every 60 seconds; removeCallbacks on hiding ends
         * the chain.
         */
        private final Runnable mDayNightCheck = new Runnable() {
            public void run() {
                checkDayNight();
                mHandler.postDelayed(this, 60 * 1000);
            }
        };

        private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Level is turned into a percentage, e.g. level 40 of scale 200 gives 40 * 100 /
                // 200 = 20; any non-zero plugged value counts as charging.
                mDraw.mScreen.onBatteryChanged(level * 100 / scale);
                mDraw.setContinueCreateChargingBubble(
                        intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
            }
        };

        private final MyGSensorListener mSensorListener = new MyGSensorListener(IcebergPaperService.this) {
            @Override
            public void onOrientationChangedWithFilter(int orientation) {
                mDraw.mScreen.onSensorOrientationChanged(orientation);
            }

            @Override
            public void onGyroscopeChanged(float[] rads) {
                mDraw.mScreen.onSensorGyroscopeChanged(rads);
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
            int state = getDayNightState();
            // An unknown state (-1, following the sun with no location) starts the engine in day.
            mDayNight = state < 0 ? 0 : state;
            mGLView = new WallpaperGLSurfaceView(IcebergPaperService.this);
            // The renderer's onSurfaceCreated reads mDayNight, so the state has to be set before
            // this.
            mGLView.setRenderer(mRenderer);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                // Settings are reread each time the wallpaper is shown, so changes made while it
                // was hidden take effect here.
                ConfigLoader.getInstance().loadSettings(IcebergPaperService.this);
                mSensorListener.enable();
                Utils.System.RotationWatcher.getInstance().enable(this);
                registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                mDayNightCheck.run();
                mGLView.onResume();
            } else {
                mSensorListener.disable();
                Utils.System.RotationWatcher.getInstance().disable(this);
                // Registration happens only on becoming visible, so this relies on visible and
                // hidden calls alternating.
                unregisterReceiver(mBatteryReceiver);
                mHandler.removeCallbacks(mDayNightCheck);
                mGLView.onPause();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Android hides the engine before it destroys it, so sensors and receiver are off.
            // The loader is let go of what it still holds for this engine.
            mDestroyed = true;
            // Replies already queued get one processNext each, the same call uploadReplies would
            // have made for them.
            mLoader.removeRequest(mHandler, MSG_WHALE);
            mLoader.removeRequest(mHandler, MSG_DAYNIGHT);
            synchronized (mReplies) {
                for (int i = 0; i < mReplies.size(); i++) {
                    mLoader.processNext();
                }
                mReplies.clear();
            }
            mDraw.doDestroy();
            mGLView.onDestroy();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Pointer-down and pointer-up become plain down and up, so GLWaterDraw only sees down,
            // up and move. Example: a second finger landing gives ACTION_POINTER_DOWN with index
            // 1, so pointer 0 gets MOVE and pointer 1 gets DOWN. Only the first two pointers make
            // bubbles.
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                action = MotionEvent.ACTION_DOWN;
            } else if (action == MotionEvent.ACTION_POINTER_UP) {
                action = MotionEvent.ACTION_UP;
            }
            // The pointer that went down or up gets that action; the others are moving.
            int index = event.getActionIndex();
            mDraw.setTouchBubbleCreatePostion((int) event.getX(0), (int) event.getY(0),
                    index == 0 ? action : MotionEvent.ACTION_MOVE);
            if (event.getPointerCount() > 1) {
                mDraw.set2ndTouchBubbleCreatePostion((int) event.getX(1), (int) event.getY(1),
                        index == 1 ? action : MotionEvent.ACTION_MOVE);
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            mDraw.onOffsetChanged(xOffset, yOffset, xPixelOffset, yPixelOffset);
        }

        public void onRotationChanged(int rotation) {
            // The rotation index is turned into degrees, e.g. 1 gives 90.
            mDraw.mScreen.onScreenRotationChanged(rotation * 90);
        }

        /**
         * Day (0) or night (1) as daynight_mode says; -1 when it follows the sun and no location
         * is known.
         */
        private int getDayNightState() {
            // Mode 0 follows the sun; modes 1 and 2 give day (0) and night (1) directly.
            int mode = ConfigLoader.getInstance().daynight_mode;
            if (mode != 0) {
                return mode - 1;
            }
            Location location;
            // Without location permission the call throws; that is treated the same as having no
            // location.
            try {
                location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (SecurityException noPermission) {
                location = null;
            }
            if (location == null) {
                return -1;
            }
            // Computes the twilight for the current time at that location; its mState is returned
            // as the state.
            mTwilight.calculateTwilight(System.currentTimeMillis(), location.getLatitude(),
                    location.getLongitude());
            return mTwilight.mState;
        }

        private void checkDayNight() {
            int state = getDayNightState();
            // Only a known state that differs from mDayNight starts a reload; mDayNight is updated
            // at once so the next minute's check does not request the same set again.
            if (state >= 0 && state != mDayNight) {
                mDayNight = state;
                // Requests for a set that was asked for earlier are dropped and the count starts
                // again, so the slots are filled only from the new state's textures.
                mLoader.removeRequest(mHandler, MSG_DAYNIGHT);
                mNextCount = 0;
                for (int i = 0; i < mNextTextures.length; i++) {
                    // As in loadScene, a slot without a resource has no texture.
                    if (Resource.DRAWABLE[state][i] == -1) {
                        mNextTextures[i] = 0;
                        // A slot with no resource counts as already loaded; e.g. if 2 of the 7
                        // slots are -1, the count starts at 2 and 5 replies complete the set.
                        mNextCount++;
                    } else {
                        mLoader.addRequest(MSG_DAYNIGHT, i, state == 1, mHandler);
                    }
                }
            }
        }

        /**
         * Uploads the bitmaps that have arrived from the loader, on the GL thread.
         */
        private void uploadReplies(GL10 gl) {
            // Holds the same lock as the handler, so replies arriving from the main thread wait
            // until the queue has been walked and cleared.
            synchronized (mReplies) {
                for (Message msg : mReplies) {
                    AsyncBitmapLoader.Reply reply = (AsyncBitmapLoader.Reply) msg.obj;
                    int texture = MyGLUtils.LoadTexture(gl, reply.bitmap, true);
                    if (reply.bitmap != null) {
                        // The bitmap is recycled once its texture has been made.
                        reply.bitmap.recycle();
                    }
                    if (msg.what == MSG_WHALE) {
                        mDraw.loadWhaleTexture(texture);
                    } else {
                        mNextTextures[reply.id] = texture;
                        // The set goes to the scene only when all 7 slots are filled, with the
                        // night flag of the reply that completed it.
                        if (++mNextCount == mNextTextures.length) {
                            mNextCount = 0;
                            mDraw.loadDayNightTextures(mNextTextures, reply.isNightMode);
                        }
                    }
                    // The copy taken in the handler goes back to the message pool, and processNext
                    // lets the loader start its next request.
                    msg.recycle();
                    mLoader.processNext();
                }
                mReplies.clear();
            }
        }

        class Renderer implements GLSurfaceView.Renderer {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                Context ctx = IcebergPaperService.this;
                // Each new surface reinitialises the scene, loads it for the current mDayNight and
                // asks again for the whale (id 5) in that same state.
                mDraw.init(gl);
                mDraw.mScreen.onSurfaceCreated(Utils.System.getWindowOrientation(ctx) * 90);
                mDraw.loadScene(ctx, gl, mDayNight);
                mLoader.addRequest(MSG_WHALE, 5, mDayNight == 1, mHandler);
            }

            public void onSurfaceChanged(GL10 gl, int width, int height) {
                Context ctx = IcebergPaperService.this;
                mDraw.resize(gl, width, height);
                mDraw.mScreen.onSurfaceChanged(width, height,
                        Utils.System.getWindowOrientation(ctx) * 90,
                        Utils.System.getStatusBarHeight(ctx));
            }

            public void onDrawFrame(GL10 gl) {
                // One timestamp serves both as the frame time given to mDraw.run and as the base
                // for the frame-rate cap.
                long start = SystemClock.elapsedRealtime();
                uploadReplies(gl);
                mDraw.run(start, gl);
                mDraw.drawFrame(IcebergPaperService.this, gl);
                long wait = start + ConfigLoader.getInstance().fix_sec_per_frame
                        - SystemClock.elapsedRealtime();
                // Sleeps for what is left of the frame budget, e.g. a budget of 33 and a frame
                // taking 10 ms sleeps 23 ms; while getIsDelayFPS is false, frames are not held
                // back.
                if (mDraw.getIsDelayFPS() && wait > 0) {
                    SystemClock.sleep(wait);
                }
            }
        }

        /**
         * A GLSurfaceView that draws into the wallpaper's surface.
         */
        class WallpaperGLSurfaceView extends GLSurfaceView {
            WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            /**
             * GLSurfaceView creates its EGL surface from getHolder, so returning the engine's
             * holder makes it draw into the wallpaper's surface.
             */
            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            void onDestroy() {
                // Stops the GL thread.
                super.onDetachedFromWindow();
            }
        }
    }
}
