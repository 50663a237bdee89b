/*
 * Client side of the binding to FalxScanService: it binds and unbinds on background threads, hands
 * out the service binder, and binds again after the service dies. bind and unbind hold the lock
 * while they wait up to 60 seconds for the connected flag, which onServiceConnected and the
 * failure paths set without the lock. isServiceAvailable waits on the same lock, so callers block
 * until a pending bind settles. The registered callback marks the connection failed on error,
 * which makes getService wait for a reconnect, and binding decides whether a lost service is bound
 * again.
 */
package com.lantavia.lambada.scanner.falx;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lantavia.lambada.shared.context.AppContext;

import reporting.ErrorReporter;

import app.evrovio.Logger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class FalxServiceConnection implements ServiceConnection {
	private FalxScanInterface service;

	private final ReentrantLock lock = new ReentrantLock();
	private volatile boolean connected = false;
	private volatile boolean binding = false;
	private volatile boolean failed = false;

	private String version = null;

	private final FalxScanCallback callback = new FalxScanCallback.FalxScanCallbackStub() {
		@Override
		public void onError(String error) {
			onCallbackError(error);
		}

		@Override
		public void onServiceCrashed() {
			onServiceDestroyed();
		}
	};

	private final Logger logger;
	private final ErrorReporter reporter;
	private final String tag;

	FalxServiceConnection(Logger logger, ErrorReporter reporter) {
		this.logger = logger;
		this.tag = logger.getTag(FalxServiceConnection.class);
		this.reporter = reporter;
	}

	private boolean isServiceAvailable() {

		boolean hasLock;
		try {
			// Waits up to 60 seconds for a pending bind or unbind; a timeout or interrupt counts
			// as unavailable.
			hasLock = lock.tryLock(60000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			reporter.report(e);
			return false;
		}
		if (!hasLock) {
			reporter.report(new IllegalStateException());
			return false;
		}
		try {
			return connected && service != null;
		} finally {
			lock.unlock();
		}
	}

	private void onServiceDestroyed() {
		logger.info(tag, "onServiceDestroyed");

		resetConnection();

		// Binds again only while the client still wants the service, since unbind clears binding
		// first.
		if (binding) {
			bind(AppContext.requireInstance());
		}
	}

	private void resetConnection() {
		connected = false;
		service = null;
	}

	private void waitForConnectionState(boolean state) {
		long timePassedMS = 0;

		// Polls every 100 ms and gives up once 60000 ms have been counted, about 600 polls. An
		// interrupted sleep is reported and not counted toward the limit.
		while (connected != state) {
			try {
				Thread.sleep(100);
				timePassedMS += 100;
			} catch (InterruptedException e) {
				reporter.report(e);
				continue;
			}

			if (timePassedMS >= 60000) {
				break;
			}
		}
	}

	void bind(final AppContext context) {
		new Thread() {
			@Override
			public void run() {
				FalxServiceConnection.this.lock.lock();
				try {
					// Skips binding when already connected, so repeated calls lead to a single
					// binding.
					if (!FalxServiceConnection.this.connected) {
						FalxServiceConnection.this.binding = true;
						context.bindService(
								new Intent(context, FalxScanService.class),
								FalxServiceConnection.this,
								Context.BIND_AUTO_CREATE);
						FalxServiceConnection.this.waitForConnectionState(true);
					}
				} catch (Exception e) {
					reporter.report(e);
				} finally {
					FalxServiceConnection.this.lock.unlock();
				}
			}
		}.start();
	}

	boolean hasFailed() {
		return failed;
	}

	FalxScanInterface getService() {
		if (failed) {
			// After an error report, waits for the new binding to connect before checking
			// availability.
			waitForConnectionState(true);
		}
		if (!isServiceAvailable()) {
			if (binding) {
				reporter.report(new IllegalStateException());
			}
			return null;
		}
		FalxScanInterface current = service;
		if (current == null) {
			reporter.report(new NullPointerException());
			return null;
		}
		return current;
	}

	String getVersion() {
		if (version == null) {
			logger.warn(tag, "Tried to get Falx version before binding to the service");
		}
		return version;
	}

	void onCallbackError(String error) {
		failed = true;
		resetConnection();
	}

	void unbind(final AppContext context) {
		new Thread() {
			@Override
			public void run() {
				FalxServiceConnection.this.lock.lock();				try {
					if (FalxServiceConnection.this.binding) {
						FalxServiceConnection.this.binding = false;
						context.unbindService(FalxServiceConnection.this);
						FalxServiceConnection.this.waitForConnectionState(false);
					}
				} catch (Exception e) {
					reporter.report(e);
				} finally {
					FalxServiceConnection.this.lock.unlock();
				}
			}
		}.start();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		logger.info(tag, "onServiceConnected");

		// Runs on the main thread without the lock, which lets the bind thread's wait see
		// connected and return.
		failed = false;
		connected = true;

		this.service = FalxScanInterface.FalxScanInterfaceStub.asInterface(service);

		// Fetched once and kept across reconnects.
		if (version == null) {
			try {
				version = this.service.getVersion();
			} catch (RemoteException e) {
				reporter.report(e);
			}
		}
		try {
			// Registering on every connection gives each new service instance the client's
			// callback.
			this.service.registerCallback(callback);
		} catch (RemoteException e) {
			reporter.report(e);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		logger.info(tag, "onServiceDisconnected");
		onServiceDestroyed();
	}

	boolean isBinding() {
		return binding;
	}
}
