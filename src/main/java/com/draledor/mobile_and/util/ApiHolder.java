package com.draledor.mobile_and.util;

import android.content.Context;

import com.draledor.jake.trial.aut2001.R;

/**
 * Process-wide clients; init must run before either getter, which throw IllegalStateException
 * until then.
 */
public class ApiHolder {

    private static com.e.a.u httpClient;

    private static com.a.a.n apiClient;

    /**
     * Calling init again replaces both clients with new instances.
     */
    public static void init(Context context) {
        httpClient = new com.e.a.u();
        httpClient.v().add(new AuthInterceptor(context.getString(R.string.api_basicauth)));
        apiClient = com.a.a.a.n.a(context, new ApiClientConfig(httpClient));
    }

    public static com.a.a.n getApiClient() {
        if (apiClient == null) {
            throw new IllegalStateException("Not initialized");
        } else {
            return apiClient;
        }
    }

    public static com.e.a.u getHttpClient() {
        if (httpClient == null) {
            throw new IllegalStateException("Not Initialized");
        } else {
            return httpClient;
        }
    }


}
