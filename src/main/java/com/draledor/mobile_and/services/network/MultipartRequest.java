/*
 * Volley POST whose body is an OkHttp multipart form, built up part by part and fixed by
 * buildBody. One constructor adds text parts from a FileAssessment, followed by its file; the
 * other adds only a file. getBodyContentType and getBody both read the built body, so buildBody
 * must run before the request is sent. The reply is decoded to a string and passed to the success
 * listener.
 */
package com.draledor.mobile_and.services.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.draledor.mobile_and.models.FileAssessment;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okio.Buffer;

/**
 * Volley Request class that facilitates easy modification of multipart requests
 */
public class MultipartRequest extends Request<String> {

    private final String tag = getClass().getSimpleName();
    public static final MediaType jpegType = MediaType.parse("image/jpeg");
    public static final MediaType pngType = MediaType.parse("image/png");
    public static final MediaType textType = MediaType.parse("text/plain");

    private final Response.Listener<String> listener;

    /**
     * Collects the parts; body is only set when buildBody runs.
     */
    private MultipartBuilder builder = new MultipartBuilder();
    private RequestBody body;


    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener, FileAssessment fileAssessment, String param) {
        super(Method.POST, url, errorListener);
        this.listener = listener;

        //start building the request body
        builder.type(MultipartBuilder.FORM);
        this.addAssessmentParts(fileAssessment);
        // The file part is always typed image/png, whatever the file holds.
        this.addFilePart(pngType, param, fileAssessment.file);
        this.buildBody();
    }

    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener, File file, String param) {
        super(Method.POST, url, errorListener);
        this.listener = listener;

        //start building the request body
        builder.type(MultipartBuilder.FORM);
        this.addFilePart(pngType, param, file);
        this.buildBody();

        // 60-second timeout and zero retries, so an upload is not sent twice.
        setRetryPolicy( new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );
    }

    public void buildBody() {
        body = builder.build();
    }

    private void addAssessmentParts(FileAssessment fileAssessment) {
        // The timestamp is sent with milliseconds and a numeric zone offset, formatted in the
        // device's default locale.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.getDefault());

        this.addTextPart( "type", fileAssessment.type);
        this.addTextPart( "fileType", fileAssessment.fileType);
        this.addTextPart( "note", fileAssessment.note);
        this.addTextPart( "timestamp", dateFormatter.format( fileAssessment.timestamp ));
    }

    public void addTextPart(String key, String value) {
        // Plain text part with only a name in its Content-Disposition header and no filename.
        builder.addPart( Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                    RequestBody.create(
                            textType,
                            value
                    ));
    }

    public void addFilePart(MediaType mediaType, String key, File file) {
        // Adds a file part named key, using the file's own name as its filename.
        builder.addFormDataPart(key, file.getName(), RequestBody.create(mediaType, file));
    }


    @Override
    public String getBodyContentType() {
        // The content type includes the boundary string OkHttp generated, which the server needs
        // to split the parts written by getBody.
        return body.contentType().toString();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        // The whole multipart body, file included, is written into an in-memory buffer and
        // returned as a single byte array.
        Buffer buffer = new Buffer();
        try {
            body.writeTo(buffer);
        } catch (IOException e) {
            Log.e(tag, e.toString());
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return buffer.readByteArray();
    }


    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes the reply with the charset from the Content-Type header, falling back to
            // Volley's default when none is given.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            Log.e(tag, e.getMessage(), e);
            return null;
        }
        // Uses the request's existing cache entry, not one parsed from the response headers.
        return Response.success(parsed, getCacheEntry());
    }

    @Override
    protected void deliverResponse(String response) {
        notifySuccess(response);
    }


    protected void notifySuccess( String response ) {
        // Runs when Volley delivers a parsed response; subclasses can override notifySuccess to
        // change what happens on success.
        listener.onResponse( response );
    }
}
