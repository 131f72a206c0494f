package com.cyvetor.chartplotter.api;

import android.content.Context;

import androidx.core.content.ContextCompat;

import retrofit2.Retrofit;

public class ApiClient {

    // Callbacks are delivered on the main thread, where the callers touch their views.
    public static Retrofit getClient(Context context, String baseUrl) {
        // Retrofit rejects a base URL that does not end in "/". Example: ".../api" becomes
        // ".../api/".
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build();
    }
}
