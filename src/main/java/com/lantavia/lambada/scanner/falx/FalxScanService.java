/*
 * Bound service that hosts the BDAVSDK engine and serves FalxScanInterface: APK parsing, image
 * hashing, and hashing of app or activity icons loaded through the PackageManager. onCreate marks
 * it running and builds the engine under the write lock. Each request checks running and then uses
 * the engine or package manager under the read lock, so requests can run side by side but never
 * overlap setup, teardown or callback registration. An exception from the engine is sent to the
 * registered callback and then ends the process. onDestroy releases the engine before telling the
 * callback that the service is going away.
 */
package com.lantavia.lambada.scanner.falx;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import com.lantavia.antimalware.falx.BDAVSDK;
import com.lantavia.antimalware.falx.FalxApkInfo;
import com.lantavia.lambada.shared.context.AppContext;

import reporting.ErrorReporter;
import app.evrovio.Logger;
import startup.AppInitializer;
import imaging.DrawablePixels;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FalxScanService extends Service {
	/**
	 * Binder calls arrive on binder threads and may run concurrently; each method delegates to the
	 * service's own methods, which take the locks.
	 */
	private final FalxScanInterface.FalxScanInterfaceStub binder =
			new FalxScanInterface.FalxScanInterfaceStub() {
		@Override
		public String getVersion() throws RemoteException {
			return BDAVSDK.getVersion();
		}

		@Override
		public FalxApkInfo parseApk(String packagePath, String documentPath) throws RemoteException {
			return FalxScanService.this.parseApk(packagePath, documentPath);
		}

		@Override
		public void registerCallback(FalxScanCallback callback) throws RemoteException {
			// Written under the write lock so that the callback never changes while a read-locked
			// notification is running.
			runWithWriteLock(() -> setCallback(callback));
		}

		@Override
		public String getAppHash(String packageName) throws RemoteException {
			return FalxScanService.this.getAppHash(packageName);
		}

		@Override
		public String getIconHash(String packageName, String activity) {
			return FalxScanService.this.getIconHash(packageName, activity);
		}

		@Override
		public String hashImage(byte[] array) throws RemoteException {
			return hashBytes(array);
		}
	};

	private final Logger logger = Logger.getInstance();
	private final String tag = logger.getTag(FalxScanService.class);
	private final ErrorReporter reporter = ErrorReporter.getInstance();

	private BDAVSDK sdk;
	private FalxScanCallback callback;
	private PackageManager packageManager;
	/**
	 * Volatile so that binder threads see onCreate and onDestroy change it without holding the
	 * lock; each request path checks it first.
	 */
	private volatile boolean running = false;

	/**
	 * The write lock guards setup, teardown and callback changes; the read lock guards uses of
	 * sdk, packageManager and callback.
	 */
	private final ReentrantReadWriteLock serviceLock = new ReentrantReadWriteLock();

	private void initSdk() {
		sdk = new BDAVSDK(AppContext.requireInstance());
		packageManager = AppContext.requireInstance().getPackageManager();
	}

	private void releaseSdk() {
		sdk = null;
		packageManager = null;
	}

	private void parseApkInto(FalxApkInfo[] falxApkInfo, String filename) {
		if (!running) {
			return;
		}
		// running is checked again under the lock. onDestroy clears it before taking the write
		// lock to null sdk, so a reader that gets the lock after teardown returns here instead of
		// using a null engine.
		falxApkInfo[0] = sdk.parseApk(filename);
	}

	private FalxApkInfo parseApk(String filename, String pkgName) {
		if (!running) {
			return null;
		}
		// One-element array used as an out parameter, because the lambda can only capture
		// effectively final locals.
		final FalxApkInfo[] apkInfo = new FalxApkInfo[1];

		try {
			runWithReadLock(() -> parseApkInto(apkInfo, filename));
		} catch (Exception e) {
			// Any engine exception is fatal: the client is notified and the process exits, so no
			// result is returned.
			handleFatalError(e);
		}

		return apkInfo[0];
	}

	private interface ServiceAction {
		void run();
	}

	private void runWithWriteLock(ServiceAction action) {
		try {
			// Waits at most 3 seconds; on timeout the action is skipped and only reported.
			if (serviceLock.writeLock().tryLock(3, TimeUnit.SECONDS)) {
				try {
					action.run();
				} finally {
					serviceLock.writeLock().unlock();
				}
			} else {
				reporter.report(new IllegalStateException("Falx-Scan-Service: Too much time spent waiting for write lock"));
			}
		} catch (InterruptedException e) {
			reporter.report(e);
		}
	}

	private void runWithReadLock(ServiceAction action) {
		serviceLock.readLock().lock();
		try {
			action.run();
		} finally {
			serviceLock.readLock().unlock();
		}
	}

	private void setCallback(FalxScanCallback callback) {
		this.callback = callback;
	}

	private void notifyCallbackError(Exception e) {
		// Read into a local once so that a concurrent registration cannot swap the callback
		// between the null check and the call.
		FalxScanCallback current = callback;
		if (current != null) {
			try {
				current.onError(e.getMessage());
			} catch (RemoteException re) {
				reporter.report(re);
			}
		}
	}

	private void notifyCallbackDestroyed() {
		FalxScanCallback current = callback;
		if (current != null) {
			try {
				current.onServiceCrashed();
			} catch (RemoteException e) {
				// A dead client is expected during teardown and is only logged; other failures are
				// reported.
				if (e instanceof DeadObjectException) {
					logger.verbose(tag, e.toString());
				} else {
					reporter.report(e);
				}
			}
		}
	}

	private void loadActivityIcon(Drawable[] icon, String packageName, String activity) {
		try {
			// An unknown component leaves null, which getIconHash turns into a null hash.
			icon[0] = packageManager.getActivityIcon(new ComponentName(packageName, activity));
		} catch (PackageManager.NameNotFoundException e) {
			icon[0] = null;
		}
	}

	private String getIconHash(String packageName, String activity) {
		if (!running) {
			return null;
		}
		final Drawable[] icon = new Drawable[1];

		runWithReadLock(() -> loadActivityIcon(icon, packageName, activity));

		if (icon[0] == null) {
			return null;
		}
		return hashDrawable(icon[0]);
	}

	private void loadApplicationInfo(ApplicationInfo[] applicationInfos, String packageName) {
		try {
			applicationInfos[0] = packageManager.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfos[0] = null;
		}
	}

	private void loadAppIcon(Drawable[] drawables, ApplicationInfo[] applicationInfos) {
		drawables[0] = applicationInfos[0].loadIcon(packageManager);
	}

	private String getAppHash(String packageName) {
		if (!running) {
			return null;
		}
		final ApplicationInfo[] applicationInfos = new ApplicationInfo[1];

		// ApplicationInfo is looked up first and its icon is loaded in a second read-locked step;
		// either one being null yields null. Hashing happens outside these sections and locks
		// again in hashBuffer.
		runWithReadLock(() -> loadApplicationInfo(applicationInfos, packageName));

		if (applicationInfos[0] == null) {
			return null;
		}
		final Drawable[] drawables = new Drawable[1];
		runWithReadLock(() -> loadAppIcon(drawables, applicationInfos));

		if (drawables[0] == null) {
			return null;
		}
		return hashDrawable(drawables[0]);
	}

	private String hashDrawable(Drawable resource) {
		if (!running) {
			return null;
		}
		// The icon's pixels become a buffer, and the engine receives a read-only view of it.
		ByteBuffer bb = DrawablePixels.toByteBuffer(resource);
		if (bb == null) {
			return null;
		}
		return hashBuffer(bb.asReadOnlyBuffer());
	}

	private void computeImageHash(String[] hash, ByteBuffer buffer) {
		hash[0] = sdk.imageHash(buffer);
	}

	private String hashBuffer(ByteBuffer bb) {
		if (!running) {
			return null;
		}
		final String[] contentHash = {null};

		try {
			runWithReadLock(() -> computeImageHash(contentHash, bb));
		} catch (Exception e) {
			handleFatalError(e);
		}
		return contentHash[0];
	}

	private String hashBytes(byte[] array) {
		if (!running) {
			return null;
		}
		ByteBuffer bb = ByteBuffer.allocateDirect(array.length);
		bb.put(array);

		return hashBuffer(bb);
	}

	/**
	 * Synchronized so that concurrent failures are handled one at a time. onError reaches the
	 * client before System.exit ends the process, so the client marks the connection failed and
	 * waits for a reconnect instead of giving up on the dead binder.
	 */
	private synchronized void handleFatalError(Exception e) {
		runWithReadLock(() -> reportError(e));
		reporter.report(e);
		System.exit(0);
	}

	private void reportError(Exception e) {
		notifyCallbackError(e);
	}

	@Override
	public IBinder onBind(Intent intent) {
		logger.debug(tag, "onBind");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		logger.debug(tag, "onCreate");

		running = true;
		AppInitializer.init(this);
		runWithWriteLock(this::initSdk);
		logger.info(tag, "Falx version: " + this.sdk.getBDCoreVersion());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared before release so that new requests stop at the running check. releaseSdk then
		// waits for in-flight readers, and only afterwards is the callback told the service is
		// gone.
		running = false;
		logger.debug(tag, "onDestroy");
		runWithWriteLock(this::releaseSdk);
		runWithReadLock(this::notifyCallbackDestroyed);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		logger.debug(tag, "onUnbind");
		// Returning false means the system will not call onRebind when clients bind again.
		return false;
	}
}
