/*
 * Immutable SUCCESS/FAIL result with an int code and a message. The constructor is
 * package-private, so outside this package instances come from AppLockHelper.postResult.
 */
package com.lantavia.applock.sdk;

public class ResultEvent
{
	public enum ResultCode
	{
		SUCCESS, FAIL
	}

	private String message;
	private ResultCode result;
	private int code;

	ResultEvent(ResultCode result, int code, String msg)
	{
		this.message = msg;
		this.code = code;
		this.result = result;
	}

	public String getMessage()
	{
		return message;
	}

	public ResultCode getResult()
	{
		return result;
	}

	public int getCode()
	{
		return code;
	}
}
