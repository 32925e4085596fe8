/*
 * Stores, downloads and uploads daily tracker records, combining a local ORMLite table with
 * authenticated Volley requests, and chooses the work by intent action. "POST" saves the trackers
 * carried in the intent as offline rows (offline = 1), then uploads all offline rows if the
 * network is available. "GET" downloads scale definitions for a user and scale type and replaces
 * the stored definitions. "OFFLINE" only uploads pending rows. An upload groups the offline rows
 * by uid and sends one request per user; on success, a background AsyncTask writes the server ids
 * and versions back and clears the offline flag.
 */
package com.draledor.mobile_and.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.DailyTracker.DailyTracker;
import com.draledor.mobile_and.models.PostResponse;
import com.draledor.mobile_and.results.IntResult;
import com.draledor.mobile_and.services.network.JacksonRequest;
import com.draledor.mobile_and.util.ApiHolder;
import com.draledor.mobile_and.util.ClientIdGenerator;
import com.draledor.mobile_and.util.DatabaseHelper;

import org.parceler.Parcels;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyTrackerService extends IntentService {

    private static final String TAG = DailyTrackerService.class.getSimpleName() ;
    private RequestQueue requestQueue;
    private String serverUrl;

    private DatabaseHelper databaseHelper;

    /**
     * This label goes into every IntResult this service posts.
     */
    private String trackerLabel = "Daily Tracker";

    /**
     * Assigned in onStartCommand, which runs for each intent before that intent reaches
     * onHandleIntent.
     */
    private com.squareup.otto.Bus eventBus;

    public DailyTrackerService() {
        super("DailyTrackerService");
    }

    public DailyTrackerService(String name) {
        super(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        eventBus = AssessmentManager.getEventBus();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Context ctx = getApplicationContext();
        requestQueue = ApiHolder.getApiClient();
        databaseHelper = DatabaseHelper.getInstance(ctx);
        serverUrl = getString(R.string.default_server);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Both extras are read for every action, but each branch uses only the ones it needs.
            final String uid = intent.getStringExtra("uid");
            final String scaleType = intent.getStringExtra("scale_type");
            if ("POST".equals(action)) {
                // A POST intent must carry extras holding a Parceler-wrapped tracker list under
                // "arr".
                List<DailyTracker> arr = Parcels.unwrap(intent.getExtras().getParcelable("arr"));
                // Rows are stored before any upload is tried. If the upload fails or the device is
                // offline, they stay flagged and a later POST or OFFLINE intent sends them.
                saveOfflineTrackers(arr, uid);
                if (AssessmentManager.isNetworkAvailable(this)) {
                    syncOfflineTrackers();
                }
            } else if ("GET".equals(action)) {
                // For uid "42" and scaleType "X" this gives
                // "/user/42/scale-definitions?scaleType=X".
                String endpoint = new StringBuilder().append("/user/").append(uid).append("/scale-definitions" +
                        "?scaleType=" + scaleType).toString();
                fetchTrackers(endpoint, uid, scaleType);
            } else if ("OFFLINE".equals(action)) {
                syncOfflineTrackers();
            }
        }
    }

    /**
     * Sends the trackers as the JSON body. The server's answer is an array of PostResponse,
     * matched to the trackers by position in updatePostedTrackers.
     */
    private void postTrackers(final List<DailyTracker> trackers, final String uid) {
        String endpoint = new StringBuilder().append("/user/").append(uid).append("/assessments").toString();
        String url = serverUrl + endpoint;
        Log.d(TAG, "Posting Daily Tracker");
        JacksonRequest<PostResponse[]> request = new JacksonRequest<PostResponse[]>(
                Request.Method.POST, url, trackers, PostResponse[].class,
                new Response.Listener<PostResponse[]>() {
                    @Override
                    public void onResponse(final PostResponse[] responses) {
                        // Volley runs listeners on the main thread, so the database writes are
                        // moved onto an AsyncTask.
                        new AsyncTask<PostResponse[], Void, Void>() {
                            @Override
                            protected Void doInBackground(PostResponse[]... params) {
                                updatePostedTrackers(trackers, params[0], uid);
                                return null;
                            }
                        }.execute(responses);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the rows keep offline = 1, so the next sync sends them again.
                        ReauthHandler.handleAuthError(error, DailyTrackerService.this.getApplicationContext());
                        Log.e(TAG, "Failed to post daily trackers ", error);
                    }
                }
        ) {
            @Override
            public Map getHeaders() throws AuthFailureError {
                return authHeaders();
            }

            public HashMap<String, String> authHeaders() {
                HashMap<String, String> result = new HashMap<>();
                result.put("Authorization", getBaseContext().getString(R.string.api_basicauth));
                return result;
            }
        };

        requestQueue.add(request);
    }

    private void fetchTrackers(String endpoint, final String uid, final String scaleType) {
        Log.d(TAG, "Get Daily Tracker");
        JacksonRequest<DailyTracker[]> jsObjRequest = new JacksonRequest<DailyTracker[]>(
                Request.Method.GET, serverUrl + endpoint, null, DailyTracker[].class,
                new Response.Listener<DailyTracker[]>() {
                    @Override
                    public void onResponse(final DailyTracker[] response) {

                        // A null response leaves the stored definitions untouched.
                        if (response != null) {
                            new AsyncTask<DailyTracker[], Void, Void>() {

                                @Override
                                protected Void doInBackground(DailyTracker[]... params) {
                                    List<DailyTracker> arr = Arrays.asList(params[0]);
                                    saveTrackers(arr, uid, scaleType);
                                    return null;
                                }
                            }.execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, error.getMessage(), error);
                        ReauthHandler.handleAuthError(error, DailyTrackerService.this.getApplicationContext());
                    }

                }

        ) {
            @Override
            public Map getHeaders() throws AuthFailureError {
                return authHeaders();
            }

            public HashMap<String, String> authHeaders() {
                HashMap<String, String> result = new HashMap<>();
                result.put("Authorization", getBaseContext().getString(R.string.api_basicauth));
                return result;
            }
        };

        requestQueue.add(jsObjRequest);
    }

    /**
     * Returning early on an empty list means an empty server answer never clears the stored
     * definitions.
     */
    private void saveTrackers(List<DailyTracker> trackers, String uid, String scaleType) {
        if (trackers == null || trackers.isEmpty()) return;

        try {
            Dao<DailyTracker, String> dailyTrackerDao = databaseHelper.getDailyTrackerDao();

            // Deletes every stored row for this user and scale type before writing the downloaded
            // set, so definitions the server no longer returns disappear.
            DeleteBuilder<DailyTracker, String> deleteBuilder = dailyTrackerDao.deleteBuilder();
            deleteBuilder.where().eq("uid", uid).and()
                    .eq("scaleType", scaleType);

            deleteBuilder.delete();

            for (DailyTracker tracker : trackers) {
                // The rows for this uid and scaleType were just deleted, so a match here is a row
                // with the same server id under this uid that the delete left in place. It is
                // overwritten by copying its local _id.
                QueryBuilder<DailyTracker, String> queryBuilder = dailyTrackerDao.queryBuilder();
                queryBuilder.where().eq("id", tracker.id).and().eq("uid", uid);
                List<DailyTracker> dailyTrackers = dailyTrackerDao.query(queryBuilder.prepare());

                tracker.uid = uid;
                tracker.offline = 0;
                tracker.scaleType = scaleType;
                // Downloaded rows are marked as synced definitions, so syncOfflineTrackers never
                // uploads them.
                tracker.isDefinition = true;

                if (dailyTrackers != null && dailyTrackers.size() > 0) {
                    tracker._id = dailyTrackers.get(0)._id;
                    dailyTrackerDao.update(tracker);
                } else {
                    dailyTrackerDao.create(tracker);
                }
            }

        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void saveOfflineTrackers(List<DailyTracker> trackers, String uid) {
        for (DailyTracker tracker : trackers) {
            // Each tracker gets a client id from ClientIdGenerator before it is stored.
            tracker.clientThingId = ClientIdGenerator.generate(this, tracker);
        }

        if (trackers == null || trackers.isEmpty()) return;

        try {
            Dao<DailyTracker, String> dailyTrackerDao = databaseHelper.getDailyTrackerDao();

            for (DailyTracker tracker : trackers) {
                // This flag is what syncOfflineTrackers selects on.
                tracker.offline = 1;
                tracker.uid = uid;

                QueryBuilder<DailyTracker, String> queryBuilder = dailyTrackerDao.queryBuilder();
                // Rows are matched on their local _id and uid. An existing row is updated in
                // place; otherwise a new one is inserted.
                queryBuilder.where().eq("_id", tracker._id).and()
                        .eq("uid", tracker.uid);
                List<DailyTracker> dailyTrackers = dailyTrackerDao.query(queryBuilder.prepare());

                if (dailyTrackers != null && dailyTrackers.size() > 0) {
                    dailyTrackerDao.update(tracker);
                } else {
                    dailyTrackerDao.create(tracker);
                }
            }

            // Result codes: 0 saved while online, 1 save failed, 2 saved for later sync
            if (AssessmentManager.isNetworkAvailable(this)) {
                eventBus.post(new IntResult(0, trackerLabel, uid));
            } else {
                postSyncEvent(uid, trackerLabel);
            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
            // Result code 1 is posted on failure. The loop runs without a transaction, so rows
            // written before the exception stay stored.
            eventBus.post(new IntResult(1, trackerLabel, uid));
        }
    }

    /**
     * Requires postResponses to have at least as many entries as dailyTrackers, in the same order,
     * because element i of one is paired with element i of the other.
     */
    private void updatePostedTrackers(List<DailyTracker> dailyTrackers, PostResponse[] postResponses, String uid) {
        try {
            Dao<DailyTracker, String> dailyTrackerDao = databaseHelper.getDailyTrackerDao();

            for (int i = 0; i < dailyTrackers.size(); i++) {
                DailyTracker dailyTracker = dailyTrackers.get(i);
                PostResponse postResponse = postResponses[i];
                // The server id and version are copied onto the row, and offline is set to 0 so
                // later syncs skip it.
                dailyTracker.id = postResponse.id;
                dailyTracker.version = postResponse.version;
                dailyTracker.offline = 0;

                // This lookup matches on the local _id alone, not on uid.
                List<DailyTracker> offlineTrackers = dailyTrackerDao.queryForEq("_id",
                        dailyTracker._id);

                if(offlineTrackers != null && offlineTrackers.size() > 0) {
                    dailyTrackerDao.update(dailyTracker);
                } else {
                    dailyTrackerDao.create(dailyTracker);
                }
            }
        } catch (SQLException e) {
            // Only the exception message is logged; remaining trackers in the list are not written
            // once an exception occurs.
            Log.e(TAG, "error updating posted Appointments to the backend : " +
                    e.getMessage());
        }
    }

    private void syncOfflineTrackers() {
        try {
            Dao<DailyTracker, String> dao = databaseHelper.getDailyTrackerDao();
            QueryBuilder<DailyTracker, String> queryBuilder = dao.queryBuilder();
            // Selects pending rows for every user, not only the one named in the current intent.
            queryBuilder.where().eq("offline", 1);
            PreparedQuery<DailyTracker> preparedQuery = queryBuilder.prepare();

            List<DailyTracker> trackers = dao.query(preparedQuery);
            HashMap<String, ArrayList<DailyTracker>> trackersMap = groupByUid(trackers);
            for (Map.Entry<String, ArrayList<DailyTracker>> entry : trackersMap.entrySet()) {
                // Each user's batch is an independent request to "/user/<uid>/assessments". A
                // failure for one user leaves only that user's rows flagged offline.
                postTrackers(entry.getValue(), entry.getKey());
            }
        } catch (SQLException e){
            Log.e(TAG, "Failure to sync offline daily trackers", e);
        }
    }

    /**
     * For trackers with uids [a, b, a] this returns {a: [first, third], b: [second]}. Order within
     * each list follows the input, but HashMap iteration order across users is unspecified.
     */
    private HashMap<String, ArrayList<DailyTracker>> groupByUid(List<DailyTracker> trackers) {
        HashMap<String, ArrayList<DailyTracker>> trackersMap = new HashMap<>();
        for(DailyTracker tracker : trackers) {
            ArrayList<DailyTracker> list = trackersMap.get(tracker.uid);

            if(list != null) {
                list.add(tracker);
            } else {
                list = new ArrayList<>();
                list.add(tracker);
                trackersMap.put(tracker.uid, list);
            }
        }
        return trackersMap;
    }

    private void postSyncEvent(String uid, String eventLabel) {
        // Code 2 is posted only when the device is offline at save time, meaning the rows wait for
        // a later sync.
        eventBus.post(new IntResult(2, eventLabel, uid));
    }
}
