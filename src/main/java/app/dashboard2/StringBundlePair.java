package app.dashboard2;

import android.os.Bundle;
import android.util.Pair;

/**
 * Represents a pair of a string and a bundle of arguments.
 */
public final class StringBundlePair extends Pair<String, Bundle> {
	public StringBundlePair(String first, Bundle second) {
		super(first, second);
	}

	public static final StringBundlePairCompanion companion = new StringBundlePairCompanion();

	public static final class StringBundlePairCompanion {
		private StringBundlePairCompanion() {}
	}

	/**
	 * A null given to the constructor comes back as null.
	 */
	public final String getFirst() {
		return super.first;
	}

	public final Bundle getBundle() {
		return super.second;
	}
}
