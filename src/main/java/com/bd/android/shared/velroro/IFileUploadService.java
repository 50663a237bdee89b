/*
 * Retrofit service that POSTs a prebuilt request body to a full URL given per call, returning the
 * raw response body.
 */
package com.bd.android.shared.velroro;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface IFileUploadService {
	@POST
	Call<ResponseBody> uploadFile(@Url String url, @Body RequestBody body);
}
