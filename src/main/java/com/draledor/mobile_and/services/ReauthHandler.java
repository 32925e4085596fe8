/*
 * Reacts to authentication failures reported by Volley requests: a 403 forces a logout and a 401
 * starts re-authentication. Re-authentication runs on an AsyncTask that reads the current user's
 * id and OAuth id from the SessionManager. It looks up the stored auth code for them and posts it,
 * with an app source string, to the device connect endpoint. The outcome is posted on the event
 * bus as a BooleanResult, and a failed request forces a logout.
 */
package com.draledor.mobile_and.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.LogoutActivity;
import com.draledor.mobile_and.results.BooleanResult;
import com.draledor.mobile_and.util.ApiHolder;
import com.draledor.mobile_and.util.UserDatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle user reauthentication when an auth error is received from the backend.
 */
public class ReauthHandler {

    private Context context;
    private String serverUrl;
    private UserDatabaseHelper helper;
    private SessionManager sessionManager;

    /**
     * Reads the base URL from the resources and creates a user database helper for the auth code
     * lookup.
     */
    public ReauthHandler(Context context, SessionManager sessionManager) {
        this.context = context;
        this.helper = new UserDatabaseHelper(context);
        this.serverUrl = context.getString(R.string.default_server);
        this.sessionManager = sessionManager;
    }

    /**
     * Log the user out on a 403 status and re-authenticate on a 401 status
     */
    public static void handleAuthError(VolleyError error, Context context) {
        // Only AuthFailureError errors are inspected. Other error types, and status codes other than 401 and
        // 403, are ignored.
        if (error instanceof AuthFailureError) {
            // Reads the status code from the network response attached to the error.
            int statusCode = ((AuthFailureError) error).networkResponse.statusCode;

            // 403 logs the user out
            if (statusCode == 403) {
                LogoutActivity.forceLogout(context);
            }
            // 401 triggers a re-authentication
            else if (statusCode == 401) {
                // Each 401 creates a new handler and starts its own re-authentication.
                new ReauthHandler(context, SessionManager.getInstance()).reauthenticate();
            }
        }
    }

    /**
     * If building the body fails, for example in the auth code lookup or while reading package
     * info, the error is logged and nothing is sent.
     */
    protected void sendReauthRequest(String uid, String oauthId) {

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("code", helper.getAuthCode(uid, oauthId));
            // The source is the api_source string, then a space, then the app's version name.
            requestBody.put("source", context.getString(R.string.api_source) + " " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            Log.e("ReauthAttempt", e.toString());
            return;
        }

        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST,
                        serverUrl + "/device/connect",
                        requestBody, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only the exact string Success in the authorized field counts as
                            // true. A missing field throws JSONException, which is logged, and no
                            // result is posted.
                            if (response.get("authorized").equals("Success")) {
                                AssessmentManager.getEventBus().post(new BooleanResult(true));
                            } else {
                                AssessmentManager.getEventBus().post(new BooleanResult(false));
                            }
                        } catch (JSONException je) {
                            Log.d(this.getClass().getName(), je.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any failure of this request, including a plain network error, forces a
                        // logout.
                        LogoutActivity.forceLogout(context);
                    }
                });
        ApiHolder.getApiClient().add(jsonObjectRequest);
    }

    /**
     * Starts the request on a background task, so the caller returns at once.
     */
    public void reauthenticate() {
        ReauthHandler.ReauthTask authTask = new ReauthHandler.ReauthTask();
        authTask.execute();
    }


    /**
     * Re-auth asynchronously
     */
    private class ReauthTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The ids are read from the session when the task runs, not when it was created.
            sendReauthRequest(sessionManager.getMentisUser().getMentisId(), sessionManager.getOAuthId());
            return null;
        }
    }
}
