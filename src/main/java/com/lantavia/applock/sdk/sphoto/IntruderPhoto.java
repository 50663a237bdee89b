/*
 * Gson-mapped record of one intruder photo: the file name under PhotoManager's photo directory,
 * the capture time in milliseconds, the intruded app's label (null for device-unlock photos) and
 * the upload and notification flags. PhotoManager and PhotoUploadThread set the package-private
 * fields directly.
 */
package com.lantavia.applock.sdk.sphoto;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;

import java.io.File;

import com.bd.android.shared.crash.ICrashReporter;

/*
 * Data item describes an intruder photo.
 */
public class IntruderPhoto
{
	private static final String TAG = "al-sphoto-" + IntruderPhoto.class.getSimpleName();

	@SerializedName("file_name")
	String fileName;
	@SerializedName("time")
	long time;
	@SerializedName("app_name")
	String appName;
	@SerializedName("uploaded")
	boolean uploaded;
	@SerializedName("show_notification")
	boolean showNotification;

	/**
	 * Transient, so Gson skips it in both directions.
	 */
	private transient ICrashReporter callback;

	public IntruderPhoto(ICrashReporter callback)
	{
		this.callback = callback;
	}

	public String getRelativeTime(Context context)
	{
		// Uses minute resolution, and the wording switches from relative time to a date once the
		// photo is more than a day old.
		CharSequence displayValue = DateUtils.getRelativeDateTimeString(context, time, DateUtils.MINUTE_IN_MILLIS,
				DateUtils.DAY_IN_MILLIS, 0);
		return displayValue.toString();
	}

	public String getAppName()
	{
		return appName;
	}

	public File getFile()
	{
		// Needs PhotoManager.init to have run, since getInstance returns null before then.
		return new File(PhotoManager.getInstance().getPhotoDirectory(), fileName);
	}

	public String getFileName()
	{
		return fileName;
	}

	public long getTime()
	{
		return time;
	}

	public void setShowNotification(boolean showNotification)
	{
		this.showNotification = showNotification;
	}
}
