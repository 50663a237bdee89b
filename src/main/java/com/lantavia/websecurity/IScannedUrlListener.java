package com.lantavia.websecurity;

/**
 * Listener for callback interfaces of scanner module
 *
 */
public interface IScannedUrlListener {
	/**
	 * Two callbacks: one for a URL found clean, one for a URL detected as infected.
	 */
	public void onCleanUrl(String url);
	public void onDetectInfectedUrl(String url);
}
