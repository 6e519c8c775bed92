/*
 * Loads drawable bitmaps one at a time on a background thread and delivers each as a Reply inside
 * a Message to the Handler that asked for it. addRequest queues a Request under sRequestLock and
 * starts a LoadingThread when none is alive. The thread pulls requests through getNextRequest
 * until the queue is empty, then exits. After each sendMessage the thread blocks in wait() on the
 * loader until processNext is called, so the receiver must call processNext once per handled reply
 * or every later request stalls.
 */
package com.dorlera.livewallpaper.Iceberg;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

public class AsyncBitmapLoader {

	/**
	 * Read once at class load; the guarded logs print only when the ro.debuggable property is 1.
	 */
	private static final boolean DBG = SystemProperties.getInt("ro.debuggable", 0) == 1;

	public boolean isLoading() {
		// Also true while the thread is blocked in processRequest waiting for processNext, not
		// just while a bitmap is decoding.
		boolean loading = (sLoadingThread != null && sLoadingThread.isAlive());
		if (DBG)
			Log.d("AsyncBitmapLoader", "isLoadting = " + loading);
		return loading;
	}

	private static AsyncBitmapLoader sBitmapLoader;
	private static Context sCtx;
	private static Thread sLoadingThread = null;

	private static Object sRequestLock = new Object();

	private Queue<Request> mRequests = new LinkedList<Request>();

	/**
	 * Only the first call stores ctx; contexts passed later are ignored, and every load uses that
	 * first one.
	 */
	public static AsyncBitmapLoader getInstance(Context ctx) {
		if (sBitmapLoader == null) {
			sBitmapLoader = new AsyncBitmapLoader();
			sCtx = ctx;
		}
		return sBitmapLoader;
	}

	/**
	 * 通知，接着处理下一个请求
	 */
	synchronized public void processNext() {
		Log.d("AsyncBitmapLoader", "notify to process next request");
		// Wakes the loading thread parked in processRequest's wait(); both methods synchronize on
		// this instance, and wait() releases that monitor.
		notify();
	}

	/**
	 * 处理请求，以及阻塞线程，等待处理反馈
	 */
	synchronized private void processRequest(Request request) {
		// Row 1 is used when isNightMode is set and row 0 otherwise; the request id picks the
		// column.
		Bitmap b = MyGLUtils.loadBitmap(sCtx,
				Resource.DRAWABLE[request.isNightMode ? 1 : 0][request.id],
				true);
		// The message's what field is the caller's returnMsg, which is also the value
		// removeRequest matches on.
		Message msg = request.handler.obtainMessage(request.returnMsg);

		/**
		 * 组合成Reply，传递到对象
		 */
		Reply r = new Reply();
		r.id = request.id;
		r.isNightMode = request.isNightMode;
		r.bitmap = b;

		msg.obj = r;
		request.handler.sendMessage(msg);

		Log.d("AsyncBitmapLoader", "processRequest sendMessage" + " - handler ="
				+ request.handler + " id=" + request.id + " nightmode="
				+ request.isNightMode);

		try {
			Log.d("AsyncBitmapLoader",
					"processRequest - wait for the handler finish processing the feedback");
			// Blocks until processNext is called; an interrupt is caught and printed, and the
			// thread then goes on to the next request.
			wait();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取下一个处理请求
	 */
	private Request getNextRequest() {
		Request request = null;
		synchronized (sRequestLock) {
			try {
				// remove() throws on an empty queue. Turning that into null ends the LoadingThread
				// loop, and the cleared sLoadingThread tells addRequest to start a new one.
				request = mRequests.remove();
			} catch (NoSuchElementException e) {
				request = null;
				sLoadingThread = null;
			}
		}
		return request;
	}

	/**
	 * 移除指定对象上的request
	 */
	public void removeRequest(Handler handler, int returnMsg) {
		synchronized (sRequestLock) {
			for (Iterator<Request> it = mRequests.iterator(); it.hasNext();) {
				Request r = it.next();
				if (r.handler.equals(handler) && r.returnMsg == returnMsg) {
					if (DBG)
						Log.d("AsyncBitmapLoader", "removeRequest" + " - handler=" + handler
								+ " id=" + r.id);
					mRequests.remove(r);
					// Restarts the scan with a fresh iterator because the queue was changed
					// directly, which makes the old iterator unusable.
					it = mRequests.iterator();
				}
			}
		}
	}

	/**
	 * @param img_id
	 *            资源文件编号
	 * @param isnightmode
	 *            白天夜晚
	 * @param h
	 *            对象
	 */
	public void addRequest(int returnMsg, int img_id, boolean isnightmode,
			Handler h) {
		if (DBG)
			Log.d("AsyncBitmapLoader", "addRequest id = " + img_id);
		/**
		 * 组合成Request，添加到对象
		 */
		Request r = new Request();
		r.id = img_id;
		r.isNightMode = isnightmode;
		r.handler = h;
		r.returnMsg = returnMsg;
		synchronized (sRequestLock) {
			mRequests.add(r);
			// A thread is started only when none is alive. The thread clears sLoadingThread under
			// this lock once it finds the queue empty, so a later add starts a new one.
			if (sLoadingThread == null || !sLoadingThread.isAlive()) {
				if (DBG)
					Log.d("AsyncBitmapLoader", "new sLoadingThread");
				sLoadingThread = new LoadingThread();
				sLoadingThread.start();
			}
		}
	}

	/**
	 * 后台请求处理线程，负责处理请求
	 */
	public class LoadingThread extends Thread {
		public void run() {
			for (;;) {
				Request request = getNextRequest();
				if (request != null) {
					processRequest(request);
				} else {
					Log.d("AsyncBitmapLoader", "LoadingThread - no request");
					break;
				}
			}
		}
	};

	/**
	 * 处理完成后，组合成Reply，反馈到请求对象
	 */
	public class Reply {
		int id;
		boolean isNightMode;
		Bitmap bitmap;
	}

	/**
	 * 请求对象
	 */
	private class Request {
		int id;
		boolean isNightMode;
		Handler handler;
		int returnMsg;
	}

}
