/*
 * Stores observation timers in the local database and pushes those flagged offline to the server.
 * syncOfflineTimers reads every offline timer, groups them by uid and posts each group in one
 * request to that user's events endpoint. When the server answers, a background task clears the
 * offline flag on each timer that was sent. saveTimer writes a timer without setting an already
 * posted row offline again, and findCurrentTimer looks up a user's timer by its isCurrent flag.
 * The request queue, database helper and server URL are all set up from the context in the
 * constructor.
 */
package com.draledor.mobile_and.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.ObservationTimer;
import com.draledor.mobile_and.models.PostResponse;
import com.draledor.mobile_and.services.network.JacksonRequest;
import com.draledor.mobile_and.util.ApiHolder;
import com.draledor.mobile_and.util.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sync offline observation timers
 */
public class ObservationTimerSync {

    private static final String TAG = ObservationTimerSync.class.getSimpleName();

    private RequestQueue requestQueue;
    private DatabaseHelper databaseManager;
    private String serverUrl;
    private Context context;

    private ObservationTimerSync() {
    }

    public ObservationTimerSync(Context context) {
        this.context = context;
        initialize();
    }

    /**
     * Caches the shared request queue, the database helper and the base URL read from
     * default_server.
     */
    private void initialize() {
        this.requestQueue = ApiHolder.getApiClient();
        this.databaseManager = DatabaseHelper.getInstance(context);
        this.serverUrl = context.getString(R.string.default_server);
    }

    /**
     * Post the given observation timers of a user to the server
     */
    public void postObservationTimers(final List<ObservationTimer> timers, final String uid) {
        // Example: uid u1 gives the server URL followed by /user/u1/events.
        String endpoint = String.format(serverUrl + "/user/%s/events", uid);

        // The timers list is serialized as the body, and the reply is read as a PostResponse
        // array. Only the reply's arrival is used, not its contents.
        JacksonRequest<PostResponse[]> postReq =
                new JacksonRequest<PostResponse[]>(Request.Method.POST, endpoint, timers,
                        PostResponse[].class, new Response.Listener<PostResponse[]>() {
                    @Override
                    public void onResponse(final PostResponse[] response) {
                        Log.d(TAG, "ObservationTimers post success");
                        // The database updates run on an AsyncTask, off the main thread where
                        // Volley delivers responses.
                        new AsyncTask<PostResponse[], Void, Void>() {
                            @Override
                            protected Void doInBackground(PostResponse[]... params) {
                                // Marks the timers that were sent, not entries taken from the
                                // response.
                                markTimersSynced(timers);
                                return null;
                            }
                        }.execute(response);
                        }
                    }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // String.valueOf turns a null message into the text "null" before logging.
                        Log.e(TAG, String.valueOf(error.getMessage()));
                        ReauthHandler.handleAuthError(error, context);
                    }
                }
            );
        requestQueue.add(postReq);
    }

    /**
     * Populate the map of timers by uid
     */
    private HashMap<String, ArrayList<ObservationTimer>> groupByUid(List<ObservationTimer> timers) {
        // Builds one list per uid, in the order the timers appear. Timers with a null uid share
        // the single null key.
        HashMap<String, ArrayList<ObservationTimer>> timersMap = new HashMap<>();

        for (ObservationTimer timer : timers) {
            ArrayList<ObservationTimer> value = timersMap.get(timer.uid);
            if (null != value) {
                value.add(timer);
            } else {
                value = new ArrayList<>();
                value.add(timer);
                timersMap.put(timer.uid, value);
            }
        }
        return timersMap;
    }

    /**
     * Mark observationTimer offline records as false after they have been posted to the server
     */
    private void markTimersSynced(List<ObservationTimer> timers)  {
        try{
            // Each timer gets its own UPDATE on the id column. An SQLException stops the loop, so
            // later timers stay offline and are posted again on the next sync.
            for (int i = 0; i < timers.size(); i++) {
                ObservationTimer timer = timers.get(i);
                Dao<ObservationTimer, Integer> dao = this.databaseManager.getObservationTimerDao();
                UpdateBuilder<ObservationTimer, Integer> updateBuilder = dao.updateBuilder();
                updateBuilder.where().eq("id", timer.id);
                updateBuilder.updateColumnValue("offline", false);
                updateBuilder.update();
            }
        } catch (SQLException e) {
            Log.e(TAG, "error updating Observation Timers posted to the backend : " + e.getMessage());
        }
    }

    /**
     * Find currently offline observationTimers in the database
     */
    public void syncOfflineTimers() {
        try {
            Dao<ObservationTimer, Integer> dao = this.databaseManager.getObservationTimerDao();
            QueryBuilder<ObservationTimer, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("offline", true);
            // When no timer is offline the map is empty and nothing is sent.
            List<ObservationTimer> timers = dao.query(queryBuilder.prepare());

            for (Map.Entry<String, ArrayList<ObservationTimer>> entry : groupByUid(timers).entrySet()) {
                postObservationTimers(entry.getValue(), entry.getKey());
            }
        } catch (SQLException e) {
            Log.e(TAG, "error syncing offline observation period : " + e.getMessage(), e);
        }
    }

    /**
     * A null timer is ignored. createOrUpdate inserts or updates depending on whether the id is
     * already stored. A stored row that has been posted stays marked posted, so a caller's older
     * copy does not queue it again.
     */
    public void saveTimer(ObservationTimer observationTimer) {
        try {
            if (observationTimer != null) {
                Dao<ObservationTimer, Integer> dao = this.databaseManager.getObservationTimerDao();
                ObservationTimer stored = dao.queryForSameId(observationTimer);
                // Example: an incoming offline true with a stored row offline false gives false,
                // and with no stored row it stays true. An incoming false always stays false.
                observationTimer.offline = observationTimer.offline && (stored == null || stored.offline);
                dao.createOrUpdate(observationTimer);
            }
        } catch (SQLException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Find the timer with the current flag set for the specified user
     * @param uid
     * @return current ObservationTimer
     */
    public ObservationTimer findCurrentTimer(String uid, boolean currentFlag) {
        try {
            Dao<ObservationTimer, Integer> dao = this.databaseManager.getObservationTimerDao();
            QueryBuilder<ObservationTimer, Integer> queryBuilder = dao.queryBuilder();
            // Returns only the first match, or null when none is found or the query fails. Passing
            // false for currentFlag finds a non-current timer instead.
            queryBuilder.where().eq("isCurrent", currentFlag).and().eq("uid", uid);
            return dao.queryForFirst(queryBuilder.prepare());

        } catch (SQLException ex) {
            Log.e(TAG, ex.getMessage(), ex);
            return null;
        }
    }
}
