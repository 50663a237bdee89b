/*
 * Process-wide singleton that sends scan requests from the app to the scan service held by a
 * FalxServiceConnection. Callers bind once and then call parseApk, getAppHash or getIconHash. Each
 * of these goes through invokeService with a numeric method code. If the service is not bound, the
 * call logs and returns null. A dead binder is retried on a fresh one, up to three attempts, but
 * only after the connection has been told that the service failed.
 */
package com.lantavia.lambada.scanner.falx;

import android.content.pm.ActivityInfo;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.lantavia.antimalware.falx.FalxApkInfo;
import com.lantavia.lambada.scanner.FalxParseNullResultException;
import com.lantavia.lambada.shared.context.AppContext;

import reporting.ErrorReporter;

import app.evrovio.Logger;

import java.util.Locale;

public class FalxClient {
	private static FalxClient instance;

	private final FalxServiceConnection connection;

	private final Logger logger;
	private final ErrorReporter reporter;
	private final String tag;

	/**
	 * Cleared after the first call made while unbound, so only that first occurrence goes to the
	 * error reporter and later ones are only logged.
	 */
	private volatile boolean firstCall = true;

	private FalxClient() {
		logger = Logger.getInstance();
		tag = logger.getTag(FalxClient.class);
		reporter = ErrorReporter.getInstance();
		connection = new FalxServiceConnection(logger, reporter);
	}

	/**
	 * Synchronized so that concurrent first callers share one instance, and with it one service
	 * connection.
	 */
	public static synchronized FalxClient getInstance() {
		if (instance == null) {
			instance = new FalxClient();
		}
		return instance;
	}

	public void bind(AppContext context) {
		connection.bind(context);
	}

	/**
	 * Method codes: 1 is parseApk (arg1 filename, arg2 source), 2 is hashImage (arg1 byte array),
	 * 3 is getAppHash (arg1 package) and 4 is getIconHash (arg1 package, arg2 activity class
	 * name). The args are cast to the types each code expects. The result is null when unbound,
	 * when no service is available, or after a failure that is not retried.
	 */
	Object invokeService(int method, Object arg1, Object arg2)
			throws FalxParseNullResultException {

		if (!connection.isBinding()) {
			String methodName = method == 1 ? "parseApk" : "calculateImageHash";
			logger.error(tag, String.format(Locale.UK,
					"Tried calling method %s the service was not started", methodName));
			if (firstCall) {
				reporter.report(new IllegalStateException());
				firstCall = false;
			}
			return null;
		}

		Exception exception = null;

		// if service crashed, retry calling the method on a new service instance
		for (int i = 0; i < 3; ++i) {
			FalxScanInterface service = connection.getService();
			// getService may block while a bind or reconnect is pending. A null here means none
			// came up, so the call gives up without another attempt.
			if (service == null) {
				return null;
			}
			try {
				switch (method) {
					case 1:
						FalxApkInfo result =
								service.parseApk((String) arg1, (String) arg2);
						// A null FalxApkInfo is raised as an exception carrying the source and
						// filename rather than returned.
						if (result == null) {
							throw new FalxParseNullResultException(
									AppContext.requireInstance(),
									(String) arg2, (String) arg1);
						} else {
							return result;
						}
					case 2:
						return service.hashImage((byte[]) arg1);
					case 3:
						return service.getAppHash((String) arg1);
					case 4:
						return service.getIconHash((String) arg1, (String) arg2);
					default:
						continue;
				}
			} catch (RemoteException e) {
				exception = e;
			}

			// Trace: a DeadObjectException on attempt 0 after the service reported a failure logs
			// and loops, and the next getService waits for the reconnect. The same error on
			// attempt 2 breaks and returns null. Any other remote error is reported and not
			// retried.
			if (exception instanceof DeadObjectException) {
				// retry only after the service reported a failure, and not on the last attempt
				if (!connection.hasFailed() || i >= 2) {
					break;
				}

				String methodName = method == 1 ? "parseApk" : "calculateImageHash";
				logger.info(tag,
						String.format(Locale.UK,
						"Tried calling method %s but service was crashed, retrying...",
						methodName));
			} else {
				reporter.report(exception);
				break;
			}
		}
		return null;
	}

	public String getIconHash(String packageName, ActivityInfo activityInfo) {
		try {
			// activityInfo.name is the activity class name that the service pairs with the
			// package. The checked exception is only thrown for code 1, so here every failure
			// comes back as null.
			return (String) invokeService(4, packageName, activityInfo.name);
		} catch (FalxParseNullResultException ignored) {
		}
		return null;
	}

	public String getAppHash(String packageName) {
		try {
			return (String) invokeService(3, packageName, null);
		} catch (FalxParseNullResultException ignored) {
		}
		return null;
	}

	public String getVersion() {
		return connection.getVersion();
	}

	public FalxApkInfo parseApk(String filename, String source)
			throws FalxParseNullResultException {
		return (FalxApkInfo) invokeService(1, filename, source);
	}

	public void unbind(AppContext context) {
		connection.unbind(context);
	}
}
