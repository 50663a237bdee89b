package com.lantavia.scanner;

import android.os.AsyncTask;

/**
 * Base of the scan tasks run by the scan services. They are started with executeOnExecutor on the
 * service's own pool, so concurrent scans each get a thread.
 */
public abstract class CustomizableAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
