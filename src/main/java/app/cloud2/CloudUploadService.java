/*
 * Retrofit interface for one POST whose full URL comes from each call and whose body is sent raw.
 */
package app.cloud2;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.POST;
import retrofit2.http.Url;

public interface CloudUploadService {
    @POST
    Call<ResponseBody>
    uploadFile(
            @Url String service,
            @retrofit2.http.Body RequestBody requestBody
    );
}
