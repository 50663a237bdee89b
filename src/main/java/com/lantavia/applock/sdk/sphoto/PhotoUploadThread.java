/*
 * Background thread that uploads intruder photos: PhotoManager starts it and then calls
 * createHandler, and each upload runs as a Runnable on its looper. enqueueUpload posts one photo
 * while the network is up. For a licensed app, a connectivity broadcast posts a sweep that
 * enqueues every stored photo, so unuploaded photos are retried then. An upload sends the file,
 * then reports its metadata by JSON-RPC. Only when both succeed is the photo marked uploaded
 * through PhotoManager.saveEntry.
 */
package com.lantavia.applock.sdk.sphoto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import app.cloud2.CloudCommWrapper;
import app.cloud2.CloudFileRequests;
import app.cloud2.CloudResponse;

import com.bd.android.shared.BDUtils;
import com.lantavia.applock.sdk.AppLockManager;
import com.lantavia.applock.sdk.AppLockSettings;
import com.bd.android.shared.crash.ICrashReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
* Thread that uploads photos
*/
public class PhotoUploadThread extends HandlerThread
{
	protected static final String TAG = "al-sphoto-" + PhotoUploadThread.class.getSimpleName();
	private final String uploadAction = "send_pic";
	private Context context;
	private ConnectivityReceiver receiver;

	private Handler handler;

	private ICrashReporter callback;

	public PhotoUploadThread(Context ctx, ICrashReporter callback)
	{
		super("UploadTask");
		this.context = ctx;
		this.callback = callback;

		if (receiver == null)
		{
			receiver = new ConnectivityReceiver(this);
			// Registered here and unregistered only by release.
			this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	private void uploadPhoto(IntruderPhoto photo)
	{
		boolean success = false;
		CloudResponse response = CloudFileRequests.uploadFile("snap-photo", photo.getFile(),
				AppLockSettings.requireInstance().getPendingJson());
		// Step one counts only on HTTP 200 with a non-empty file_uid in the JSON body, and
		// otherwise the photo stays unuploaded.
		if (response != null && response.getStatusCode() == 200)
		{
			JSONObject jsonBody = response.getJsonObject();
			if (jsonBody != null)
			{
				String sKatastifId = jsonBody.optString("file_uid");
				if (!TextUtils.isEmpty(sKatastifId))
				{
					BDUtils.logDebug(TAG, "Photo uploaded successfully , katastif ID = " + sKatastifId);

					JSONObject jCommonInfo = AppLockSettings.requireInstance()
							.getPendingJson();
					if (jCommonInfo != null)
					{
						try
						{
							JSONObject jCallMethodParams = new JSONObject();
							jCallMethodParams.put("katastif_id", sKatastifId);
							// Milliseconds become whole seconds by truncation: 12,345 ms is sent
							// as 12.
							jCallMethodParams.put("timestamp", photo.time / 1000);
							if (photo.appName != null)
							{
								jCallMethodParams.put("event_type", "app");
								jCallMethodParams.put("app_name", photo.appName);
							}
							else
							{
								jCallMethodParams.put("event_type", "device");
							}

							CloudCommWrapper connectWrapper = new CloudCommWrapper();
							response = connectWrapper.sendJsonRpc("connect/antitheft_mgmt",
									uploadAction + "_info", jCallMethodParams, jCommonInfo);
							if (response != null && response.getStatusCode() == 200)
							{
								JSONObject jResult = response.getResultObject();
								if (jResult != null)
								{
									String sStatus = jResult.optString("status");
									// An empty or non-numeric status throws NumberFormatException,
									// which is caught below. Only status 0 marks the photo
									// uploaded.
									int nStatus = Integer.valueOf(sStatus);
									if (nStatus == 0)
									{
										BDUtils.logDebug(TAG, "Sending photo info to connect successful");
										photo.uploaded = true;
										success = true;
									}
								}
								else
								{
									BDUtils.logError(TAG, "Sending photo info failed, " + "connect error, response = " + response.getBody());
									callback.report(buildError(response.getBody()));
								}
							}
							else
							{
								BDUtils.logError(TAG, "Sending photo info to connect failed, http error");
								callback.log("snap_photo:send_pic:fail:http error");
							}
						}
						catch (JSONException | NumberFormatException e)
						{
							BDUtils.logError(TAG, "Upload photo error : " + e.toString());
							callback.report(buildError(e.toString()));
						}
					}
				}
			}
			else
			{
				callback.report(buildError("unknown error parsing Katastif response"));
			}
		}
		else
		{
			if (response == null)
			{
				callback.report(buildError("unknown error getting Katastif response"));
			}
			else
			{
				int responseStatusCode = response.getStatusCode();
				callback.report(buildError("Katastif http response:" + responseStatusCode));
			}
		}

		if (success)
		{
			// Persists uploaded = true on the stored entry with the same file name. Any failure
			// leaves it false, so a later sweep retries it.
			PhotoManager.getInstance().saveEntry(photo);
		}
	}

	void release()
	{
		// Drops queued uploads that have not started yet.
		handler.removeCallbacksAndMessages(null);
		if (receiver != null)
		{
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		handler = null;
		callback = null;
		context = null;
	}

	void enqueueUpload(final IntruderPhoto photo)
	{
		// An offline photo is not queued. It stays in settings until a later connectivity sweep.
		if (!BDUtils.isNetworkConnected(context))
		{
			BDUtils.logDebug(TAG, "No internet, will retry later");
		}
		else
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Checked when the Runnable runs, so a photo object already marked by an
					// earlier upload is skipped.
					if (!photo.uploaded)
					{
						BDUtils.logDebug(TAG, "Receiver : Photo upload attempt for photo "
								+ photo.fileName);
						uploadPhoto(photo);
					}
				}
			});
		}
	}

	private Exception buildError(String reason)
	{
		return new Exception("snap_photo_send_pic_fail:" + reason);
	}

	private void uploadPendingPhotos()
	{
		// Runs on the upload thread, so settings are read off the main thread the receiver runs
		// on.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				PhotoManager photoManager = PhotoManager.getInstance();

				// Nothing is sent unless at least one source can capture and central upload is
				// enabled.
				if (!photoManager.canCapture(PhotoManager.PhotoSource.APPLOCK)
						&& !photoManager.canCapture(PhotoManager.PhotoSource.DEVICE))
				{
					return;
				}

				if (!photoManager.isIntruderEnabled())
				{
					return;
				}

				List<IntruderPhoto> intruderPhotos = new ArrayList<>();
				for (PhotoManager.PhotoSource photoSource : PhotoManager.PhotoSource.values())
				{
					intruderPhotos.addAll(photoManager.getPhotos(photoSource));
				}
				for (IntruderPhoto photo : intruderPhotos)
				{
					// enqueueUpload posts again, so uploads run after this sweep ends, APPLOCK
					// photos first, then DEVICE.
					enqueueUpload(photo);
				}
			}
		});
	}

	void createHandler()
	{
		handler = new Handler(getLooper());
	}

	private class ConnectivityReceiver extends BroadcastReceiver
	{
		PhotoUploadThread uploadThread;

		ConnectivityReceiver(PhotoUploadThread uploadThread)
		{
			this.uploadThread = uploadThread;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent == null || context == null)
				return;

			// Every broadcast is ignored while AppLockManager reports no license.
			if (!AppLockManager.getInstance().isLicensed())
			{
				return;
			}

			String action = intent.getAction();
			if (action == null)
				return;

			switch (action)
			{
				case ConnectivityManager.CONNECTIVITY_ACTION:
					if (!BDUtils.isNetworkConnected(context.getApplicationContext()))
					{
						BDUtils.logDebug(TAG, "Receiver : No internet, will retry later");
					}
					else
					{
						uploadThread.uploadPendingPhotos();
					}
					break;
			}
		}
	}
}
