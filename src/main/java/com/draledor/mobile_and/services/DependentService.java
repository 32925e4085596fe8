/*
 * Downloads the session user's related accounts (dependents) when it receives a
 * "downloadNewDependents" intent. An AsyncTask parses the JSON array into Dependent objects and
 * sorts them. It sets them on the session user, picks the session dependent, and inserts the ones
 * not yet stored. Each dependent's profile is then fetched so its names and dates can be updated.
 * A static lock map keyed by action plus uid keeps a second download for the same user from
 * starting while one runs. On a network error, the stored LastReceived relatedAccounts time for
 * uid is set to now.
 */
package com.draledor.mobile_and.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.dao.Dao;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.results.ListResult;
import com.draledor.mobile_and.services.network.JsonUtils;
import com.draledor.mobile_and.util.ApiHolder;
import com.draledor.mobile_and.util.DatabaseHelper;
import com.draledor.mobile_and.util.UserDatabaseHelper;
import com.draledor.mobile_and.models.Dependent;
import com.draledor.mobile_and.models.LastReceived;
import com.draledor.mobile_and.models.MentisUser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class DependentService extends IntentService {

    /**
     * Static and reassigned on every start command; the AsyncTask posts its ListResult here once
     * saving returns.
     */
    private static com.squareup.otto.Bus eventBus;
    protected MentisUserService mentisManager;
    protected SessionManager session;
    protected MentisUser mentisUser;
    protected UserDatabaseHelper userDatabaseHelper;
    protected DatabaseHelper databaseHelper;
    /**
     * True while a download for that action plus uid runs; shared by all instances because it is
     * static.
     */
    private static final Map<String, Boolean> lockedRequests = new ConcurrentHashMap<String, Boolean>();
    private static String serverUrl;
    private final String logTag = getClass().getSimpleName();
    /**
     * Set to true when the server returns no dependents; within this class it is only logged.
     */
    private boolean dependentsEmpty;


    public DependentService() {
        super("DependentService");
    }

    public DependentService(String name) {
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
        session = SessionManager.getInstance();
        // The session user is captured once at creation, and saveDependents writes the dependent
        // list onto this object.
        mentisUser = session.getMentisUser();
        dependentsEmpty = false;
        userDatabaseHelper = new UserDatabaseHelper(this);
        databaseHelper = DatabaseHelper.getInstance(this);
        initManager();
        serverUrl = getString(R.string.default_server);
    }

    /**
     * MentisUserService is a shared instance; its context is set only if none is set yet, so an
     * existing one is kept.
     */
    private void initManager() {
        mentisManager = MentisUserService.getInstance();

        if (!mentisManager.isContextSet()) {
            mentisManager.setContext(getApplicationContext());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String type = intent.getAction();
        String uid = intent.getStringExtra("uid");

        String typeAndUid = type + uid;

        // A second intent for the same action and uid is dropped while the first is still in
        // flight.
        if (lockedRequests.containsKey(typeAndUid)
                && lockedRequests.get(typeAndUid)) {
            Log.w(logTag, "Skipping because locked: " + type + " : " + uid);
            return;
        }

        lockedRequests.put(typeAndUid, true);

        // Only "downloadNewDependents" starts a download; other actions just set the lock.
        if (type.equals("downloadNewDependents")) {
            downloadDependents(uid, typeAndUid);
        }

    }

    private void downloadDependents(final String uid, final String typeAndUid) {
        Log.d(logTag, "Mentis: requesting dependents");

        String url = serverUrl + "/user/" + uid + "/relatedaccounts";
        Log.d(logTag, "Mentis: dependents url:\n" + url);

        // A JsonArrayRequest built from only a URL and listeners issues a GET.
        JsonArrayRequest request = new JsonArrayRequest(url,
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(final JSONArray dependentsResponse) {
                        Log.d(logTag, "Mentis: dependents response\n"
                                + dependentsResponse);
                        // Parsing and database work run in an AsyncTask. The bus post and unlock
                        // come after saveDependents returns, though the profile fetches it started
                        // may still be running.
                        new AsyncTask<JSONArray, Void, Void>() {
                            @Override
                            protected Void doInBackground(JSONArray... params) {
                                saveDependents(params[0], typeAndUid);
                                // Posted whether saveDependents saved the list or took its early
                                // error return.
                                eventBus.post(new ListResult<>("downloadNewDependents", uid));
                                Log.d(logTag, "Dependents Downloaded");
                                if (lockedRequests.containsKey(typeAndUid)
                                        && lockedRequests.get(typeAndUid)) {
                                    lockedRequests.put(typeAndUid, false);
                                }
                                return null;
                            }

                        }.execute(dependentsResponse);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(logTag,
                        "DependentService Download Error : "
                                + error.getMessage(), error);

                // Unlocks first, then sets the LastReceived time for uid.
                if (lockedRequests.containsKey(typeAndUid)
                        && lockedRequests.get(typeAndUid)) {
                    lockedRequests.put(typeAndUid, false);
                }

                // Reset the related accounts last received timestamp
                resetRelatedAccounts(uid);

            }
        });

        ApiHolder.getApiClient().add(request);
    }

    /**
     * An entry that fails to parse is logged and skipped, so one bad element does not drop the
     * others.
     */
    private void saveDependents(JSONArray dependentsResponse, final String typeAndUid) {
        ArrayList<Dependent> dependents = new ArrayList<Dependent>();
        ObjectMapper objectMapper = JsonUtils.getMapper();
        Dependent tempDependent;
        for (int dIndex = 0; dIndex < dependentsResponse.length(); dIndex++) {
            try {
                tempDependent = objectMapper.readValue(dependentsResponse
                        .getJSONObject(dIndex).toString(), Dependent.class);
                dependents.add(tempDependent);
            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }
        }
        try {
            // Dependent's natural ordering decides which dependent is first and therefore becomes
            // the session dependent, unless the user has chosen one of them before.
            Collections.sort(dependents);
            // The sorted list replaces the session user's dependents even when it is empty.
            mentisUser.setDependents(dependents);
            if (dependents.isEmpty()) {
                dependentsEmpty = true;
                Log.d(logTag, "Dependents Retrieved Empty : " + dependentsEmpty);
            } else {
                // Keeps the current dependent if its uid still resolves; otherwise the first in
                // sorted order is used.
                Dependent chosen = AssessmentManager.getDependentByUid(AssessmentManager.getCurrentDependentUid());
                session.setDependent(chosen != null ? chosen : mentisUser.getDependents().get(0));
            }
        } catch (Exception e) {
            // On failure this releases the lock, sets the LastReceived time for the session user's
            // own id, and returns before anything is stored.
            if (lockedRequests.containsKey(typeAndUid)
                    && lockedRequests.get(typeAndUid)) {
                lockedRequests.put(typeAndUid, false);
            }
            Log.e(logTag, "Error setting dependents :" + e.getMessage(), e);

            //reset the related accounts timestamp
            resetRelatedAccounts(session.getMentisUser().getMentisId());

            return;
        }

        try {
            Dao<Dependent, String> dependentDao = databaseHelper.getDependentDao();

            MentisUser user = SessionManager.getInstance().getMentisUser();

            // Only dependents whose uid is not yet stored are inserted; existing rows are left for
            // updateDependentProfile to refresh.
            for (Dependent dependent : dependents) {
                dependent.caregiver = user;
                Dependent result = dependentDao.queryForId(dependent.getUid());
                if (result == null) {
                    dependentDao.create(dependent);
                }
            }

        } catch (SQLException e) {
            Log.e("LoginActivity", "Error Saving Dependents: " + e.getMessage(), e);
        }

        // Runs for every parsed dependent, new or already stored.
        loadDependentProfiles(dependents);

    }

    private void loadDependentProfiles(ArrayList<Dependent> dependents) {

        for (final Dependent dependent : dependents) {

            Log.d(logTag, "Getting dependent fragment_profile " + dependent.getUid());

            // Profiles come back through a callback; a null user leaves the stored dependent
            // unchanged.
            mentisManager.fetchProfile(dependent.getUid(), new MentisUserService.ProfileCallback() {
                @Override
                public void onResult(MentisUser user) {

                    if (user == null) {
                        Log.d(logTag, "User IS NULL !!!!!!");
                    }

                    if (user != null) {
                        Log.d(logTag, "User: " + user.getFirstName() + ", studyStartDate: " + user.getStudyStartDate());
                        updateDependentProfile(dependent, user);
                    } else {
                        Log.d(logTag, "error encountered");
                    }
                }
            });

        }

    }

    /**
     * Copies the birth date, study start date and names from the fetched profile, then writes the
     * whole dependent row.
     */
    private void updateDependentProfile(Dependent dependent, MentisUser user) {

        try {
            Dao<Dependent, String> dependentDao = databaseHelper.getDependentDao();
            dependent.setBirthDate(user.getBirthDate());
            dependent.setStudyStartDate(user.getStudyStartDate());
            dependent.setFirstName(user.getFirstName());
            dependent.setLastName(user.getLastName());
            dependentDao.update(dependent);

            Log.d(logTag, "Dependent " + dependent.getUid() + " Birthdate: " + dependent.getBirthDate()
                    + "Start Date: " + dependent.getStudyStartDate());
        } catch (SQLException sqle) {
            Log.e(logTag, sqle.getSQLState(), sqle);
        }
    }

    private void resetRelatedAccounts(String uid) {
        //reset the related accounts timestamp

        try {
            Dao<LastReceived, String> lastReceivedDao = databaseHelper.getLastReceivedDao();

            LastReceived lastReceived = lastReceivedDao.queryForId(uid);

            // If no LastReceived row exists for uid, nothing is written.
            if (lastReceived != null) {
                lastReceived.relatedAccounts = new Date();
                lastReceivedDao.update(lastReceived);
            }


        } catch (SQLException sqle) {
            Log.d(logTag, "Error resetting the Caregiver's related account timestamp : " + sqle.getMessage(), sqle);
        }

    }


}
