/*
 * Holds one Authorization value fixed at construction and sets it on each request passing through
 * the OkHttp chain.
 */
package com.draledor.mobile_and.util;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Puts the app's Authorization header on every request.
 */
public class AuthInterceptor implements Interceptor {

    private final String authorization;

    public AuthInterceptor(String authorization) {
        this.authorization = authorization;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any Authorization already on the request rather than adding a second
        // one.
        return chain.proceed(chain.request().newBuilder().header("Authorization", authorization).build());
    }
}
