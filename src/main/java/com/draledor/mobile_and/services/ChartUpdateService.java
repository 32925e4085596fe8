/*
 * Fetches a user's mobile chart and delivers it on the shared event bus, answering from a local
 * database cache when it can and from an authenticated Volley GET otherwise. onHandleIntent builds
 * the endpoint from the intent extras and hands it to loadChart. loadChart first purges cache rows
 * older than 30 minutes and then looks up a row for the same uid and end date. On a hit it posts
 * the parsed chart and stops; on a miss the request's parseNetworkResponse stores the raw response
 * bytes as a new cache row and posts the parsed chart. Both paths post the same kind of
 * ListResult.
 */
package com.draledor.mobile_and.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.util.ISO8601DateFormat;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.charting.ChartParent;
import com.draledor.mobile_and.models.charting.ChartingSourceModel;
import com.draledor.mobile_and.results.ListResult;
import com.draledor.mobile_and.services.network.JacksonRequest;
import com.draledor.mobile_and.services.network.JsonUtils;
import com.draledor.mobile_and.util.ApiHolder;
import com.draledor.mobile_and.util.DatabaseHelper;
import com.draledor.mobile_and.util.DateUtils;
import com.draledor.mobile_and.util.TextUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChartUpdateService extends IntentService {

    private static final String TAG = ChartUpdateService.class.getSimpleName();
    /**
     * These fields are assigned in onCreate, which runs before any onHandleIntent call, so the
     * handler methods can use them directly.
     */
    private RequestQueue requestQueue;
    private ObjectMapper objectMapper;
    private String serverUrl;
    private DatabaseHelper databaseHelper;

    public ChartUpdateService() {
        super("ChartUpdateService");
    }

    public ChartUpdateService(String name) {
        super(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Context ctx = getApplicationContext();
        requestQueue = ApiHolder.getApiClient();
        databaseHelper = DatabaseHelper.getInstance(ctx);

        objectMapper = new ObjectMapper();
        objectMapper.setDateFormat(new ISO8601DateFormat());
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        // Every endpoint built below begins with "/", and it is joined to this base URL with no
        // separator.
        serverUrl = getString(R.string.default_server);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();

            String journeyEndDate = intent.getStringExtra("journeyEndDate");
            // The extra is parsed even when it is absent. The resulting date, possibly null, also
            // becomes the cache key passed to loadChart.
            Date endDate = DateUtils.parseTimestamp(journeyEndDate);
            String callDateStr = TextUtil.formatDate(endDate);
            final String uid = intent.getStringExtra("uid");
            // Only the "GET" action is handled; an intent with any other action does nothing.
            if ("GET".equals(action)) {
                StringBuilder endpointBuilder = new StringBuilder();
                // For uid "42" this gives "/user/42/mobile-chart", or
                // "/user/42/mobile-chart?endDate=<formatted date>" when the condition below holds.
                endpointBuilder.append("/user/").append(uid).append("/mobile-chart");

                boolean hasEndDate = intent.hasExtra("journeyEndDate");
                // The query parameter is added only when the extra exists and formats to a
                // non-empty string; otherwise the URL carries no end date.
                if (hasEndDate && !TextUtils.isEmpty(callDateStr)) {
                    endpointBuilder.append("?endDate=").append(callDateStr);
                }
                String endpoint = endpointBuilder.toString();
                loadChart(endpoint, uid, endDate);
            }

        }
    }

    private void loadChart(String endpoint, final String uid, final Date endDate) {
        // Purging first means any hit from readCachedChart was synced within the last 30 minutes.
        deleteExpiredCache();

        // Serve the chart from the local cache when one is stored for this user and end date
        ChartParent chartParent = readCachedChart(endDate, uid);

        if (chartParent != null) {
            // The payload and tag match what the network path posts, so subscribers get the same
            // result whichever source served it. The return skips the network request.
            AssessmentManager.getEventBus().post(new ListResult<ChartParent>(chartParent, "journeyChartParent", uid));
            return;
        }

        final JacksonRequest<ChartParent> request = new JacksonRequest<ChartParent>(
                Request.Method.GET, serverUrl + endpoint, null, ChartParent.class,
                new Response.Listener<ChartParent>() {
                    // Left empty because caching and posting happen in parseNetworkResponse below.
                    @Override
                    public void onResponse(ChartParent response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, error.getMessage(), error);
                        // Errors are logged and passed to ReauthHandler. Nothing is posted to the
                        // event bus, so subscribers get no result for a failed fetch.
                        ReauthHandler.handleAuthError(error, ChartUpdateService.this.getApplicationContext());
                    }

                }

        ) {
            @Override
            public Map getHeaders() throws AuthFailureError {
                return authHeaders();
            }

            @Override
            protected Response<ChartParent> parseNetworkResponse(NetworkResponse
                                                                         response) {
                Response<ChartParent> superResponse =
                        super.parseNetworkResponse(response);
                // Only a successfully parsed response is cached and posted. The cache stores the
                // raw response bytes, which readCachedChart later parses again.
                if (superResponse.result != null) {
                    cacheChart(response.data, endDate, uid);
                    // This runs on Volley's network thread, not the main thread, before the empty
                    // listener above is called.
                    AssessmentManager.getEventBus().post(new ListResult<ChartParent>(superResponse.result, "journeyChartParent", uid));
                }
                return superResponse;
            }

            public HashMap<String, String> authHeaders() {
                HashMap<String, String> result = new HashMap<>();
                // The same Authorization value, read from a string resource, is sent on every
                // request.
                result.put("Authorization", getBaseContext().getString(R.string.api_basicauth));
                return result;
            }
        };

        // Queuing returns immediately, so loadChart ends before the response arrives and the
        // result reaches subscribers asynchronously.
        requestQueue.add(request);
    }

    // Removes cached charts synced more than 30 minutes ago
    private void deleteExpiredCache() {
        try {
            Dao<ChartingSourceModel, Void> dao = databaseHelper.getDao(ChartingSourceModel
                    .class);
            DeleteBuilder builder = dao.deleteBuilder();

            Calendar calendar = Calendar.getInstance();
            // At 10:45 the cutoff is 10:15. A row synced at 10:14 is deleted, while one synced at
            // exactly 10:15 survives the strict less-than comparison.
            calendar.add(Calendar.MINUTE, -30);
            // The delete covers every user and end date, not just the chart being loaded.
            builder.where().lt("lastSyncDate", calendar.getTime());

            dao.delete(builder.prepare());

        } catch (SQLException e) {
            // A failed purge is only logged, and loadChart goes on to read the cache as it stands.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Inserts a new row on every successful fetch without removing earlier rows for the same uid
     * and end date; readCachedChart uses only the first match.
     */
    private void cacheChart(byte[] data, Date endDate, String uid) {
        try {
            Dao<ChartingSourceModel, Void> dao = databaseHelper.getDao(ChartingSourceModel.class);

            ChartingSourceModel chartingSourceModel = new ChartingSourceModel();
            chartingSourceModel.endDate = endDate;
            chartingSourceModel.uid = uid;
            chartingSourceModel.data = data;
            // This timestamp is what deleteExpiredCache compares against the 30-minute cutoff.
            chartingSourceModel.lastSyncDate = Calendar.getInstance().getTime();

            dao.create(chartingSourceModel);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns null when no row matches, when the query fails, or when the stored bytes fail to
     * parse. Any of these makes loadChart fall back to the network.
     */
    private ChartParent readCachedChart(Date endDate, String uid) {
        ChartParent result = null;
        try {
            Dao<ChartingSourceModel, Void> dao = databaseHelper.getDao(ChartingSourceModel.class);

            QueryBuilder<ChartingSourceModel, Void> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("uid", uid).and().eq("endDate", endDate);
            ChartingSourceModel chartingSourceModel = dao.queryForFirst(queryBuilder.prepare());

            if (chartingSourceModel != null)
                result = JsonUtils.getMapper().readValue(chartingSourceModel.data, ChartParent.class);
        } catch (SQLException | IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }
}
