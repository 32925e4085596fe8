/*
 * Holds one process-wide OkHttp client and a Volley request queue built on it. init must run
 * before either getter, which otherwise throws IllegalStateException. The client gets a network
 * interceptor made from the basic-auth string resource, and the queue is created through
 * ApiClientConfig with that same client, so Volley requests and direct OkHttp calls share one
 * configured client.
 */
package com.draledor.mobile_and.util;

import android.content.Context;

import com.draledor.jake.trial.aut2001.R;

public class ApiHolder {

    private static com.squareup.okhttp.OkHttpClient httpClient;

    private static com.android.volley.RequestQueue apiClient;

    /**
     * Calling init again replaces both static instances; references obtained earlier keep pointing
     * at the old ones.
     */
    public static void init(Context context) {
        httpClient = new com.squareup.okhttp.OkHttpClient();
        httpClient.networkInterceptors().add(new AuthInterceptor(context.getString(R.string.api_basicauth)));
        apiClient = com.android.volley.toolbox.Volley.newRequestQueue(context, new ApiClientConfig(httpClient));
    }

    public static com.android.volley.RequestQueue getApiClient() {
        if (apiClient == null) {
            throw new IllegalStateException("Not initialized");
        } else {
            return apiClient;
        }
    }

    public static com.squareup.okhttp.OkHttpClient getHttpClient() {
        if (httpClient == null) {
            throw new IllegalStateException("Not Initialized");
        } else {
            return httpClient;
        }
    }


}
