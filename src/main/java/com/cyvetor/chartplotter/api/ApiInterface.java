/*
 * Declares one form-encoded POST to the base URL itself, sending the map as fields and returning
 * the raw body.
 */
package com.cyvetor.chartplotter.api;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {

    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> getCyveTorMapInfo(@FieldMap Map<String, String> data);
}
