/*
 * Polls the server for per-user "last received" dates and to-do lists, stores them through ORMLite
 * and starts only the refreshes that those dates call for. Each started intent first re-arms a
 * repeating one-minute alarm that broadcasts a refresh action. onHandleIntent then queues Volley
 * GET requests, and their listeners hand the parsed bodies to AsyncTasks so database work runs off
 * the callback thread. storeLastReceived compares the fresh record with the stored one, sets a
 * flag for each date that moved, saves the fresh record and lets triggerUpdates start the matching
 * downloads. onCreate must run first, because it sets up the alarm, queue and database helper that
 * every later step uses.
 */
package com.draledor.mobile_and.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.squareup.otto.Bus;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.Dependent;
import com.draledor.mobile_and.models.DevicePlatforms;
import com.draledor.mobile_and.models.LastReceived;
import com.draledor.mobile_and.models.LastReceivedParent;
import com.draledor.mobile_and.models.MentisUser;
import com.draledor.mobile_and.models.ToDoListItem;
import com.draledor.mobile_and.models.dashboard.MedDevHistoryStatus;
import com.draledor.mobile_and.results.ToDoListResult;
import com.draledor.mobile_and.services.network.JacksonArrayRequest;
import com.draledor.mobile_and.services.network.JacksonRequest;
import com.draledor.mobile_and.util.ApiHolder;
import com.draledor.mobile_and.util.DateUtils;
import com.draledor.mobile_and.util.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * IntentService for retrieving lastReceived information from the server.
 */
public class LastReceivedService extends IntentService {

    /**
     * Simple class name, used as the log tag for every message from this service.
     */
    private final String tag = getClass().getSimpleName();
    private RequestQueue requestQueue;
    private String serverUrl;
    private Bus eventBus;
    private DatabaseHelper databaseHelper;
    private MentisUserService mentisUserService;


    /**
     * Both are assigned in onCreate and used on every start to re-arm the same alarm.
     */
    private AlarmManager alarmManager = null;
    private PendingIntent pendingIntent = null;

    public LastReceivedService() {
        super("LastedReceivedService");
    }

    public LastReceivedService(String s) {
        super(s);
    }

    //If 2 dates are null, or one date is null...
    private static boolean isNewer(Date testDate, Date currentDate) {
        // A missing date on either side counts as a change, so a null date always reports an
        // update. With both dates present, only a strictly later date counts: 10:05 against 10:00
        // is true, but equal times are false.
        return (testDate == null || currentDate == null || testDate.after(currentDate));
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The shared bus is fetched on each start, not in onCreate. storeToDoItems posts to it
        // from a background task, and onStartCommand runs before the intent reaches
        // onHandleIntent, so the bus is set by then.
        eventBus = AssessmentManager.getEventBus();

        // One minute in milliseconds, used both as the delay before the first alarm and as the
        // repeat period.
        long interval = 60 * 1000;

        // The pending intent is built from the same action and request code each time, so
        // AlarmManager replaces the earlier alarm rather than adding another. Inexact repeating
        // lets the system batch wake-ups, so the one-minute spacing is approximate.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval,
                interval,
                pendingIntent);

        // Delegating keeps IntentService's queuing, so the intent is still delivered to
        // onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        // Volley queue shared with the rest of the app through ApiHolder; requests added here
        // deliver their callbacks on their own schedule, apart from this handler.
        this.requestQueue = ApiHolder.getApiClient();
        this.mentisUserService = MentisUserService.getInstance(context);
        this.databaseHelper = DatabaseHelper.getInstance(context);
        // Base URL from resources; every request path below is appended to it.
        this.serverUrl = getString(R.string.default_server);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);


        Intent i = new Intent("com.draledor.mobile_and.UPDATE_APP_ALARM_REFRESH");
        // Broadcast pending intent with request code 0 and no flags; it fires the refresh action
        // each time the alarm goes off.
        pendingIntent = PendingIntent.getBroadcast(this, 0, i, 0);
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // Only the "update" action does anything; any other action is dropped without a log line.
        String action = intent.getAction();

        if ("update".equals(action)) {
            // A to-do-only update is selected by the intent's MIME type, not by an extra; the uid
            // extra is then read without a presence check.
            if ("Todo_List".equals(intent.getType())) {
                Log.d(tag, "Updating last Todo-List for: " + intent.getStringExtra("uid"));
                fetchToDoList(intent.getStringExtra("uid"));
            } else if (intent.hasExtra("uid")) {
                //update for caregiver or dependent
                Log.d(tag, "Updating last received for: " + intent.getStringExtra("uid"));
                // With a uid but no to-do type, both the to-do list and the last-received record
                // are refreshed for that one user.
                fetchToDoList(intent.getStringExtra("uid"));
                fetchLastReceived(intent.getStringExtra("uid"));
            } else {
                //update for all dependents & caregiver.
                Log.d(tag, "Updating last received for caregiver.");
                // Without a uid, the signed-in caregiver and each dependent get a last-received
                // refresh but no to-do refresh. This path needs SessionManager to hold a user.
                fetchLastReceived(SessionManager.getInstance().getMentisUser().getMentisId());
                Log.d(tag, "Updating last received for all dependents.");
                for (Dependent d : SessionManager.getInstance().getMentisUser().getDependents()) {
                    fetchLastReceived(d.getUid());
                }
            }
        }
    }

    private void fetchToDoList(final String uid) {
        String timestamp = DateUtils.formatNow();
        String url = this.serverUrl + "/user/" + uid + "/todo?timestamp=" + timestamp;
        // The timestamp query value is the current time as formatted by DateUtils, so each poll
        // asks for the list as of now.
        JacksonArrayRequest request = new JacksonArrayRequest<ToDoListItem>(
                Request.Method.GET, url, null, ToDoListItem.class,
                new Listener<List<ToDoListItem>>() {
                    @Override
                    public void onResponse(List<ToDoListItem> toDoListItems) {
                        // A null body is ignored. Storing runs in an AsyncTask because Volley
                        // delivers responses on the main thread by default.
                        if (toDoListItems != null) {
                            AsyncTask<List, Void, Void> storeToDoItemsTask = new AsyncTask<List, Void, Void>() {
                                @Override
                                protected Void doInBackground(List... params) {
                                    List<ToDoListItem> listItems = params[0];
                                    if (listItems != null && !listItems.isEmpty()) {
                                        storeToDoItems(listItems, uid);
                                    }
                                    return null;
                                }
                            };
                            storeToDoItemsTask.execute(toDoListItems);
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(tag, error.getMessage(), error);
                        // Passes the error to the reauthentication handler; apart from that, the
                        // failure ends with the log line.
                        ReauthHandler.handleAuthError(error, getApplicationContext());
                    }
                });


        requestQueue.add(request);


    }


    private void storeToDoItems(List<ToDoListItem> toDoListItems, String uid) {
        try {
            Dao<ToDoListItem, Integer> toDoListDao = databaseHelper.getToDoListItemDao();
            DeleteBuilder<ToDoListItem, Integer> builder = toDoListDao.deleteBuilder();
            builder.where().eq("uid", uid);
            // Deletes every stored item for this uid before inserting, so the table holds only the
            // latest list rather than a merge.
            toDoListDao.delete(builder.prepare());

            Dao<DevicePlatforms, Integer> platformsDao = databaseHelper.getDevicePlatformsDao();
            DeleteBuilder<DevicePlatforms, Integer> platformsDaoBuilder = platformsDao.deleteBuilder();
            platformsDaoBuilder.where().eq("uid", uid).and().eq("type", "todo_list");
            platformsDao.delete(platformsDaoBuilder.prepare());

            List<ToDoListItem> items = new ArrayList<>();

            if (toDoListItems != null && !toDoListItems.isEmpty()) {
                for (ToDoListItem item : toDoListItems) {
                    // Items without a platforms object are neither stored nor posted. For example,
                    // 5 items with 2 null platforms give 3 rows and a 3-item result.
                    if (item.platforms == null) {
                        continue;
                    }
                    // Platforms are stored before the item. An SQLException there is logged inside
                    // storeToDoPlatforms, and the item is still created.
                    storeToDoPlatforms(item, uid);
                    // The uid is stamped on each item so the next replace can find and delete it.
                    item.uid = uid;
                    toDoListDao.create(item);
                    items.add(item);
                }
            }
            // Posted from the background thread. Any exception earlier in the method skips this
            // post, so listeners hear nothing about that failure.
            eventBus.post(new ToDoListResult(items, uid));

        } catch (Exception e) {
            Log.e(tag, "Error storeToDoItems " + e.getMessage(), e);
        }
    }

    private void storeToDoPlatforms(ToDoListItem item, String uid) {
        try {
            Dao<DevicePlatforms, Integer> platformsDao = databaseHelper.getDevicePlatformsDao();
            item.platforms.type = "todo_list";
            item.platforms.uid = uid;
            platformsDao.create(item.platforms);
        } catch (SQLException e) {
            Log.e(tag, "Error storeToDoItemsPlatforms " + e.getMessage(), e);
        }
    }

    /**
     * Helper method for fetching the last-received flags for a {@link Dependent}.
     *
     * @param dependentUid server id
     */
    private void fetchLastReceived(final String dependentUid) {

        // Fetches the single last-received record for one uid; used for both the caregiver and the
        // dependents.
        final String url = this.serverUrl + "/user/" + dependentUid + "/last-received";
        JacksonRequest<LastReceivedParent> lastReceivedRequest = new JacksonRequest<LastReceivedParent>(Request.Method.GET, url,
                null, LastReceivedParent.class, new Listener<LastReceivedParent>() {

            @Override
            public void onResponse(LastReceivedParent lastReceivedWrapper) {
                //make sure there is a last received...
                if (lastReceivedWrapper == null) return;

                // The inner record is passed on as it is; a null inner record is not filtered here
                // and reaches storeLastReceived.
                final LastReceived lastReceived = lastReceivedWrapper.lastReceived;

                AsyncTask<LastReceived, Void, Void> saveReceivedTask = new AsyncTask<LastReceived, Void, Void>() {
                    @Override
                    protected Void doInBackground(LastReceived... params) {
                        LastReceived lastReceivedReceived = params[0];
                        storeLastReceived(lastReceivedReceived, dependentUid);
                        return null;
                    }
                };
                // Comparing and storing run off the main thread, and the downloads that
                // triggerUpdates starts are started from that background thread too.
                saveReceivedTask.execute(lastReceived);

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the to-do error path, this one does not log before handling
                // reauthentication.
                ReauthHandler.handleAuthError(error, getApplicationContext());
            }
        });

        this.requestQueue.add(lastReceivedRequest);
    }


    /**
     * Swaps the stored record for the received one, keyed by uid, and computes the change flags
     * against the old copy before it is replaced.
     */
    private void storeLastReceived(LastReceived lastReceivedReceived, final String dependentUid) {
        try {
            Dao<LastReceived, String> lastReceivedDao = databaseHelper.getLastReceivedDao();
            // The record's id is the uid string, so there is at most one stored record per user.
            LastReceived lastReceivedCurrent = lastReceivedDao.queryForId(dependentUid);

            //set uid
            lastReceivedReceived.uid = dependentUid;

            // With nothing stored yet, the comparison is against a newly built record. If its
            // dates are unset, every isNewer check sees a null and every flag comes out true, so a
            // first fetch triggers every refresh.
            if (lastReceivedCurrent != null) {
                // The old row is deleted and the new one created, not updated. The in-memory old
                // object still holds its dates for the comparison below.
                lastReceivedDao.delete(lastReceivedCurrent);
            } else {
                //Isn't there currently, initialize
                lastReceivedCurrent = new LastReceived();
            }

            // Flags are written onto the received object before it is created, so they are saved
            // with the row. Later polls compare against these stored dates, so a refresh fires
            // again only when a server date advances or a date is null.
            computeUpdateFlags(lastReceivedReceived, lastReceivedCurrent);
            //Store it
            lastReceivedDao.create(lastReceivedReceived);

            //trigger the updates
            triggerUpdates(lastReceivedReceived, dependentUid);
        } catch (SQLException e) {
            Log.d(tag, e.getMessage());
        }
    }

    /**
     * Determine which objects have been updated
     */
    private void computeUpdateFlags(LastReceived lastReceivedReceived, LastReceived lastReceivedCurrent) {
        //Dates
        lastReceivedReceived.journalUpdate = isNewer(lastReceivedReceived.journal, lastReceivedCurrent.journal);
        // Every flag follows this pattern. meddevUpdated is not set here, so it keeps whatever
        // value arrived with the received record.
        lastReceivedReceived.symptomsUpdate = isNewer(lastReceivedReceived.symptom, lastReceivedCurrent.symptom);
        lastReceivedReceived.eventsUpdated = isNewer(lastReceivedReceived.event, lastReceivedCurrent.event);
        lastReceivedReceived.appointmentUpdated = isNewer(lastReceivedReceived.appointment, lastReceivedCurrent.appointment);
        lastReceivedReceived.relatedAccountsUpdated = isNewer(lastReceivedReceived.relatedAccounts, lastReceivedCurrent.relatedAccounts);
        lastReceivedReceived.symptomDefinitionsUpdated = isNewer(lastReceivedReceived.symptomDefinitions, lastReceivedCurrent.symptomDefinitions);
        lastReceivedReceived.eventDefinitionsUpdated = isNewer(lastReceivedReceived.eventDefinitions, lastReceivedCurrent.eventDefinitions);
        lastReceivedReceived.emergencyProviderContactUpdated = isNewer(lastReceivedReceived.emergencyProviderContact, lastReceivedCurrent.emergencyProviderContact);
        lastReceivedReceived.profileUpdated = isNewer(lastReceivedReceived.profile, lastReceivedCurrent.profile);
        lastReceivedReceived.morningScaleUpdated = isNewer(lastReceivedReceived.morningScale, lastReceivedCurrent.morningScale);
        lastReceivedReceived.eveningScaleDefinitionsUpdated = isNewer(lastReceivedReceived.eveningScaleDefinitions, lastReceivedCurrent.eveningScaleDefinitions);

    }

    /**
     * Trigger the service updates
     */
    private void triggerUpdates(LastReceived lastReceivedReceived, String dependentUid) {
        //if relatedAccounts have changed we can get out.
        //Don't care about any others...
        if (lastReceivedReceived.relatedAccountsUpdated &&
                dependentUid.equalsIgnoreCase(SessionManager.getInstance().getMentisUser().getMentisId())) {
            //related accounts have changed. get out
            AssessmentManager.startDependentDownload(SessionManager.getInstance().getMentisUser().getMentisId());
            // Applies only to the signed-in user's own record. A related-accounts change restarts
            // the dependent download and returns, so no other flag in this record triggers
            // anything this time.
            Log.d(tag, "Last Received Update Triggered: related-accounts for caregiver" + dependentUid);
            return;
        }

        // Both symptom-definition and symptom changes call updateSymptomsToLog, so when both flags
        // are set it runs twice.
        if (lastReceivedReceived.symptomDefinitionsUpdated) {
            Log.d(tag, "Last Received Update Triggered: SYMPTOM_DEFINITIONS " + dependentUid);
            AssessmentManager.updateSymptomsToLog(dependentUid, true);
        }
        if (lastReceivedReceived.eventDefinitionsUpdated) {
            Log.d(tag, "Last Received Update Triggered: EVENT_DEFINITIONS " + dependentUid);
            AssessmentManager.fetchEventDefinitions(dependentUid);
        }
        if (lastReceivedReceived.appointmentUpdated) {
            Log.d(tag, "Last Received Update Triggered: APPOINTMENTS " + dependentUid);
            AssessmentManager.refreshAppointments(dependentUid);
        }
        if (lastReceivedReceived.journalUpdate) {
            Log.d(tag, "Last Received Update Triggered: JOURNALS " + dependentUid);
            AssessmentManager.fetchJournals(dependentUid, true);
        }
        if (lastReceivedReceived.symptomsUpdate) {
            Log.d(tag, "Last Received Update Triggered: SYMPTOMS " + dependentUid);
            AssessmentManager.updateSymptomsToLog(dependentUid, true);
        }
        if (lastReceivedReceived.eventsUpdated) {
            Log.d(tag, "Last Received Update Triggered: EVENTS " + dependentUid);
            AssessmentManager.fetchEvents(dependentUid, true);
            // An event change refreshes both the event list and the frequent-events data.
            AssessmentManager.startFrequentEventsUpdate(dependentUid);
        }
        if (lastReceivedReceived.emergencyProviderContactUpdated) {
            Log.d(tag, "Last Received Update Triggered: PROVIDERS " + dependentUid);
            AssessmentManager.startProviderUpdate(dependentUid);
        }
        if (lastReceivedReceived.profileUpdated) {
            Log.d(tag, "Last Received Update Triggered: PROFILE " + dependentUid);
            // The profile is fetched only for the signed-in user's own uid; for a dependent's uid
            // this branch only logs.
            if (dependentUid.equals(SessionManager.getInstance().getMentisUser().getMentisId())) {
                // The callback may run later. When it gets a user, it saves that user and puts it
                // in place as the session user.
                mentisUserService.fetchProfile(new MentisUserService.ProfileCallback() {
                    @Override
                    public void onResult(MentisUser user) {
                        if (user != null) {
                            try {
                                //save the MentisUser locally
                                Dao<MentisUser, String> mentisUserDao = databaseHelper.getMentisUserDao();
                                SessionManager sessionManager = SessionManager.getInstance();
                                // The OAuth id and dependents come from the current session and
                                // overwrite whatever the fetched profile held.
                                user.setOAuthId(sessionManager.getOAuthId());

                                ArrayList<Dependent> dependents = sessionManager.getMentisUser().getDependents();
                                // Sorts the session user's own dependents list in place, then
                                // gives that same list object to the new user.
                                Collections.sort(dependents);
                                user.setDependents(dependents);

                                // Inserts on the first save and updates afterwards, keyed by the
                                // Mentis id.
                                if (mentisUserDao.queryForId(user.getMentisId()) == null) {
                                    mentisUserDao.create(user);
                                } else {
                                    mentisUserDao.update(user);
                                }
                                sessionManager.setMentisUser(user);
                            } catch (SQLException e) {
                                Log.e(tag, "Error Saving User Profile: " + e.getMessage(), e);
                            }
                        }
                    }
                });

            }
        }
        if (lastReceivedReceived.meddevUpdated) {
            MedDevHistoryStatus medDevHistoryStatus = new MedDevHistoryStatus();
            medDevHistoryStatus.uid = dependentUid;
            medDevHistoryStatus.medDevInProgress = lastReceivedReceived.medDevInProgress;
            medDevHistoryStatus.medDevComplete = lastReceivedReceived.medDevComplete;
            // The status is set to -1 for every record built here; the in-progress and complete
            // values come straight from the received record.
            medDevHistoryStatus.status = -1;
            AssessmentManager.saveMedDevHistoryStatus(medDevHistoryStatus);
        }

        // Morning and evening scale changes each start a daily tracker download, named by the
        // string passed.
        if (lastReceivedReceived.morningScaleUpdated) {
            Log.d(tag, "Last Received Update Triggered: morningScaleUpdated " + dependentUid);
            AssessmentManager.startDailyTrackerGet(dependentUid, "morningScale");
        }

        if (lastReceivedReceived.eveningScaleDefinitionsUpdated) {
            Log.d(tag, "Last Received Update Triggered: eveningScaleDefinitionsUpdated " + dependentUid);
            AssessmentManager.startDailyTrackerGet(dependentUid, "eveningScale");
        }

    }
}
