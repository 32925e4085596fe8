/*
 * Shares one instance that builds Volley requests against a server base URL taken from the string
 * resources. It uses them to fetch a user's profile and devices, upload a profile picture and
 * remove assessment records both locally and on the server. Fetches go through
 * createJsonObjectRequest or createJsonArrayRequest, whose listeners hand the body, or null for an
 * empty or failed response, to a callback that maps it into model objects with the shared Jackson
 * mapper. Record removal runs in two steps: cacheRecords deletes or flags the local row and posts
 * the user's remaining rows on the event bus, then deleteMarkedRemotely sends a DELETE for each
 * flagged row while the network is available. getInstance(Context) must have set a context before
 * any request is built, since the context supplies the base URL, the network check and the
 * database access.
 */
package com.draledor.mobile_and.services;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.Assessment;
import com.draledor.mobile_and.models.Device;
import com.draledor.mobile_and.models.MentisUser;
import com.draledor.mobile_and.models.events.Event;
import com.draledor.mobile_and.models.treatments.TreatmentAppointment;
import com.draledor.mobile_and.results.ListResult;
import com.draledor.mobile_and.services.network.JsonUtils;
import com.draledor.mobile_and.services.network.MultipartRequest;
import com.draledor.mobile_and.util.ApiHolder;
import com.draledor.mobile_and.util.DatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetch user profiles and devices, upload profile pictures and sync assessment records
 */
public class MentisUserService {

    private static final String TAG = MentisUserService.class.getSimpleName();
    /**
     * Base URL read in setContext and put in front of every request path built below.
     */
    private String serverUrl;
    /**
     * Lazily created shared instance returned by both getInstance overloads.
     */
    private static MentisUserService instance;
    private Context context;

    /**
     * Returns the shared instance without setting a context, so it relies on an earlier
     * getInstance(Context) call having set one.
     */
    public static MentisUserService getInstance() {
        if (instance == null) {
            instance = new MentisUserService();
        }
        return instance;
    }

    /**
     * Sets the context only when none is set yet, so a later call with a different context keeps
     * the first one.
     */
    public static MentisUserService getInstance(Context context) {
        if (instance == null) {
            instance = new MentisUserService();
        }
        if (!instance.isContextSet()) {
            instance.setContext(context);
        }
        return instance;
    }

    public boolean isContextSet() {
        return context != null;
    }

    /**
     * Both values stored here are used by every request builder, and the context also by the
     * database lookups and network checks below.
     */
    public void setContext(Context context) {
        this.context = context;
        this.serverUrl = context.getString(R.string.default_server);
    }

    /**
     * Uses the literal "-" as the uid path segment, giving the path /user/-/profile.
     */
    public void fetchProfile(final ProfileCallback callback) {
        fetchProfile("-", callback);
    }

    /**
     * Fetch a user profile from the server
     *
     * @param uid
     * @param callback
     */
    public void fetchProfile(String uid, final ProfileCallback callback) {
        String urlPath = "/user/" + uid + "/profile";
        ApiHolder.getApiClient().add(createJsonObjectRequest(urlPath, new JsonObjectCallback() {
            @Override
            public void onResult(JSONObject result) {
                // A null callback drops the result. A null result, from an empty body or a failed
                // request, reaches the callback as null, and parseUser also returns null when
                // mapping fails.
                if (callback != null) {
                    if (result != null) {
                        callback.onResult(parseUser(result));
                    } else {
                        callback.onResult(null);
                    }
                }
            }
        }));
    }

    /**
     * Upload a new profile pic
     *
     * @param image
     */
    public void uploadProfilePicture(String uid, Response.ErrorListener errorListener, Response.Listener<String> responseListener,
                                    File image) {
        // The file goes in a multipart part named profilePic, and both outcomes go straight to the
        // caller's listeners, with no re-authentication step in between.
        String url = serverUrl + "/user/" + uid + "/picture";
        ApiHolder.getApiClient().add(new MultipartRequest(url, errorListener, responseListener, image, "profilePic"));
    }

    /**
     * Send a DELETE request for the assessment of the appointment when the network is available
     *
     * @param appointment
     * @param listener
     */
    public void deleteAssessment(TreatmentAppointment appointment, Response.Listener<String> listener) {
        // With no network the request is skipped and the listener is never called.
        if (AssessmentManager.isNetworkAvailable(context)) {
            // Path example: uid u1, id 42 and version 3 give /user/u1/assessment/42/3.
            String eventUrl = "/user/" + appointment.uid + "/assessment/" + appointment.id + "/"
                    + appointment.version;
            ApiHolder.getApiClient().add(createStringRequest(eventUrl, listener));
        }
    }

    /**
     * Builds a DELETE request whose listener receives the response body on success and the error's
     * message on failure. Failures are also passed to ReauthHandler, which reacts to 401 and 403
     * statuses.
     */
    public StringRequest createStringRequest(String urlPath, final Response.Listener<String> listener) {
        String url = serverUrl + urlPath;

        return new StringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body is passed on as an empty string, and any other body unchanged.
                if (response.isEmpty()) {
                    listener.onResponse("");
                } else {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                // The failure message is delivered through the same success listener and may
                // itself be null.
                if (listener != null && error != null) {
                    listener.onResponse(error.getMessage());
                }
                ReauthHandler.handleAuthError(error, context);
            }
        });
    }

    /**
     * Updates treatmentAppointments and assessments in the local db
     *
     * @param uid
     * @param localRecId
     */
    public <T> void refreshLocalRecords(String remoteId, String version, String uid, Class<T> clazz, int localRecId) {
        // delete:mark the events with a deleted:true flag in the local db for later
        cacheRecords(remoteId, clazz, uid, localRecId);

        // delete requests for events marked with deleted:true
        deleteMarkedRemotely(clazz);
    }

    /**
     * Finds the row by its local _id and either deletes it or flags it deleted. It then posts the
     * user's rows that are not deleted, as a ListResult tagged with the class's simple name. The
     * row is cast to Assessment, so clazz has to be Assessment or a subtype. An unknown localRecId
     * skips straight to the query of remaining rows.
     */
    @SuppressWarnings("unchecked")
    public <T> void cacheRecords(String remoteId, Class<T> clazz, String uid, int localRecId) {
        try {
            // The DAO is keyed by String, while the lookups below filter on the _id column.
            Dao<T, String> dao = DatabaseHelper.getInstance(context).getDao(clazz, String.class);

            if (dao != null) {
                // delete:mark records with deleted:true
                QueryBuilder<T, String> queryBuilder = dao.queryBuilder();
                // Only the first match is handled, so at most one row is removed or flagged per
                // call.
                queryBuilder.where().eq("_id", localRecId);
                List<T> clazzList = dao.query(queryBuilder.prepare());
                if (clazzList.size() > 0) {
                    // records without a remote id are deleted locally, others are marked deleted
                    if (((Assessment) clazzList.get(0)).id == null) {
                        try {
                            DeleteBuilder deleteBuilder = dao.deleteBuilder();
                            deleteBuilder.where().eq("_id", ((Assessment)clazzList.get(0))._id);
                            dao.delete(deleteBuilder.prepare());
                        } catch (SQLException e) {
                            Log.e(TAG, "ERROR DELETING ASSESSMENT: " + e.getMessage(), e);
                        }
                    } else {
                        ((Assessment)clazzList.get(0)).deleted = true;
                        dao.update(clazzList.get(0));
                    }
                }

                // query the remaining records of the user
                QueryBuilder<T, String> remainingQueryBuilder = dao.queryBuilder();
                // For Event rows the remaining set is further limited to the user's event type ids
                // from AssessmentManager.
                if (Event.class.getName().equals(clazz.getName())) {
                    remainingQueryBuilder.where().eq("uid", uid).and().eq("deleted", false)
                            .and().in("eventTypeID", AssessmentManager.getEventTypeIds(uid));
                } else {
                    remainingQueryBuilder.where().eq("uid", uid).and().eq("deleted", false);
                }
                // The result is posted even when the list is empty, so a listener can clear what
                // it shows for that user.
                List<T> remainingRecords = dao.query(remainingQueryBuilder.prepare());

                // dispatch the remaining records
                AssessmentManager.getEventBus().post(new ListResult<>(remainingRecords, clazz.getSimpleName(), uid));
            }
        } catch (SQLException ex) {
            // A database failure is only logged, and in that case no ListResult is posted.
            Log.d(TAG, ex.getMessage());
        }
    }

    /**
     * On network connect, find records that have been marked as deleted and make requests to delete on remote server
     *
     * @param clazz
     * @param <T>
     */
    @SuppressWarnings("unchecked")
    public <T> void deleteMarkedRemotely(final Class<T> clazz) {
        try {
            // The query below takes flagged rows of every user, not only the one being refreshed.
            final Dao<T, String> dao = DatabaseHelper.getInstance(context).getDao(clazz, String.class);
            if (dao != null) {
                QueryBuilder<T, String> queryBuilder = dao.queryBuilder();
                queryBuilder.where().eq("deleted", true);
                List<T> deletedRecords = dao.query(queryBuilder.prepare());
                // Each row is cast to Assessment, and its uid, id and version fields form the
                // DELETE path.
                for (final Assessment deletedRecord : (List<Assessment>) deletedRecords) {
                    // The network check is made per row. Rows skipped while offline keep their
                    // flag and are sent by a later call.
                    if (AssessmentManager.isNetworkAvailable(context)) {
                        // The path has the same shape as in deleteAssessment, so both send the
                        // same request for a given row.
                        String deleteUrl = "/user/" + deletedRecord.uid + "/assessment/" + deletedRecord.id + "/" + deletedRecord.version;
                        ApiHolder.getApiClient().add(createDeleteRequest(deleteUrl, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Called only once the server has accepted the DELETE. A refused
                                // one leaves the row flagged, to be sent again by a later call.
                                try {
                                    DeleteBuilder builder = dao.deleteBuilder();
                                    builder.where().eq("_id", deletedRecord._id);
                                    dao.delete(builder.prepare());
                                } catch (SQLException e) {
                                    Log.e(TAG, "ERROR DELETING ASSESSMENT: " + e.getMessage(), e);
                                }
                            }
                        }));
                    }
                }
            }
        } catch (SQLException ex) {
            // Like cacheRecords, a database failure here is only logged.
            Log.d(TAG, ex.getMessage());
        }
    }

    /**
     * Fetch a user's devices from the server
     *
     * @param uid
     * @param callback
     */
    public void fetchDevices(String uid, final DevicesCallback callback) {
        // Example: uid u1 gives the path /user/u1/devices.
        String urlPath = "/user/" + uid + "/devices";
        ApiHolder.getApiClient().add(createJsonArrayRequest(urlPath, new MentisUserService.JsonArrayCallback() {
            @Override
            public void onResult(JSONArray result) {
                // An empty array, a failed request and a mapping failure all reach the callback as
                // null.
                if (callback != null) {
                    if (result != null) {
                        callback.onResult(parseDevices(result));
                    } else {
                        Log.d("JSON", "Response getUserDevices was null");
                        callback.onResult(null);
                    }
                }
            }
        }));
    }

    /**
     * Parsing JSON resultKeys into a valid user
     *
     * @param mentisUser
     * @return
     */
    private MentisUser parseUser(JSONObject mentisUser) {
        // Turns the org.json object back into a string and maps it with the shared Jackson mapper.
        // Any exception, not only parse and mapping errors, gives null.
        try {
            String json = mentisUser.toString();
            Log.d(TAG, "fragment_profile response : " + json);
            return JsonUtils.getMapper().readValue(json, MentisUser.class);
        } catch (JsonParseException | JsonMappingException jpe) {
            Log.d(TAG, jpe.getMessage());
            return null;
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Same mapping into an array as parseUser, but only IOException and its subclasses are caught.
     */
    private Device[] parseDevices(JSONArray jsonArray) {
        try {
            return JsonUtils.getMapper().readValue(jsonArray.toString(), Device[].class);
        } catch (JsonParseException | JsonMappingException jpe) {
            Log.d(TAG, jpe.getMessage());
            return null;
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * build a json array request object
     *
     * @param urlPath
     * @param callback
     * @return
     */
    public JsonArrayRequest createJsonArrayRequest(String urlPath, final JsonArrayCallback callback) {
        // Uses the constructor without a method argument, which Volley sends as GET. An empty
        // array and any error both reach the callback as null, and errors also go to
        // ReauthHandler.
        String jsonUrl = serverUrl + urlPath;
        Log.d("JSON", "JSON REQ: " + jsonUrl);

        JsonArrayRequest request = new JsonArrayRequest(jsonUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (response.length() == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                callback.onResult(null);
                ReauthHandler.handleAuthError(error, context);
            }
        });
        // A 20 000 ms timeout with zero retries, so Volley does not resend a slow or failed
        // request.
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

    public StringRequest createDeleteRequest(String urlPath, final Response.Listener<String> listener) {
        String url = serverUrl + urlPath;

        // The listener gets the body on success only; a failure is logged and handed to the
        // re-authentication handler.
        return new StringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.isEmpty()) {
                    listener.onResponse("");
                } else {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                ReauthHandler.handleAuthError(error, context);
            }
        });
    }

    /**
     * build a json object request
     *
     * @param urlPath
     * @param callback
     * @return
     */
    public JsonObjectRequest createJsonObjectRequest(String urlPath, final JsonObjectCallback callback) {
        // A null body with this constructor makes Volley send a GET. Unlike the array builder,
        // errors here are not passed to ReauthHandler.
        String jsonUrl = serverUrl + urlPath;
        Log.d("JSON", "JSON REQ: " + jsonUrl);

        JsonObjectRequest request = new JsonObjectRequest(jsonUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An empty object is treated like a failure and passed on as null.
                if (response.length() == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                callback.onResult(null);
            }
        });
        // A 25 000 ms timeout with zero retries.
        request.setRetryPolicy(new DefaultRetryPolicy(25 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return request;
    }


    // interfaces for async callbacks
    public interface ProfileCallback {
        /**
         * Receives the mapped user, or null on an empty, failed or unmappable response.
         */
        void onResult(MentisUser user);
    }

    public interface DevicesCallback {
        /**
         * Receives the mapped devices, or null on an empty, failed or unmappable response.
         */
        void onResult(Device[] devices);
    }

    public interface JsonObjectCallback {
        /**
         * Receives the raw object, or null for an empty body or an error.
         */
        void onResult(JSONObject result);
    }

    public interface JsonArrayCallback {
        /**
         * Receives the raw array, or null for an empty array or an error.
         */
        void onResult(JSONArray result);
    }

}
