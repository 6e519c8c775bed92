/*
 * Display helpers: the status bar height with a fallback, the default display's current rotation,
 * and a shared RotationWatcher that passes one window-manager rotation callback on to many local
 * listeners.
 */
package com.dorlera.livewallpaper.Iceberg;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.Display;
import android.view.IRotationWatcher;
import android.view.IWindowManager;
import android.view.WindowManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Utils {    

    static final class System {
        static final int getStatusBarHeight(final Context ctx) {
            // Returned as-is if the dimension lookup throws.
            int height = 25;
            try {
                height = ctx.getResources().getDimensionPixelSize(
                        R.dimen.status_bar_height);
            } catch (Exception ignored) {
            } 
            return height;
        }

        static final int getWindowOrientation(final Context ctx) {
            WindowManager W = (WindowManager)(ctx.getSystemService(Context.WINDOW_SERVICE));
            // Returns one of the Surface.ROTATION_ constants, not degrees.
            return W.getDefaultDisplay().getRotation();
        }

        public static final class RotationWatcher {
            public interface ILocalRotationWatcher {
                public void onRotationChanged(int rotation);
            }

            /**
             * Created lazily by getInstance and shared by all callers.
             */
            public static RotationWatcher sSelf = null;

            private IRotationWatcher mRemoteWatcher = null;

            /**
             * Copy-on-write so that the binder callback can iterate while enable and disable
             * change the list.
             */
            private List<ILocalRotationWatcher> mLocalWatchers = 
                new CopyOnWriteArrayList<ILocalRotationWatcher>();

            public static RotationWatcher getInstance() {
                if (sSelf == null) {
                    sSelf = new RotationWatcher();
                }
                return sSelf;
            }

            /**
             * Adds the watcher, and on first use registers a single remote watcher for the default
             * display with the window manager service; later calls only add to the list.
             */
            public void enable(ILocalRotationWatcher watcher) {
                mLocalWatchers.add(watcher);

                if (mRemoteWatcher == null) {
                    try {
                        mRemoteWatcher = new IRotationWatcher.Stub() {
                            @Override
                            public void onRotationChanged(int rotation) throws RemoteException {
                                // This runs on a binder thread, not the caller's thread; the list
                                // is copied on each change, so it iterates a snapshot.
                                for (ILocalRotationWatcher w : mLocalWatchers) {
                                    w.onRotationChanged(rotation);
                                }
                            }
                        };
                        IWindowManager W = IWindowManager.Stub.asInterface(
                                ServiceManager.getService("window"));
                        W.watchRotation(mRemoteWatcher, Display.DEFAULT_DISPLAY);
                    } catch (Exception e) {
                        Log.w("RotationWatcher", "Fail to register rotation watcher:" + e.toString()); 

                        // Clearing the field lets a later enable retry the registration, and
                        // removing the watcher keeps it from waiting for callbacks that will never
                        // come.
                        mRemoteWatcher = null;
                        /* rollback mLocalWatchers */
                        mLocalWatchers.remove(watcher);
                    }
                }                
            }

            /**
             * Drops only the local listener; the remote registration stays, so a later enable
             * reuses it.
             */
            public void disable(ILocalRotationWatcher watcher) {
                mLocalWatchers.remove(watcher);
            }
        }        
    }

}
