package com.lantavia.scanner.server;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.UUID;

/**
 * Holds the two batch requests of one legacy scan as files, one request line each, so a batch of
 * up to 300 packages is uploaded without being kept in memory. Request 1 asks for verdicts by
 * hash; request 2 sends the manifest reports the cloud asked for.
 */
class RequestCache {
	private static File cacheDir;

	private final String id = UUID.randomUUID().toString();
	private final Writer[] writers = new Writer[2];

	/**
	 * Sets the folder of the request files; called once by the scan service.
	 */
	static void initialize(Context context) {
		cacheDir = new File(context.getCacheDir(), "scanrequests");
		cacheDir.mkdirs();
	}

	private File requestFile(int request) {
		return new File(cacheDir, "request_" + id + "_" + request);
	}

	/**
	 * Appends one line to request 1 or 2, creating the request on its first line.
	 */
	boolean appendLine(int request, String line) {
		try {
			if (writers[request - 1] == null) {
				writers[request - 1] = new FileWriter(requestFile(request), false);
			}
			writers[request - 1].write(line);
			writers[request - 1].write('\n');
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	boolean closeRequest(int request) {
		Writer writer = writers[request - 1];
		if (writer == null) {
			return false;
		}
		try {
			writer.close();
			writers[request - 1] = null;
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	File getFirstRequest() {
		return requestFile(1);
	}

	File getSecondRequest() {
		return requestFile(2);
	}

	/**
	 * Drops both requests, so the next batch starts with empty files.
	 */
	void clear() {
		for (int request = 1; request <= 2; request++) {
			if (writers[request - 1] != null) {
				try {
					writers[request - 1].close();
				} catch (IOException ignored) {
				}
				writers[request - 1] = null;
			}
			requestFile(request).delete();
		}
	}
}
