/*
 * Volley request that sends an optional object as a JSON body and parses the reply body into a
 * List of the given element type through JsonUtils. Parse failures become a ParseError for the
 * error listener, and successes carry the response's cache headers.
 */
package com.draledor.mobile_and.services.network;

import android.util.Log;
import android.util.TimingLogger;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class JacksonArrayRequest<T> extends JsonRequest<List<T>> {

    private String url;
    protected Class<T> responseType;


    public JacksonArrayRequest( int method, String url, Object jsonObject, Class<T> responseType,
                                Response.Listener<List<T>> listener, Response.ErrorListener errorListener) {
        // A null object sends no body; otherwise JsonUtils serializes it, leaving out null fields.
        super( method, url, ((jsonObject == null) ? null : JsonUtils.toJson(jsonObject)), listener, errorListener);
        this.url = url;
        this.responseType = responseType;

        // 60-second timeout and zero retries, so a slow call fails once instead of being sent
        // again.
        setRetryPolicy( new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );
    }

    @Override
    protected Response<List<T>> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the bytes with the charset from the Content-Type header, falling back to
            // Volley's default when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            Response<List<T>> r = null;
            try {
                // The timing is written to the log only when verbose logging is on for this tag.
                TimingLogger timings = new TimingLogger("JacksonArrayRequest", "parseNetworkResponse");
                r = Response.success(
                        JsonUtils.fromJsonList(json, responseType),
                        HttpHeaderParser.parseCacheHeaders(response));
                timings.addSplit("parsing json");
                timings.dumpToLog();
            } catch (Exception e) {
                // Logs the request URL, so a failed parse can be matched to its endpoint.
                Log.e("JacksonArrayRequest", url, e);
                r = Response.error(new ParseError(e));
            }
            // A parse or mapping failure, like an unsupported charset, produces a ParseError.
            return r;
        } catch (UnsupportedEncodingException e) {
            Log.e("JacksonArrayRequest", "Error parsing response", e);
            return Response.error(new ParseError(e));
        }
    }
}
