package com.lantavia.websecurity;

/**
 * Implemented by callers of WebSecurity.scanUrl; it runs on the main thread once the background
 * scan ends.
 */
public interface IResponseWebSecurity {
	/**
	 * Callback which will be called when URL scan is finished
	 * 
	 * @param result
	 *            An wrapper object containing the result
	 */
	void ResponseWebSecurity(ResultInfo result);
}
