/*
 * Keeps one tracked-symptoms record per user in the local database and sends offline records to
 * the server. saveOfflineSymptoms replaces a user's stored records with a new one flagged offline.
 * syncOfflineSymptoms later reads all offline records on a background task and, while holding a
 * lock shared by all instances, posts each one through postTrackedSymptoms. It then blocks on a
 * RequestFuture until the reply arrives. A non-null reply clears the record's offline flag, and
 * every answered record also starts a daily tracker fetch and posts a SyncResult on the event bus.
 */
package com.draledor.mobile_and.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.RequestFuture;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.symptoms.TrackedSymptoms;
import com.draledor.mobile_and.util.ApiHolder;
import com.draledor.mobile_and.util.DatabaseHelper;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sync offline symptoms
 */
public class TrackedSymptomsSync {

    private static final String TAG = TrackedSymptomsSync.class.getSimpleName();
    private RequestQueue requestQueue;
    private DatabaseHelper databaseManager;
    private String serverUrl;
    private Context context;
    /**
     * Static, so syncs started from different instances run one at a time.
     */
    private static Object lock = new Object();

    private TrackedSymptomsSync() {
    }

    public TrackedSymptomsSync(Context context) {
        this.context = context;
        initialize();
    }

    private void initialize() {
        this.requestQueue = ApiHolder.getApiClient();
        this.databaseManager = DatabaseHelper.getInstance(context);
        this.serverUrl = context.getString(R.string.default_server);
    }

    /**
     * Replace the stored tracked symptoms of the user with a new offline record
     *
     * @param symptoms
     * @param uid
     */
    public void saveOfflineSymptoms(String[] symptoms, String uid) {
        // If the delete fails, the error is logged and the insert below still runs.
        try {
            Dao<TrackedSymptoms, String> dao = this.databaseManager.getDao(TrackedSymptoms.class);
            try {
                DeleteBuilder deleteBuilder = dao.deleteBuilder();
                deleteBuilder.where().eq("uid", uid);
                dao.delete(deleteBuilder.prepare());
            } catch (SQLException e) {
                Log.e(TAG, "ERROR DELETING ASSESSMENT: " + e.getMessage(), e);
            }
            TrackedSymptoms trackedSymptoms = new TrackedSymptoms();
            trackedSymptoms.uid = uid;
            // Flagged offline so that the next syncOfflineSymptoms call sends it.
            trackedSymptoms.offline = true;
            trackedSymptoms.symptoms = symptoms;
            dao.create(trackedSymptoms);
        } catch (SQLException e) {
            Log.e(TAG, "error syncing offline observation period : " + e.getMessage(), e);
        }
    }

    /**
     * Post available offline symptoms to server
     */
    public void postTrackedSymptoms(String[] symptoms, String uid, RequestFuture futureCallback) {
        JSONObject requestJson = new JSONObject();
        try {
            // Body example: symptoms a and b give {"dailyTrackerIds":["a","b"]}.
            requestJson.put("dailyTrackerIds", new JSONArray(Arrays.asList(symptoms)));
        } catch (Exception e) {
            Log.e(TAG, "Invalid JSON", e);
            return;
        }

        // The RequestFuture serves as both success and error listener, so its get() returns the
        // response array or throws ExecutionException on failure.
        JsonArrayRequest postReq =
                new JsonArrayRequest(Request.Method.POST, serverUrl + "/user/" + uid + "/trackedSymptoms",
                        requestJson, futureCallback, futureCallback) {
                };

        requestQueue.add(postReq);
    }

    /**
     * Post offline tracked symptoms to the server and mark the posted ones as synced
     */
    public void syncOfflineSymptoms() {
        new AsyncTask<String,Void,Void>() {
            @Override
            protected Void doInBackground(String... params) {
                // Holding the lock for the whole loop makes a second sync wait until the first has
                // handled all its records.
                synchronized(lock) {
                    try {
                        Dao<TrackedSymptoms, String> dao = databaseManager.getDao(TrackedSymptoms.class);
                        QueryBuilder<TrackedSymptoms, String> queryBuilder = dao.queryBuilder();
                        queryBuilder.where().eq("offline", true);
                        List<TrackedSymptoms> offlineRecords = dao.query(queryBuilder.prepare());
                        for (TrackedSymptoms trackedSymptom : offlineRecords) {
                            // Each record gets a fresh future. get() blocks this background thread
                            // until the reply arrives, so records are posted one after another.
                            RequestFuture<JSONArray> requestFuture = RequestFuture.newFuture();
                            postTrackedSymptoms(trackedSymptom.symptoms, trackedSymptom.uid, requestFuture);
                            try {
                                JSONArray symptoms = requestFuture.get();
                                boolean updated = false;
                                // A null reply leaves the record offline so it is sent again by a
                                // later sync.
                                if (symptoms != null) {
                                    trackedSymptom.offline = false;
                                    dao.update(trackedSymptom);
                                    updated = true;

                                }
                                // The tracker fetch and the SyncResult follow any reply, with
                                // updated telling whether the record was marked synced. A failed
                                // request skips both.
                                AssessmentManager.startDailyTrackerGet(trackedSymptom.uid, "eveningScale");
                                AssessmentManager.getEventBus().post(new SyncResult(updated, trackedSymptom.uid));
                            } catch (InterruptedException | ExecutionException e) {
                                Log.e(TAG, "Tracked Sx Offline Synch Issue", e);
                            }
                        }
                    } catch (SQLException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Event bus payload naming the user and whether that user's record was marked synced.
     */
    public class SyncResult {
        public boolean synced;
        public String uid;

        public SyncResult(boolean success, String uid){
            this.uid = uid;
            this.synced = success;
        }

    }
}
