/*
 * Uploads a file in two requests. First comes an "add" call to the katastif/manager service
 * carrying the file's MD5, size, namespace and metadata. If that answer is HTTP 200 and its result
 * has a non-empty "uri", the file and that URI then go to requestToNonDefaultUrl. The caller gets
 * the second response when there is one, otherwise the first. A JSON error while building the
 * request yields a response with code -106 and an empty JSON object.
 */
package com.bd.android.shared.velroro;

import app.cloud.Hashing;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class KatastifUploader {
	private static final String TAG = "KatastifUploader";
	private static final String SERVICE = "katastif/manager";



	private static JSONObject generateParamsRequestBody(String namespace, File file, JSONObject metadata) throws JSONException {
		JSONObject requestBody = new JSONObject();
		requestBody.put("md5", Hashing.md5File(file.getAbsolutePath()));
		requestBody.put("file_size", file.length());
		requestBody.put("service", namespace);

		JSONObject metadataObj;
		if (metadata == null)
			metadataObj = new JSONObject();
		else
			metadataObj = new JSONObject(metadata.toString());

		metadataObj.put("content_type", "application/octet-stream");
		metadataObj.put("file_name", file.getName());
		requestBody.put("metadata", metadataObj);
		return requestBody;
	}

	public static BdCloudCommResponse upload(String namespace, File file, JSONObject body) {
		return upload(namespace, file, body, null);
	}

	public static BdCloudCommResponse upload(String namespace, File file, JSONObject body, JSONObject metadata) {
		BdCloudComm bdCloudComm = new BdCloudComm();
		try {
			BdCloudCommResponse response = bdCloudComm.request(SERVICE, "add", generateParamsRequestBody(namespace, file, metadata), body);
			if (response == null) {
				return null;
			}

			if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
				JSONObject result = response.getResultResponse();
				if (result != null) {
					String uri = result.optString("uri");
					if (uri != null && uri.length() > 0) {
						response = bdCloudComm.requestToNonDefaultUrl(uri, file);
					}
				}
			}
			return response;
		}
		catch (JSONException j) {
			return new BdCloudCommResponse(-106,"{}");
		}
	}
}
