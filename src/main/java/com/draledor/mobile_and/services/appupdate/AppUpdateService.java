/*
 * Checks in the background whether the server offers a newer Android app version than the one
 * installed, and opens UpdateDialog if so. A "GET" intent builds a lock key from the action, the
 * version key and the session user's id, then sets that key's flag in a static map and queues a
 * Volley request. Its response goes to an AsyncTask, which reads the user's stored AppVersion row
 * and decides whether to show the dialog. The flag stays true while a check or dialog is pending.
 * unlock clears it, and is called from the error listener, from a no-update decision and from
 * UpdateDialog when the user postpones.
 */
package com.draledor.mobile_and.services.appupdate;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.otto.Bus;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.AppVersion;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.services.network.JacksonRequest;
import com.draledor.mobile_and.services.network.JsonUtils;
import com.draledor.mobile_and.util.ApiHolder;
import com.draledor.mobile_and.util.ClientIdGenerator;
import com.draledor.mobile_and.util.DatabaseHelper;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.parceler.Parcels;

public class AppUpdateService extends IntentService {

    private static final String TAG = AppUpdateService.class.getSimpleName();

    private Bus eventBus;
    private RequestQueue requestQueue;
    private ObjectMapper mapper;
    private DatabaseHelper database;
    private String serverUrl;

    /**
     * Middle part of every lock key: for action "GET" and user id u the key is "GET" +
     * "androidAppVersion" + u, so each user has a separate lock.
     */
    private String versionKey = "androidAppVersion";

    /**
     * Lock flags shared by all instances of the service, keyed per action and user; true means a
     * check or its dialog is still in progress. It is a ConcurrentHashMap because it is read and
     * written from the service's worker thread, the request callbacks, the background task and
     * UpdateDialog.
     */
    private static final Map<String, Boolean> lockedKeys = new ConcurrentHashMap<>();

    /**
     * True when newDate is set and either oldDate is missing or newDate is strictly later; a null
     * newDate is never newer, and equal dates are not newer.
     */
    private static boolean isNewerThan( Date newDate, Date oldDate ) {
        return ( (newDate != null) && (oldDate == null) )
                || ( (newDate != null) && (oldDate != null) && newDate.after(oldDate));
    }

    /**
     * Compares dotted versions part by part, numerically where both parts are numbers: "1.10" is
     * later than "1.9", and "1.0" equals "1.0.0".
     */
    private static int compareVersions( String version, String other ) {
        String[] parts = version.split("\\."), otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            // A side that has run out of parts reads as "0", so "2" against "2.0.1" compares "0"
            // with "1" at index 2 and returns a negative result.
            String part = i < parts.length ? parts[i] : "0", otherPart = i < otherParts.length ? otherParts[i] : "0";
            // When either part is not all digits, plain string order applies: "2" against "2b" is
            // negative because "2" is a prefix of "2b".
            int result = part.matches("\\d+") && otherPart.matches("\\d+")
                    ? Long.compare(Long.parseLong(part), Long.parseLong(otherPart)) : part.compareTo(otherPart);
            // The first differing part decides, e.g. "1.10" against "1.9" returns at index 1
            // because 10 > 9.
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    // static method to reset a lock on a key
    public static void unlock( String key ) {
        // Only a flag that is present and true is changed; an absent key stays absent, and either
        // state lets the next check for that key run.
        if( lockedKeys.containsKey( key ) && lockedKeys.get(key) ) {
            lockedKeys.put( key, false  );
        }
    }

    public AppUpdateService() {
        // The name passed here is used for the IntentService worker thread.
        super("AppointmentUpdateService");
    }

    public AppUpdateService(String name) {
        super(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Get an instance of our event bus
        eventBus = AssessmentManager.getEventBus();

        // The bus is fetched on every start request, before the superclass queues the intent for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per service instance, before any onHandleIntent, so
        // fetchBackendVersion and checkAppVersion can rely on these four fields.
        requestQueue = ApiHolder.getApiClient();
        database = DatabaseHelper.getInstance( getApplicationContext() );
        mapper = JsonUtils.getMapper();
        // Base address; fetchBackendVersion appends "/app/android" to it.
        serverUrl = getString(R.string.default_server);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this on its worker thread, one intent at a time; only the action
        // "GET" leads to any work.
        if( intent == null ) {
            return;
        }

        final String type = intent.getAction();
        final String uid = SessionManager.getInstance().getMentisUser().getMentisId();

        if( type.equals( "GET" ) ) {
            String lockKey = type + versionKey + uid;
            // A true flag means an earlier check for this user is still waiting on the network or
            // on the dialog, so this intent is dropped.
            if( lockedKeys.containsKey( lockKey )
                    && lockedKeys.get( lockKey )) {
                Log.e( TAG, "Skipping type because locked: " +
                        versionKey + " : " + uid );
                return;
            }
            lockedKeys.put( lockKey, true );
            // The request is only queued and this method returns at once; the flag stays true
            // until a callback or the dialog clears it.
            fetchBackendVersion( uid , lockKey);
        }
    }

    private void fetchBackendVersion( final String uid, final String lockKey  ) {
        Log.d( TAG, " get Android application backendVersion from backend" );
        // Sends a GET with no body; JacksonRequest parses the JSON reply into an AppVersion, and
        // Volley then calls exactly one of the two listeners below.
        requestQueue.add(
                new JacksonRequest<>(
                        Request.Method.GET,
                        serverUrl + "/app/android",
                        null,
                        AppVersion.class,
                        new Response.Listener<AppVersion>() {
                            @Override
                            public void onResponse(AppVersion appVersion) {
                                Log.d(TAG, "Received an Android app backendVersion response: " + ((appVersion != null) ? appVersion.backendVersion : "backendVersion date missing"));
                                if( appVersion != null ) {
                                    // The check runs database queries, so it is moved off the
                                    // response callback into an AsyncTask.
                                    new AsyncTask<AppVersion, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(AppVersion... params) {
                                            checkAppVersion( params[0], uid, lockKey );
                                            return null;
                                        }
                                    }.execute( appVersion );
                                }
                              }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // A failed request releases the lock, so the next "GET" intent can
                                // try again.
                                unlock( lockKey );
                                Log.e(TAG, volleyError.getMessage(), volleyError);
                            }
                        }
                )
        );
    }

    private void checkAppVersion(AppVersion appVersion, String uid, String lockKey) {
        //check to see if there is new backendVersion
        Log.d( TAG, "checking if app is up to date" );

        try {
            // Version string of the installed build, compared against the server's backendVersion
            // below.
            String installedVersion = ClientIdGenerator.getAppVersion( TAG, getApplicationContext() );
            Dao<AppVersion, String> localAppVersionDao = database.getAppVersionDao();
            QueryBuilder<AppVersion, String> queryBuilder = localAppVersionDao.queryBuilder();
            // Only the first stored row for this uid is used; with no row, localAppVersion stays
            // null, which later also means "no record" to UpdateDialog.
            queryBuilder.where().eq("uid", uid);
            List<AppVersion> local = localAppVersionDao.query(queryBuilder.prepare());
            AppVersion localAppVersion = null;
            if(local != null && local.size() > 0){
                localAppVersion = local.get(0);
            }
            boolean updateAvailable = false;
            // updateAvailable is true only when a stored row exists and the server's last_update
            // is strictly later than the stored one.
            if( localAppVersion != null && isNewerThan(appVersion.last_update, localAppVersion.last_update ) ) {
                updateAvailable = true;
            }

            // Without both version strings, no dialog is shown.
            if(appVersion.backendVersion != null && installedVersion != null){

                // Versions compare part by part, e.g. "1.10" > "1.9". The clauses reduce to two
                // cases. First, the server version is greater and there is no local record, or the
                // record is newer or not skipped. Second, the versions are equal and
                // updateAvailable is true.
                int versionOrder = compareVersions( appVersion.backendVersion, installedVersion );
                // Traced cases: server "2.1", installed "2.0", no stored row: the last clause
                // holds and the dialog opens. Server "2.0" equal to installed, stored date older
                // than the server's: the dialog opens whether or not the row was skipped. Server
                // "2.1", stored row skipped with the same date: no clause holds and the lock is
                // released.
                if( (versionOrder > 0 && updateAvailable) ||
                        (versionOrder == 0 && updateAvailable && localAppVersion != null && !localAppVersion.skippedUpdate) ||
                        (versionOrder == 0 && updateAvailable && localAppVersion != null && localAppVersion.skippedUpdate) ||
                        (versionOrder > 0 && localAppVersion != null && !localAppVersion.skippedUpdate) ||
                        (versionOrder > 0 && localAppVersion == null)
                        ) {

                    Log.d(TAG, " displaying update dialog. is Mandatory : " + appVersion.mandatory);
                    // Stamping the user id lets UpdateDialog save this object as the user's stored
                    // row.
                    appVersion.uid = uid;
                    final Bundle bundle = new Bundle();
                    bundle.putParcelable( "AppVersion", Parcels.wrap(appVersion) );
                    // The stored row, possibly null, travels under the key "backendVersion";
                    // UpdateDialog uses null there to choose create over update.
                    bundle.putParcelable( "backendVersion", Parcels.wrap(localAppVersion ));
                    // The lock stays held while the dialog is open; passing the key lets the
                    // dialog release it when the user postpones.
                    bundle.putString("lockFlag", lockKey);

                    Intent showActivityIntent = new Intent( getApplicationContext(), UpdateDialog.class );
                    showActivityIntent.putExtra( "bundle", bundle );
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an activity.
                    showActivityIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    getApplicationContext().startActivity(showActivityIntent);
                } else {
                    // No dialog is needed, so the lock is released and the next "GET" intent runs
                    // a full check.
                    unlock(lockKey);
                }
            }

        } catch ( SQLException e ) {
            // Database errors are only logged here.
            Log.e(TAG, "Error checking for app version updates", e );
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Service is used only through start intents; returning null means clients cannot bind to
        // it.
        return null;
    }
}
