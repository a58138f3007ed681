/*
 * Retrofit interface that issues a GET to /api/v1/packages, sending the key as the name query
 * parameter.
 */
package com.mivinia;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface Api {
    @GET("/api/v1/packages")
    Call<ResponseBody> getData(@Query("name") String key);
}
