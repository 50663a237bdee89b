/*
 * Holds the application Context in static fields, reached through the INSTANCE singleton. init
 * must run first; until it does, getContext throws NullPointerException.
 */
package app.context;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.Objects;

@SuppressLint("StaticFieldLeak")
public final class AppContext {

    private static Context context;
	private static String connectAppId = "";
	private static boolean initialized = false;

	private AppContext() {}

	public static final AppContext INSTANCE = new AppContext();

	public final void init(Context context, String connectAppId) {
		AppContext.context = context;
		AppContext.connectAppId = connectAppId;
		initialized = true;
	}

	public final Context getContext() {
		Context context = AppContext.context;
		Objects.requireNonNull(context);
		return context;
	}
}
