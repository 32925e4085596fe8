/*
 * Adapts each Volley request to OkHttp: it clones the shared client, applies the request's
 * timeout, copies headers, maps the method and body, runs the call synchronously, then wraps
 * status, body stream and headers in an Apache HttpResponse for Volley to parse. The cookie
 * handler is installed once on the shared client, so every clone shares it and the session cookie
 * carries across requests.
 */
package com.draledor.mobile_and.util;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Volley's transport over the OkHttp client: each Volley request is sent with OkHttp (and so goes
 * through its interceptors), and the answer is handed back in the form Volley reads. The client
 * keeps the server's session cookie.
 */
public class ApiClientConfig implements HttpStack {

    /**
     * The shared base client; it is cloned per request so one request's timeouts never change it.
     */
    private final OkHttpClient client;

    public ApiClientConfig(OkHttpClient client) {
        this.client = client;
        // Only added when no handler is present; a CookieManager with a null store keeps cookies
        // in memory and accepts every cookie.
        if (client.getCookieHandler() == null) {
            client.setCookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        OkHttpClient call = client.clone();
        // Volley's single timeout is used for connect, read and write alike.
        int timeout = request.getTimeoutMs();
        call.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
        call.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
        call.setWriteTimeout(timeout, TimeUnit.MILLISECONDS);

        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(request.getUrl());
        // addHeader adds rather than replaces, so a name present in both maps is sent twice.
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        // The body's content type comes from Volley's request; no body means no RequestBody at
        // all.
        RequestBody requestBody = body == null ? null : RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
        switch (request.getMethod()) {
            // This legacy method is a POST only when there is a body; otherwise the builder's
            // default GET is used.
            case Request.Method.DEPRECATED_GET_OR_POST:
                if (requestBody != null) {
                    builder.post(requestBody);
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete();
                break;
            case Request.Method.POST:
                // OkHttp needs a body for POST, PUT and PATCH, so an empty one is supplied when
                // Volley gave none.
                builder.post(requestBody == null ? RequestBody.create(null, new byte[0]) : requestBody);
                break;
            case Request.Method.PUT:
                builder.put(requestBody == null ? RequestBody.create(null, new byte[0]) : requestBody);
                break;
            case Request.Method.PATCH:
                builder.patch(requestBody == null ? RequestBody.create(null, new byte[0]) : requestBody);
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }

        // Runs on the calling thread and blocks until the answer arrives; an IOException
        // propagates to Volley.
        Response response = call.newCall(builder.build()).execute();
        // The status line always says HTTP/1.1, whatever protocol was really used.
        BasicHttpResponse result = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), response.code(), response.message()));
        ResponseBody responseBody = response.body();
        BasicHttpEntity entity = new BasicHttpEntity();
        // The stream is handed over unread; Volley reads and closes it.
        entity.setContent(responseBody.byteStream());
        // The length is -1 when the server did not give one.
        entity.setContentLength(responseBody.contentLength());
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            entity.setContentType(contentType.toString());
        }
        result.setEntity(entity);
        // Every value of a repeated header is copied, keeping all of them.
        for (String name : response.headers().names()) {
            for (String value : response.headers(name)) {
                result.addHeader(name, value);
            }
        }
        return result;
    }
}
