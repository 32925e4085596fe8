/*
 * Connects the app's tracking data to two sources: backend sync services started through Intents,
 * and local ORMLite tables read through DatabaseHelper DAOs. Read paths such as fetchAssessments
 * and fetchEventDefinitions check network availability and a per-uid LastReceived update flag.
 * They then start a download service or query locally, often inside an AsyncTask, and post a
 * ListResult tagged with a type string and uid. Post, delete and offline-sync methods only pack
 * their arguments into Intents, mostly with Parcels.wrap, and start the matching service. The
 * static context, the shared bus and the LastReceived flags that consumeUpdateFlag clears link
 * these paths together.
 */
package com.draledor.mobile_and.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.TimingLogger;

import com.squareup.otto.Bus;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.draledor.mobile_and.MobileApplication;
import com.draledor.mobile_and.models.Assessment;
import com.draledor.mobile_and.models.AssessmentCreationTime;
import com.draledor.mobile_and.models.AssessmentUpdateTime;
import com.draledor.mobile_and.models.DailyTracker.DailyTracker;
import com.draledor.mobile_and.models.Dependent;
import com.draledor.mobile_and.models.DevicePlatforms;
import com.draledor.mobile_and.models.EventLocation;
import com.draledor.mobile_and.models.LastReceived;
import com.draledor.mobile_and.models.ObservationTimer;
import com.draledor.mobile_and.models.ToDoListItem;
import com.draledor.mobile_and.models.TreatmentDefinition;
import com.draledor.mobile_and.models.dashboard.MedDevHistoryStatus;
import com.draledor.mobile_and.models.events.Event;
import com.draledor.mobile_and.models.events.EventDefinition;
import com.draledor.mobile_and.models.events.EventDuration;
import com.draledor.mobile_and.models.events.EventOption;
import com.draledor.mobile_and.models.events.EventOptionGroup;
import com.draledor.mobile_and.models.events.FrequentEvent;
import com.draledor.mobile_and.models.journals.Journal;
import com.draledor.mobile_and.models.symptoms.Symptom;
import com.draledor.mobile_and.models.symptoms.SymptomDefinition;
import com.draledor.mobile_and.models.treatments.Provider;
import com.draledor.mobile_and.models.treatments.TreatmentAppointment;
import com.draledor.mobile_and.receivers.NetworkStatusReceiver;
import com.draledor.mobile_and.results.ListResult;
import com.draledor.mobile_and.results.ToDoListResult;
import com.draledor.mobile_and.util.DatabaseHelper;
import com.draledor.mobile_and.util.DateUtils;
import com.draledor.mobile_and.util.MainThreadBus;

import org.parceler.Parcels;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static entry point that either starts background services to sync with the backend or reads the
 * local ORMLite database and hands results to eventBus.post. It holds only static state, and
 * initialize must run before any other method because most of them dereference context.
 */
public class AssessmentManager {

    /**
     * Set only by initialize and null before it. Service starts, DAO lookups and preference reads
     * here all pass it on. isNetworkAvailable is the one helper that checks for null itself: it
     * returns false.
     */
    private static Context context;

    private static String TAG = AssessmentManager.class.getSimpleName();

    private static MentisUserService assessmentStore;
    /**
     * Holds a NetworkStatusReceiver type constant such as TYPE_NONE, written by initialize and
     * setNetworkState. The availability checks in this class query ConnectivityManager through
     * isNetworkAvailable rather than reading this value.
     */
    protected static int networkState;
    /**
     * Starts false and changes only through setOfflineMode; no query or service start in this
     * class reads it.
     */
    protected static boolean offlineMode = false;
    private static MainThreadBus eventBus = new MainThreadBus();


    private AssessmentManager() {
    }

    public static void initialize(MobileApplication _context) {
        Log.v(TAG, "Init");
        context = _context;
        // The MentisUserService instance kept here is what saveAssessment delegates to; calling
        // saveAssessment before initialize would dereference null.
        assessmentStore = MentisUserService.getInstance(context);
        // Seeds networkState from the current connection so that it has a value before any
        // receiver calls setNetworkState.
        networkState = NetworkStatusReceiver.getNetworkType(context);
    }

    /**
     * Return the Event Bus
     */

    public static Bus getEventBus() {
        return eventBus;
    }

    /**
     * Return the Database Helper
     */
    private static DatabaseHelper getDatabaseHelper() {
        // Resolved on every call from the stored context rather than cached, so each DAO lookup
        // below goes through DatabaseHelper.getInstance.
        return DatabaseHelper.getInstance(context);
    }

    /**
     * Sets network state
     */
    public static void setNetworkState(int state) {
        if (networkState == NetworkStatusReceiver.TYPE_NONE && state != NetworkStatusReceiver.TYPE_NONE) {
            networkState = state;
        } else {
            networkState = state;
        }
    }

    public static boolean isOfflineMode() {
        return offlineMode;
    }

    public static void setOfflineMode(boolean offlineMode) {
        AssessmentManager.offlineMode = offlineMode;
    }

    /**
     * Check if we have network connection
     * @return boolean networkStatus
     */
    public static boolean isNetworkAvailable(Context ctx) {
        // Returns false for a null context, which lets the sync methods run harmlessly before
        // initialize has stored one.
        if (ctx == null) return false;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Connected means there is an active network and it reports isConnected. A network that is
        // still connecting counts as unavailable, so the service starts below are skipped.
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    /**
     * Sync all the offline data to the backend
     */
    public static void syncOfflineData() {
        // The whole batch is gated on one availability check. The daily tracker, assessment,
        // provider and appointment services are started in that order, then pending observation
        // timers and tracked symptoms are synced. All but the daily tracker start recheck the
        // network themselves.
        if (isNetworkAvailable(context)) {
            startDailyTrackerOfflineUpdate();
            startAssessmentOfflineUpdate();
            startProviderOfflineUpdate();
            startAppointmentOfflineUpdate();
            syncPendingEvents();
            TrackedSymptomsSync trackedSymptomsSync = new TrackedSymptomsSync(context);
            trackedSymptomsSync.syncOfflineSymptoms();
        }
    }

    /**
     * Start assessment offline update
     */
    public static void startAssessmentOfflineUpdate() {
        if (isNetworkAvailable(context) && context != null) {
            Intent i = new Intent(context, AssessmentUpdateService.class);
            // The "OFFLINE" action is the value that the appointment, provider and daily tracker
            // offline starts also use, so each service can tell an offline push from a GET or
            // POST.
            i.setAction("OFFLINE");
            context.startService(i);
        }
    }

    /**
     * Start appointment offline Update
     */
    public static void startAppointmentOfflineUpdate() {
        if (isNetworkAvailable(context)) {
            Intent i = new Intent(context, AppointmentUpdateService.class);
            i.setAction("OFFLINE");
            context.startService(i);
        }
    }


    /**
     * Sync the offline observation timers
     */
    public static void syncPendingEvents() {
        // Does not check the network itself; syncOfflineData only reaches it after
        // isNetworkAvailable returned true.
        ObservationTimerSync observationTimerSync = new ObservationTimerSync(context);
        observationTimerSync.syncOfflineTimers();
    }

    /**
     * Sync all the provider offline details
     */
    public static void startProviderOfflineUpdate() {
        if (isNetworkAvailable(context)) {
            Intent i = new Intent(context, ProviderUpdateService.class);
            i.setAction("OFFLINE");
            context.startService(i);

        }
    }

    /**
     * Return the {@link Dependent} object with the given {@link String} uid.
     */
    public static Dependent getDependentByUid(String uid) {
        Dependent result = null;
        // Needs a signed-in user, because the result of getMentisUser is dereferenced directly.
        // The loop does not break, so if two dependents share a uid the later one is returned. If
        // none match, including when uid is null, the result stays null.
        List<Dependent> dependents = SessionManager.getInstance().getMentisUser().getDependents();
        for (Dependent dependent : dependents) {
            if (dependent.getUid().equals(uid)) {
                result = dependent;
            }
        }
        return result;
    }

    /**
     * Gets assessments for the given {@link String} uid.
     */
    private static void fetchAssessments(String uid,
                                         final String type,
                                         boolean last2Weeks,
                                         boolean forceResync) {

        // consumeUpdateFlag runs only when the network is up, and before forceResync is tested. A
        // forced fetch therefore still clears the pending flags for this type. Without network, or
        // with no flag set and no force, the local database is queried instead.
        if (isNetworkAvailable(context)
                && (consumeUpdateFlag(uid, type) || forceResync)) {
            Intent intent = new Intent(context, AssessmentUpdateService.class);
            intent.setAction("GET");
            intent.putExtra("uid", uid);
            // The "uid" and "type" extras are how AssessmentUpdateService learns which dependent
            // and which assessment kind ("Journal", "Event", "Timeline" and so on) to download.
            intent.putExtra("type", type);
            // The posted local rows of the kinds fetched are removed before the GET service starts
            // (those not posted yet stay). The service then repopulates them from the backend.
            if (!type.equals("Event")) deleteJournalEntries();
            if (!type.equals("Journal")) deleteEventEntries();
            context.startService(intent);
        } else {
            // Load from the local DB in the background
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    // "Timeline" is not a table. It is answered by two separate queries, so
                    // subscribers receive two ListResults, tagged "Journal" then "Event", rather
                    // than one merged list.
                    if (type.equals("Timeline")) {
                        TimingLogger timings = new TimingLogger(TAG, "getAssessments");
                        queryAssessments(uid, "Journal", last2Weeks);
                        timings.addSplit("To get journals");
                        queryAssessments(uid, "Event", last2Weeks);
                        timings.addSplit("To get events");
                        timings.dumpToLog();
                    } else {
                        queryAssessments(uid, type, last2Weeks);
                    }
                    return null;
                }

            }.execute();
        }
    }

    /**
     * Query all the assessments stored in local DB.
     *
     * @param last2weeks Flag indicating filter for last 2 weeks.
     */
    public static void queryAssessments(String uid, String type, boolean last2weeks) {
        Dao dao = null;
        try {
            int selector;
            DatabaseHelper helper = getDatabaseHelper();
            // The type string picks both the DAO and a selector for the result branch below: 1 for
            // journals, 2 for events, 3 for symptoms. Any other string, including "Timeline",
            // leaves dao null, so nothing is queried or posted.
            switch (type) {
                case "Symptoms":
                    selector = 3;
                    dao = helper.getSymptomDao();
                    break;

                case "Journal":
                    selector = 1;
                    dao = helper.getJournalDao();
                    break;

                case "Event":
                    selector = 2;
                    dao = helper.getEventDao();
                    break;

                default:
                    selector = 0;
                    break;
            }

            if (dao != null) {
                QueryBuilder qb = dao.queryBuilder();

                if (last2weeks) {
                    // Cutoff example: called on a Wednesday at 15:30:20, the calendar moves to the
                    // Wednesday two weeks earlier, at 00:00:20. Seconds and milliseconds keep
                    // their current values because only hour and minute are reset.
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, -14);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    // Journals and symptoms filter on uid, date and the deleted flag only.
                    if (selector != 2) {
                        qb.where()
                                .eq("uid", uid)
                                .and()
                                .ge("timestamp", calendar.getTime())
                                .and()
                                .eq("deleted", false);
                    } else {
                        // Events are also limited to the type IDs that getEventTypeIds builds from
                        // this uid's definitions. If that list is empty, the IN clause leaves no
                        // events to match.
                        qb.where()
                                .eq("uid", uid)
                                .and()
                                .ge("timestamp", calendar.getTime())
                                .and()
                                .in("eventTypeID", getEventTypeIds(uid))
                                .and()
                                .eq("deleted", false);
                    }
                } else {
                    // Without the two-week window the same uid, deleted and event-type filters
                    // apply over all dates.
                    if (selector != 2) {
                        qb.where().eq("uid", uid).and().eq("deleted", false);
                    } else {
                        qb.where().eq("uid", uid).and().in("eventTypeID", getEventTypeIds(uid)).and().eq("deleted", false);
                    }
                }

                switch (selector) {

                    case 1:
                        // Journals
                        List<Journal> journalResults = (List<Journal>) dao.query(qb.prepare());
                        // The raw List casts let journals and events pass into the helpers that
                        // take List<Assessment>. Those helpers swap each linked location, creation
                        // time and update time for the stored row before the result is posted.
                        attachEventLocations((List) journalResults);
                        attachCreationTimes((List) journalResults);
                        attachUpdateTimes((List) journalResults);
                        // Copied into an ArrayList typed to the concrete model; the ListResult
                        // carries the original type string and uid so subscribers can tell results
                        // apart.
                        ArrayList<Journal> journalArrayList = new ArrayList<Journal>();

                        for (Assessment assessment : journalResults) {
                            journalArrayList.add((Journal) assessment);
                        }

                        eventBus.post(new ListResult(journalArrayList, type, uid));
                        break;

                    case 2:
                        // Events
                        List<Event> eventResults = (List<Event>) dao.query(qb.prepare());
                        attachEventLocations((List) eventResults);
                        attachCreationTimes((List) eventResults);
                        attachUpdateTimes((List) eventResults);
                        ArrayList<Event> eventArrayList = new ArrayList<Event>();

                        for (Assessment e : eventResults) {
                            eventArrayList.add((Event) e);
                        }

                        eventBus.post(new ListResult(eventArrayList, type, uid));
                        break;

                    case 3:
                        // Symptoms
                        List<Symptom> symptomResults = (List<Symptom>) dao.query(qb.prepare());
                        // Symptoms are posted as queried, without the location and time attachment
                        // that journals and events receive.
                        eventBus.post(new ListResult(symptomResults, type, uid));
                        break;


                    default:
                        break;
                }
            }
        } catch (SQLException exec) {
            // A database failure here is only logged, so callers waiting on the bus receive no
            // result for this request.
            Log.e("AssessmentDatabaseQuery", "Unable to get " + type + "DAO", exec);
        }
    }

    /**
     * Builds the event type IDs used to filter event queries. Example: definition A without
     * followups adds "A". Definition B with followups whose first option group has options with
     * subEventTypeIDs "X" and an empty string adds only "X". On a database error the IDs gathered
     * so far are returned.
     */
    public static ArrayList<String> getEventTypeIds(String uid) {
        ArrayList<String> eventTypeIds = new ArrayList<>();
        TimingLogger eventTimingLogger = new TimingLogger(TAG, "getAssessments");
        eventTimingLogger.addSplit("get straight event definitions");
        try {
            // selectColumns loads only these four columns, so the other fields of these
            // EventDefinition objects are left unset and they suit only this ID lookup.
            List<EventDefinition> eventDefinitions = getDatabaseHelper().getEventDefinitionDao().queryBuilder()
                    .selectColumns("eventTypeID", "id", "hasFollowup", "optionGroups").where().eq("uid", uid).query();
            for (EventDefinition ed : eventDefinitions) {
                if (ed.hasFollowup) {
                    eventTimingLogger.addSplit("get sub events");
                    // Needs at least one option group on any definition flagged hasFollowup. Only
                    // the first group from the iterator is read, and its options contribute their
                    // subEventTypeID instead of the parent's eventTypeID.
                    EventOptionGroup optionGroup = ed.optionGroups.iterator().next();
                    for (EventOption eo : optionGroup.options) {
                        if (!TextUtils.isEmpty(eo.subEventTypeID)) {
                            eventTypeIds.add(eo.subEventTypeID);
                        }
                    }
                } else {
                    eventTypeIds.add(ed.eventTypeID);
                }
            }
        } catch (SQLException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        eventTimingLogger.dumpToLog();
        return eventTypeIds;
    }

    /**
     * Attach event locations.
     */
    private static void attachEventLocations(List<Assessment> assessments) {
        // Only Journal and Event items are handled; anything else is skipped. Each item has its
        // own try block, so a failed lookup is logged and the loop moves on to the next
        // assessment.
        for (Assessment assessment : assessments) {
            try {
                if (!(assessment instanceof Journal) && !(assessment instanceof Event)) {
                    continue;
                }

                EventLocation eventLocation = null;
                Dao<EventLocation, Integer> dao = getDatabaseHelper().getEventLocationDao();
                if (assessment instanceof Journal) {
                    eventLocation = ((Journal) assessment).eventLocation;
                } else if (assessment instanceof  Event) {
                    eventLocation = ((Event) assessment).eventLocation;
                }

                // The row is looked up by both the assessment's uid and the location id. A missing
                // location, or a negative id, leaves the assessment untouched.
                if(eventLocation != null && eventLocation.id >= 0) {
                    QueryBuilder<EventLocation, Integer> qb = dao.queryBuilder();
                    qb.where().eq("uid", assessment.uid).and().eq("id", eventLocation.id);
                    EventLocation stored = qb.queryForFirst();
                    if (stored != null) {
                        // The reference is replaced only when a stored row is found; otherwise the
                        // partial object from the assessment query is kept.
                        assessment.eventLocation = stored;
                    }
                }
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Attach creation times.
     */
    private static void attachCreationTimes(List<Assessment> assessments) {
        // Same pattern as attachEventLocations for creation-time rows, except the result is
        // written back through the Journal or Event cast because the field belongs to each
        // subclass.
        for (Assessment assessment : assessments) {
            try {
                if (!(assessment instanceof Journal) && !(assessment instanceof Event)) {
                    continue;
                }

                AssessmentCreationTime eventCreationTime = null;
                Dao<AssessmentCreationTime, Integer> dao = getDatabaseHelper().getAssessmentCreationTimeDao();
                if (assessment instanceof Journal) {
                    eventCreationTime = ((Journal) assessment).assessmentCreationTime;
                } else if (assessment instanceof  Event) {
                    eventCreationTime = ((Event) assessment).assessmentCreationTime;
                }

                // A null link or negative id skips the item; otherwise the stored creation time is
                // matched on uid and id.
                if(eventCreationTime != null && eventCreationTime.id >= 0) {
                    QueryBuilder<AssessmentCreationTime, Integer> qb = dao.queryBuilder();
                    qb.where().eq("uid", assessment.uid).and().eq("id", eventCreationTime.id);
                    AssessmentCreationTime stored = qb.queryForFirst();
                    if (stored != null) {
                        if (assessment instanceof Journal) {
                            ((Journal) assessment).assessmentCreationTime = stored;
                        } else {
                            ((Event) assessment).assessmentCreationTime = stored;
                        }
                    }
                } else {
                    continue;
                }
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Attach update times.
     */
    private static void attachUpdateTimes(List<Assessment> assessments) {
        // Mirrors attachCreationTimes for AssessmentUpdateTime rows, with the same uid and id
        // lookup and the same per-item error handling.
        for (Assessment assessment : assessments) {
            try {
                if (!(assessment instanceof Journal) && !(assessment instanceof Event)) {
                    continue;
                }

                AssessmentUpdateTime eventUpdateTime = null;
                Dao<AssessmentUpdateTime, Integer> dao = getDatabaseHelper().getAssessmentUpdateTimeDao();
                if (assessment instanceof Journal) {
                    eventUpdateTime = ((Journal) assessment).assessmentUpdateTime;
                } else if (assessment instanceof  Event) {
                    eventUpdateTime = ((Event) assessment).assessmentUpdateTime;
                }

                // Update times with a null link or negative id are skipped, leaving the
                // assessment's own value in place.
                if(eventUpdateTime != null && eventUpdateTime.id >= 0) {
                    QueryBuilder<AssessmentUpdateTime, Integer> qb = dao.queryBuilder();
                    qb.where().eq("uid", assessment.uid).and().eq("id", eventUpdateTime.id);
                    AssessmentUpdateTime stored = qb.queryForFirst();
                    if (stored != null) {
                        if (assessment instanceof Journal) {
                            ((Journal) assessment).assessmentUpdateTime = stored;
                        } else {
                            ((Event) assessment).assessmentUpdateTime = stored;
                        }
                    }
                } else {
                    continue;
                }
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    public static void fetchTimeline(String uid) {
        // The timeline always uses the two-week window for its local query and never forces a
        // resync, so a download happens only if consumeUpdateFlag reports a pending journal or
        // event update.
        fetchAssessments(uid, "Timeline", true, false);
    }

    /**
     * The flag passed as last2Weeks is the last-two-weeks filter for the local query, not a forced
     * resync.
     */
    public static void fetchJournals(String uid, boolean last2Weeks) {
        fetchAssessments(uid, "Journal", last2Weeks, false);
    }

    public static void fetchEvents(String uid, boolean last2Weeks) {
        fetchAssessments(uid, "Event", last2Weeks, false);
    }

    public static void saveAssessment(Assessment assessment) {
		// Hands the identifying fields (id, version, uid, concrete class and _id) to
		// MentisUserService.refreshLocalRecords instead of writing the row here.
		assessmentStore.refreshLocalRecords(assessment.id, assessment.version, assessment.uid, assessment.getClass(), assessment._id);
    }

    public static void forceFetchTimeline(String uid) {
        // Passes forceResync true, so with network available the Timeline download starts even
        // when no update flag is pending.
        fetchAssessments(uid, "Timeline", true, true);
    }

    public static void forceFetchEvents(String uid, boolean last2Weeks) {
        // Forces an event download when online; the last2Weeks flag matters only if the method
        // falls back to the local query.
        fetchAssessments(uid, "Event", last2Weeks, true);
    }

    /**
     * Reads the LastReceived row for uid, clears the flag that matches type, saves it, and returns
     * whether a download is due. "Journal" and "Event" return true whenever the row exists,
     * whatever their flags. "Timeline" returns true if either flag was set and clears both.
     * Example: journalUpdate false and eventsUpdated true give true, with both left false. No row
     * gives false.
     */
    private static boolean consumeUpdateFlag(String uid, String type) {
        try {
            Dao<LastReceived, String> lastDao = getDatabaseHelper().getLastReceivedDao();
            LastReceived last = lastDao.queryForId(uid);

            if (last == null) {
                return false;
            }

            // This branch is tested first, so for a Timeline with journalUpdate set it clears both
            // flags and never reaches the events branch.
            if (type.equals("Journal")
                    || (type.equals("Timeline") && last.journalUpdate)) {
                last.journalUpdate = false;

                if (type.equals("Timeline")) {
                    last.eventsUpdated = false;
                }

                lastDao.update(last);
                return true;

            } else if (type.equals("Symptoms") && last.symptomsUpdate) {
                last.symptomsUpdate = false;
                lastDao.update(last);
                return true;

            } else if (type.equals("Event")
                    || (type.equals("Timeline") && last.eventsUpdated)) {
                last.eventsUpdated = false;

                if (type.equals("Timeline")) {
                    last.journalUpdate = false;
                }

                lastDao.update(last);
                return true;
            } else if (type.equals("relatedAccounts") && last.relatedAccountsUpdated) {
                last.relatedAccountsUpdated = false;
                lastDao.update(last);
                return true;
            } else if (type.equals("SymptomDefinition") && last.symptomDefinitionsUpdated) {
                last.symptomDefinitionsUpdated = false;
                lastDao.update(last);
                return true;
            } else if (type.equals("EventDefinition") && last.eventDefinitionsUpdated) {
                last.eventDefinitionsUpdated = false;
                lastDao.update(last);
                return true;
            } else if (type.equals("treatmentAppointment") && last.appointmentUpdated) {
                last.appointmentUpdated = false;
                lastDao.update(last);
                return true;
            } else if (type.equals("emergencyOrProviderContact") && last.emergencyProviderContactUpdated) {
                last.emergencyProviderContactUpdated = false;
                lastDao.update(last);
                return true;
            }
        } catch (SQLException ex) {
            Log.e(TAG, ex.getMessage());
            // On a database error it returns true, so callers lean toward downloading rather than
            // serving possibly stale local data.
            return true;
        }
        return false;
    }

    /**
     * Start update for all Dependents
     */
    public static void startLastReceivedUpdateForAll() {
        // Needs both a connection and a signed-in user, then starts one LastReceivedService
        // request per dependent.
        if (AssessmentManager.isNetworkAvailable(context) && SessionManager.getInstance().getMentisUser() != null) {
            List<Dependent> dependents = SessionManager.getInstance().getMentisUser()
                    .getDependents();

            for (Dependent dependent : dependents) {
                startLastReceivedUpdate(dependent.getUid());
            }
        }
    }

    /**
     * start update for a particular dependent
     */
    public static void startLastReceivedUpdate(String uid) {
        if (AssessmentManager.isNetworkAvailable(context)
                && SessionManager.getInstance().getMentisUser() != null) {

            // The "update" action with the uid extra asks LastReceivedService to refresh the flags
            // that consumeUpdateFlag later reads.
            Intent intent = new Intent(context, LastReceivedService.class);
            intent.setAction("update");
            intent.putExtra("uid", uid);
            context.startService(intent);
        }
    }

    public static EventDefinition getEventDefinition(String eventTypeID,
                                                     String uid) {
        try {
            DatabaseHelper helper = getDatabaseHelper();
            Dao<EventDefinition, String> defDao = helper.getEventDefinitionDao();
            Dao<EventDuration, Integer> durDao = helper.getEventDurationDao();

            Map<String, Object> params = new HashMap<>();
            params.put("uid", uid);
            params.put("eventTypeID", eventTypeID);

            // Matches on uid and eventTypeID together; if several definitions match, only the
            // first returned is used.
            List<EventDefinition> defs = defDao.queryForFieldValues(params);
            if (defs.size() > 0) {
                EventDefinition eventDef = defs.get(0);
                // Every stored duration is scanned and compared by eventTypeID. If more than one
                // matches, the last one seen is attached.
                List<EventDuration> durations = durDao.queryForAll();
                for (EventDuration dur : durations) {
                    if (dur.eventDefinition != null
                            && dur.eventDefinition.eventTypeID != null
                            && dur.eventDefinition.eventTypeID
                            .equals(eventDef.eventTypeID)) {
                        eventDef.duration = dur;
                    }
                }
                return eventDef;
            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        } catch (NullPointerException ex) {
            Log.e(TAG, "NPE", ex);
        }
        // Null means no matching definition or a caught database or null-pointer error; callers
        // such as getDailyEventDefinitions skip the entry on null.
        return null;
    }

    /**
     * Runs on a background thread. It links stored durations to this uid's definitions by
     * definition id and persists each link. It then either starts a definition download or hands
     * the local definitions to eventBus.post, never both.
     */
    public static void fetchEventDefinitions(String uid) {
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {
                try {
                    DatabaseHelper helper = getDatabaseHelper();
                    Dao<EventDefinition, String> dao = helper.getEventDefinitionDao();
                    Dao<EventDuration, Integer> durDao = helper.getEventDurationDao();
                    List<EventDefinition> eventDefs = dao
                            .queryForEq("uid", uid);
                    List<EventDuration> durations = durDao.queryForAll();

                    // Durations are linked by definition id here, unlike getEventDefinition, which
                    // compares eventTypeID. Each match is written back with dao.update so the link
                    // persists.
                    for (EventDefinition def : eventDefs) {
                        for (EventDuration dur : durations) {
                            if (dur.eventDefinition != null
                                    && dur.eventDefinition.id == def.id) {
                                def.duration = dur;
                                dao.update(def);
                            }
                        }
                    }

                    // When no local definitions exist, consumeUpdateFlag is not called, so the
                    // EventDefinition flag stays set. Without network, the download is skipped and
                    // nothing is posted for this request.
                    if (eventDefs.isEmpty()
                            || consumeUpdateFlag(uid, "EventDefinition")) {
                        if (isNetworkAvailable(context)) {
                            Intent eventIntent = new Intent(context,
                                    DefinitionUpdateService.class);
                            eventIntent.setAction("EventDefinition");
                            context.startService(eventIntent);
                        }
                    } else {
                        eventBus.post(new ListResult<EventDefinition>(eventDefs,
                                "EventDefinition", uid));
                    }
                } catch (SQLException ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
                return null;
            }

        }.execute(uid);
    }

    public static ArrayList<EventDefinition> getDailyEventDefinitions(
            String uid) {
        Dependent d = getDependentByUid(uid);

        // Needs a dependent with this uid, since d is dereferenced directly. A dependent without a
        // study start date gets an empty list, so no daily events are suggested before the study
        // begins.
        if (d.getStudyStartDate() == null || d.getStudyStartDate().isEmpty()) {
            return new ArrayList<EventDefinition>();
        }

        ArrayList<EventDefinition> eventDefinitions = null;
        try {
            Dao<Event, String> eventDAO = getDatabaseHelper().getEventDao();
            QueryBuilder<Event, String> queryBuilder = eventDAO.queryBuilder();
            eventDefinitions = new ArrayList<EventDefinition>();
            Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR_OF_DAY);

            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);

            // Before 02:00 the day window is treated as belonging to the previous day. Example: at
            // 01:00 on Thursday, midnight becomes Wednesday 00:00.
            if (hour < 2) {
                midnight.add(Calendar.DAY_OF_YEAR, -1);
            }

            // Only one time-of-day event is checked: SLEEP from 05:00 to 11:59, OVERALL TYPE OF
            // DAY from 18:00 to 01:59. From 02:00 to 04:59 and 12:00 to 17:59 only RELAXING is
            // offered.
            if (hour >= 5 && hour < 12) { // Sleep
                queryBuilder.where().eq("uid", uid).and()
                        .eq("eventTypeID", "SLEEP").and()
                        .between("timestamp", midnight.getTime(), now.getTime());
                List<Event> events = eventDAO.query(queryBuilder.prepare());
                EventDefinition sleepDef = getEventDefinition("SLEEP", uid);
                if (sleepDef != null) {
                    // isComplete marks whether an event of this type already exists in the window;
                    // the definition is listed either way.
                    sleepDef.isComplete = !events.isEmpty();
                    eventDefinitions.add(sleepDef);
                }
            } else if (hour >= 18 || hour < 2) {
                queryBuilder.where().eq("uid", uid).and()
                        .eq("eventTypeID", "OVERALL TYPE OF DAY").and()
                        .between("timestamp", midnight.getTime(), now.getTime());
                List<Event> events = eventDAO.query(queryBuilder.prepare());
                EventDefinition overallDef = getEventDefinition(
                        "OVERALL TYPE OF DAY", uid);
                if (overallDef != null) {
                    overallDef.isComplete = !events.isEmpty();
                    eventDefinitions.add(overallDef);
                }
            }

            // RELAXING looks back three more days from the window start. Example: at 09:00 on
            // Thursday it covers Monday 00:00 to now; at 01:00 on Thursday it covers Sunday 00:00
            // to now.
            midnight.add(Calendar.DATE, -3);
            queryBuilder.where().eq("uid", uid).and()
                    .eq("eventTypeID", "RELAXING").and()
                    .between("timestamp", midnight.getTime(), now.getTime());
            List<Event> events = eventDAO.query(queryBuilder.prepare());
            EventDefinition relaxingDef = getEventDefinition("RELAXING", uid);
            if (relaxingDef != null) {
                relaxingDef.isComplete = !events.isEmpty();
                eventDefinitions.add(relaxingDef);
            }

            Dependent dependent = getDependentByUid(uid);
            if (dependent != null) {
                // eventsToLog is set to the number of definitions returned, completed ones
                // included; a database error returns null before this line and leaves the count
                // unchanged.
                dependent.eventsToLog = eventDefinitions.size();
            }

        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
        return eventDefinitions;
    }

    /**
     * call the service to update the frequent events
     */
    public static void startFrequentEventsUpdate(String uid) {
        if (isNetworkAvailable(context)) {
            // The "frequentEvents" action with a uid asks DefinitionUpdateService to refresh the
            // stored frequent events that loadFrequentEvents reads.
            Intent eventIntent = new Intent(context, DefinitionUpdateService.class);
            eventIntent.setAction("frequentEvents");
            eventIntent.putExtra("uid", uid);
            context.startService(eventIntent);
        }
    }

    /**
     * Load the frequent events
     */
    public static void loadFrequentEvents(String uid) {
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... strings) {
                ArrayList<EventDefinition> eventDefList = new ArrayList<>();
                try {
                    DatabaseHelper helper = getDatabaseHelper();
                    Dao<FrequentEvent, Integer> dao = helper.getFrequentEventDao();

                    ArrayList<FrequentEvent> frequentList = (ArrayList<FrequentEvent>) dao.queryForEq("uid", uid);
                    // Sorted by FrequentEvent's own compareTo, so that ordering decides which
                    // entries count as most frequent.
                    Collections.sort(frequentList);
                    // At most the first six entries are used. Entries whose definition is missing
                    // locally are skipped rather than replaced, so fewer than six may be posted.
                    for (int i = 0; i < frequentList.size() && i < 6; i++) {
                        EventDefinition eventDefinition = getEventDefinition(frequentList.get(i).eventTypeId, uid);
                        if (eventDefinition != null){
                            eventDefList.add(eventDefinition);
                        }
                    }
                } catch (SQLException e){
                    Log.e(TAG, e.getMessage());
                } finally {
                    // Posting from finally means subscribers always get a "frequentEvents" result,
                    // an empty list when the query failed.
                    eventBus.post(new ListResult(eventDefList, "frequentEvents", uid));
                }
                return null;
            }
        }.execute(uid);
    }

    /**
     * Update the symptoms to log
     */
    public static void updateSymptomsToLog(String uid, boolean forToday) {
        List<SymptomDefinition> symptomsToLog = new ArrayList<SymptomDefinition>();

        try {
            // Starts at the epoch, so when no LastReceived daily timestamp is read, the
            // today-or-later test fails and the assignment logic below runs.
            Date dailyTS = new Date(0);
            List<Symptom> dailyRecommendations = new ArrayList<Symptom>();
            DatabaseHelper helper = getDatabaseHelper();
            Dao<SymptomDefinition, String> symptomDefinitionDAO = helper
                    .getSymptomDefinitionDao();
            QueryBuilder<SymptomDefinition, String> queryBuilder = symptomDefinitionDAO
                    .queryBuilder();

            Calendar calendar = Calendar.getInstance();
            // Converts Calendar's Sunday-first numbering to Monday-first strings. Monday (2) gives
            // "1", Saturday (7) gives "6", and Sunday (1) becomes 8 and gives "7". The result must
            // match the "daily" column and the "day" extra sent to the download service.
            int day = calendar.get(Calendar.DAY_OF_WEEK);

            if (day == 1) {
                day = 8;
            }

            String assessmentDay = String.valueOf(day - 1);

            queryBuilder.where().eq("uid", uid).and()
                    .eq("daily", assessmentDay);
            List<SymptomDefinition> daily = symptomDefinitionDAO
                    .query(queryBuilder.prepare());

            // Today's logged symptoms and the daily timestamp are read only when forToday is true.
            // Otherwise both stay at their defaults, which leads to the branch that posts the full
            // assigned list.
            if (forToday) {
                Dao<Symptom, String> symptomDAO = helper.getSymptomDao();
                QueryBuilder<Symptom, String> symptomQueryBuilder = symptomDAO
                        .queryBuilder();

                Dao<LastReceived, String> lastReceivedDao = helper.getLastReceivedDao();

                LastReceived lr = lastReceivedDao.queryForId(uid);

                if (lr != null && lr.daily != null) {
                    dailyTS = lr.daily;
                }

                Calendar now = Calendar.getInstance();
                Calendar midnight = Calendar.getInstance();
                midnight.set(Calendar.HOUR_OF_DAY, 0);

                symptomQueryBuilder
                        .where()
                        .eq("uid", uid)
                        .and()
                        .between("timestamp", midnight.getTime(),
                                now.getTime());
                dailyRecommendations = symptomDAO.query(symptomQueryBuilder
                        .prepare());
            }

            if (!daily.isEmpty()) {
                // A daily timestamp of today or later posts an empty list, so nothing is offered
                // to log.
                if (DateUtils.isTodayOrLater(dailyTS)) {
                    eventBus.post(new ListResult(new ArrayList<SymptomDefinition>(),
                            "SymptomDefinition", uid));
                } else if (dailyRecommendations.isEmpty()) {
                    queryBuilder.where().eq("uid", uid).and()
                            .eq("domain", "DAILY");
                    List<SymptomDefinition> assigned = symptomDefinitionDAO
                            .query(queryBuilder.prepare());
                    assigned.addAll(daily);
                    Collections.sort(assigned);
                    eventBus.post(new ListResult(assigned,
                            "SymptomDefinition", uid));
                    symptomsToLog = assigned;
                } else if (daily.size() == dailyRecommendations.size()) {
                    eventBus.post(new ListResult(new ArrayList<SymptomDefinition>(),
                            "SymptomDefinition", uid));
                } else {
                    int count = 0;

                    // Counts logged symptoms whose questionId matches one of today's definitions.
                    // Example: 3 definitions today and 2 logged symptoms that both match gives
                    // count 2, which is less than 3, so the full list is posted again.
                    for (Symptom s : dailyRecommendations) {
                        for (SymptomDefinition sd : daily) {
                            if (s.questionId.equals(sd.id)) {
                                count++;
                            }
                        }
                    }

                    if (count < daily.size()) {
                        queryBuilder.where().eq("uid", uid).and()
                                .eq("domain", "DAILY");
                        List<SymptomDefinition> assigned = symptomDefinitionDAO
                                .query(queryBuilder.prepare());
                        assigned.addAll(daily);
                        Collections.sort(assigned);
                        eventBus.post(new ListResult(assigned,
                                "SymptomDefinition", uid));
                        symptomsToLog = assigned;
                    } else {
                        eventBus.post(new ListResult(new ArrayList<SymptomDefinition>(),
                                "SymptomDefinition", uid));
                    }
                }
            } else {
                // This branch runs only when no definitions exist for today. With network
                // available the download starts straight away and consumeUpdateFlag is not called;
                // offline, consuming a set flag still starts the service.
                if (isNetworkAvailable(context) || consumeUpdateFlag(uid, "SymptomDefinition")) {
                    Intent intent = new Intent(context,
                            DefinitionUpdateService.class);
                    intent.setAction("SymptomDefinition");
                    intent.putExtra("uid", uid);
                    intent.putExtra("day", assessmentDay);
                    context.startService(intent);
                }
            }
        } catch (Exception ex) {
            // Any exception, not only database errors, is logged and swallowed. The dependent's
            // flag below is then set from whatever symptomsToLog held at the time of failure.
            Log.e(TAG, "error calculating symptom definitions");
        }

        Dependent dependent = getDependentByUid(uid);
        if (dependent != null) {
            if (symptomsToLog.size() > 0) {
                // symptomsToLog on the dependent is a 0 or 1 flag, not a count: 1 only when a
                // non-empty assigned list was posted.
                dependent.symptomsToLog = 1;
            } else {
                dependent.symptomsToLog = 0;
            }
        }
    }

    /**
     * Start the treatment definition update
     */
    public static void startTreatmentDefinitionUpdate(String uid) {
        // Unlike most starts in this class, it has no network check, so the service starts
        // whatever the connection state.
        Intent treatmentDefIntent = new Intent(context,
                DefinitionUpdateService.class);
        treatmentDefIntent.setAction("TreatmentDefinition");
        treatmentDefIntent.putExtra("uid", uid);
        context.startService(treatmentDefIntent);
    }

    /**
     * Load the treatment definitions
     */
    public static void loadTreatmentDefinitions(String uid) {
        try {
            Dao<TreatmentDefinition, Integer> dao = getDatabaseHelper()
                    .getTreatmentDefinitionDao();
            QueryBuilder<TreatmentDefinition, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("uid", uid);
            List<TreatmentDefinition> definitions = dao.query(queryBuilder.prepare());

            // An empty result posts nothing, so subscribers cannot tell an empty table from a
            // pending request; the query runs on the caller's thread.
            if (definitions != null && definitions.size() > 0) {
                eventBus.post(new ListResult<TreatmentDefinition>(definitions,
                        "TreatmentDefinition", uid));
            }
        } catch (SQLException e) {
            Log.e(TAG, "Failed loading treatment definition dao.");
        }
    }

    /**
     * Load appointments
     */
    public static void loadAppointments(String uid, boolean upcoming) {
        try {
            Dao<TreatmentAppointment, String> dao = getDatabaseHelper().getTreatmentAppointmentDao();
            QueryBuilder<TreatmentAppointment, String> queryBuilder = dao.queryBuilder();
            List<TreatmentAppointment> appointmentsList = null;
            // Upcoming means from today 00:00 up to 00:00 three days later. Example: on Monday at
            // 14:20 the range is Monday 00:00 to Thursday 00:00, with seconds kept from the
            // current time.
            if (upcoming) {
                Calendar startDate = Calendar.getInstance();
                Calendar endDate = Calendar.getInstance();
                startDate.set(Calendar.HOUR_OF_DAY, 0);
                startDate.set(Calendar.MINUTE, 0);
                endDate.add(Calendar.DATE, 3);
                endDate.set(Calendar.HOUR_OF_DAY, 0);
                endDate.set(Calendar.MINUTE, 0);
                queryBuilder.where()
                        .between("startDate", startDate.getTime(), endDate.getTime())
                        .and()
                        .eq("uid", uid);
                appointmentsList = dao.query(queryBuilder.prepare());
            } else {
                queryBuilder.where().eq("uid", uid);
                appointmentsList = dao.query(queryBuilder.prepare());
            }
            // Both branches post under the "upcomingAppointments" tag, even when every appointment
            // was requested.
            eventBus.post(new ListResult<TreatmentAppointment>(appointmentsList,
                    "upcomingAppointments", uid));
        } catch (SQLException e) {
            Log.e(TAG, "getAppointments - Unable to get Appointments");
        }
    }

    /**
     * Refresh appointment information.
     */

    public static void refreshAppointments(String uid) {

        new AsyncTask<String, Void, Void>() {

            protected Void doInBackground(String... uid) {
                String myUid = uid[0];

                // Online, it only starts the appointment download. Offline,
                // loadThisWeekAppointments reads the current week locally and itself starts a
                // second AsyncTask.
                if (AssessmentManager.isNetworkAvailable(context)) {
                    AssessmentManager.startAppointmentUpdate(myUid);
                } else {
                    AssessmentManager.loadThisWeekAppointments(myUid);
                }
                return null;
            }
        }.execute(uid);
    }

    public static void startAppointmentUpdate(String uid) {
        Intent appointmentIntent = new Intent(context,
                AppointmentUpdateService.class);
        appointmentIntent.setAction("GET");
        appointmentIntent.putExtra("uid", uid);
        context.startService(appointmentIntent);
    }

    /**
     * Get Daily Tracker details
     */
    public static void startDailyTrackerGet(String uid, String scale) {
        Intent dailyTrackerIntent = new Intent(context,DailyTrackerService.class);
        dailyTrackerIntent.setAction("GET");
        // "scale_type" and "uid" are the extras DailyTrackerService reads for a GET; the keys must
        // match on both sides.
        dailyTrackerIntent.putExtra("scale_type", scale);
        dailyTrackerIntent.putExtra("uid", uid);
        context.startService(dailyTrackerIntent);
    }

    /**
     * Post Daily Tracker to backend
     */
    public static void postDailyTrackers(String uid, ArrayList<DailyTracker> dailyArray) {
        Intent dailyTrackerIntent = new Intent(context,
                DailyTrackerService.class);
        dailyTrackerIntent.setAction("POST");
        // The tracker list is wrapped with Parcels.wrap under "arr" so it can travel inside the
        // Intent extras.
        dailyTrackerIntent.putExtra("arr", Parcels.wrap(dailyArray));
        dailyTrackerIntent.putExtra("uid", uid);
        context.startService(dailyTrackerIntent);
    }

    /**
     * Start the offline daily tracker update
     */

    public static void startDailyTrackerOfflineUpdate() {
        // Has no network check of its own; within syncOfflineData it runs only after the shared
        // availability check.
        Intent dailyTrackerIntent = new Intent(context,
                DailyTrackerService.class);
        dailyTrackerIntent.setAction("OFFLINE");
        context.startService(dailyTrackerIntent);
    }

    /**
     * Get Daily Trackers
     */
    public static ArrayList<DailyTracker> getDailyTrackers(String uid, String scale) {
        try {
            Dao<DailyTracker, String> dao = getDatabaseHelper().getDailyTrackerDao();
            QueryBuilder<DailyTracker, String> qb = dao.queryBuilder();
            // Only rows flagged isDefinition for this scale and uid are returned, so logged
            // tracker entries are excluded.
            qb.where().eq("scaleType", scale).and().eq("uid", uid).and().eq("isDefinition", true);
            List<DailyTracker> trackers = dao.query(qb.prepare());

            if (trackers != null && trackers.size() > 0) {
                return new ArrayList<>(trackers);
            }
        } catch (SQLException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

        // Null signals both no stored definitions and a database error, so callers must check for
        // null rather than an empty list.
        return null;
    }

    public static void startDependentDownload(String uid) {
        Intent dependentIntent = new Intent(context, DependentService.class);
        dependentIntent.setAction("downloadNewDependents");
        dependentIntent.putExtra("uid", uid);
        context.startService(dependentIntent);
    }

    public static void startProviderUpdate(String uid) {
        Intent providerIntent = new Intent(context, ProviderUpdateService.class);
        providerIntent.setAction("GET");
        providerIntent.putExtra("uid", uid);
        context.startService(providerIntent);
    }

    /**
     * Returns an empty list on a database error and only hands a "Providers" result to eventBus.post
     * on success.
     */
    public static List<Provider> loadProviders(String uid) {
        // Starts as an empty list, so the caught SQLException path still returns non-null.
        List<Provider> providers = new ArrayList<Provider>();
        try {
            Dao<Provider, Integer> dao = getDatabaseHelper()
                    .getProviderDao();
            QueryBuilder<Provider, Integer> queryBuilder = dao
                    .queryBuilder();
            queryBuilder.where().eq("uid", uid);
            providers = dao.query(queryBuilder.prepare());
            eventBus.post(new ListResult<Provider>(providers, "Providers", uid));
        } catch (SQLException e) {
            Log.e(TAG, "Failed to get Providers from the DB, Error: " + e.getMessage());
        }
        return providers;

    }

    /**
     * Sets each to-do item's platforms from the DevicePlatforms table before posting. An empty
     * query or any exception posts nothing.
     */
    public static void loadToDoItems(final String uid) {
        // Use an async task instead of getting the dao on the UI thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    DatabaseHelper helper = getDatabaseHelper();
                    Dao<ToDoListItem, Integer> dao = helper.getToDoListItemDao();
                    QueryBuilder<ToDoListItem, Integer> queryBuilder = dao.queryBuilder();
                    queryBuilder.where().eq("uid", uid);
                    List<ToDoListItem> items = dao.query(queryBuilder.prepare());
                    if (items != null && !items.isEmpty()) {
                        for (ToDoListItem item : items) {
                            attachToDoItemPlatforms(item, uid);
                        }
                        eventBus.post(new ToDoListResult(items, uid));
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
                return null;
            }
        }.execute();
    }

    public static void attachToDoItemPlatforms(ToDoListItem item, String uid) {
        try {
            Dao<DevicePlatforms, Integer> daoPlatform = getDatabaseHelper().getDevicePlatformsDao();
            QueryBuilder<DevicePlatforms, Integer> qb = daoPlatform.queryBuilder();
            // Platform rows are matched on the item, and the first row found is assigned. When
            // none exist, item.platforms keeps its previous value.
            qb.where().eq("uid", uid).and().eq("type", "todo_list");
            qb.where().eq("item_id", item);
            List<DevicePlatforms> platforms = daoPlatform.query(qb.prepare());
            if (platforms != null && !platforms.isEmpty()) {
                item.platforms = platforms.get(0);
            }
        } catch (SQLException ex) {
            Log.e(TAG, "Error storeToDoItemsPlatforms " + ex.getMessage(), ex);
        }
    }

    public static void loadThisWeekAppointments(String uid) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... _void) {
                try {
                    TimingLogger timings = new TimingLogger(TAG, "getThisWeekAppts");
                    Dao<TreatmentAppointment, String> dao = getDatabaseHelper().getTreatmentAppointmentDao();
                    QueryBuilder<TreatmentAppointment, String> queryBuilder = dao
                            .queryBuilder();
                    // The week bounds come from DateUtils.startOfWeek and endOfWeek, and deleted
                    // appointments are excluded, unlike loadAppointments.
                    queryBuilder.where().between("startDate", DateUtils.startOfWeek(), DateUtils.endOfWeek())
                            .and().eq("uid", uid).and().eq("deleted", false);

                    timings.addSplit("About to execute query");
                    List<TreatmentAppointment> appointments = dao.query(queryBuilder
                            .prepare());
                    timings.addSplit("Query executed");
                    // Sorted with AppointmentDateComparator before posting, so subscribers receive
                    // appointments in that comparator's order under the "treatmentAppointment"
                    // tag.
                    Collections.sort(appointments,
                            TreatmentAppointment.AppointmentDateComparator);

                    timings.addSplit("Sorted");

                    eventBus.post(new ListResult<TreatmentAppointment>(appointments,
                            "treatmentAppointment", uid));
                    timings.dumpToLog();

                } catch (SQLException e) {
                    Log.e("GetThisWeekAppointments", "Unable to get Treatment Appointments");
                }

                return null;
            }
        }.execute();
    }

    /**
     * Shares the "uid", "type" and "array" extras with postAssessmentList. The "PostImage" action
     * is what makes the service treat the array as photos.
     */
    public static void postAssessmentImages(String uid, ArrayList<?> photoArray, String assessmentType) {
        Intent assessmentIntent = new Intent(context,
                AssessmentUpdateService.class);
        assessmentIntent.putExtra("uid", uid);
        assessmentIntent.putExtra("type", assessmentType);
        assessmentIntent.putExtra("array", Parcels.wrap(photoArray));
        assessmentIntent.setAction("PostImage");
        context.startService(assessmentIntent);
    }

    /**
     * post all the assessments to the backend
     */
    private static void postAssessmentList(List<?> list, String type, String uid) {
        // The type string sent with the list ("Event", "ObservationEvent", "MoodReport" or
        // "Journal") is the only thing that tells the service how to post the wrapped list.
        Intent assessmentIntent = new Intent(context,AssessmentUpdateService.class);
        assessmentIntent.setAction("POST");
        assessmentIntent.putExtra("array", Parcels.wrap(list));
        assessmentIntent.putExtra("uid", uid);
        assessmentIntent.putExtra("type", type);
        context.startService(assessmentIntent);
    }

    public static void postEvents(ArrayList<Event> eventList, String uid) {
        postAssessmentList(eventList, "Event", uid);
    }

    public static void postObservationEvents(ArrayList<Event> eventList, String uid) {
        postAssessmentList(eventList, "ObservationEvent", uid);
    }

    public static void postMoodReports(List<Event> moodReports, String uid) {
        postAssessmentList(moodReports, "MoodReport", uid);

    }

    public static void postJournals(List<Journal> journalList, String uid) {
        postAssessmentList(journalList, "Journal", uid);

    }

    public static void postProviders(List<Provider> providerList, String uid) {
        Intent providerIntent = new Intent(context,
                ProviderUpdateService.class);
        providerIntent.setAction("POST");
        // Providers travel under "provArr", a key different from the "array" key used for
        // assessments.
        providerIntent.putExtra("provArr", Parcels.wrap(providerList));
        providerIntent.putExtra("uid", uid);
        context.startService(providerIntent);

    }

    public static void postAppointment(TreatmentAppointment appointment) {
        Intent appointmentIntent = new Intent(context,
                AppointmentUpdateService.class);
        appointmentIntent.setAction("POST");
        // Post, attended and delete requests all send one wrapped appointment under "appointment"
        // and differ only in the action string.
        appointmentIntent.putExtra("appointment", Parcels.wrap(appointment));
        context.startService(appointmentIntent);

    }

    public static void markAppointmentAttended(TreatmentAppointment appointment) {
        Intent appointmentIntent = new Intent(context,
                AppointmentUpdateService.class);
        appointmentIntent.setAction("appointmentAttended");
        appointmentIntent.putExtra("appointment", Parcels.wrap(appointment));
        context.startService(appointmentIntent);

    }

    public static void deleteAppointment(TreatmentAppointment appointment) {
        Intent appointmentIntent = new Intent(context,
                AppointmentUpdateService.class);
        appointmentIntent.setAction("DELETE");
        appointmentIntent.putExtra("appointment", Parcels.wrap(appointment));
        context.startService(appointmentIntent);
    }

    /**
     * Check whether there is no pending offline data
     *
     * @return true if nothing is pending or the DB could not be read
     */
    public static boolean hasNoOfflineData() {

        try {
            DatabaseHelper dbHelper = getDatabaseHelper();
            Dao<Journal, String> jDao = dbHelper.getJournalDao();
            Dao<Event, String> eDao = dbHelper.getEventDao();
            Dao<TreatmentAppointment, String> tDao = dbHelper.getTreatmentAppointmentDao();
            Dao<Provider, Integer> prDao = dbHelper.getProviderDao();
            Dao<ObservationTimer, Integer> oDao = dbHelper.getObservationTimerDao();

            QueryBuilder<Journal, String> j = jDao.queryBuilder();
            QueryBuilder<Event, String> e = eDao.queryBuilder();
            QueryBuilder<TreatmentAppointment, String> t = tDao.queryBuilder();
            QueryBuilder<Provider, Integer> pr = prDao.queryBuilder();
            QueryBuilder<ObservationTimer, Integer> o = oDao.queryBuilder();

            // Pending rows are those flagged offline: 1 in the journal, event, appointment and
            // provider tables, and boolean true for observation timers.
            j.where().eq("offline", 1);
            e.where().eq("offline", 1);
            t.where().eq("offline", 1);
            pr.where().eq("offline", 1);
            o.where().eq("offline", true);

            // The checks run from journals to timers and stop at the first table with pending
            // rows, which then returns false.
            if (jDao.query(j.prepare()).isEmpty()) {
                if (eDao.query(e.prepare()).isEmpty()) {
                    if (tDao.query(t.prepare()).isEmpty()) {
                        if (prDao.query(pr.prepare()).isEmpty() &&
                                oDao.query(o.prepare()).isEmpty()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (SQLException e) {
            Log.e(TAG, "Error getting DAO: " + e.getMessage());
        }

        return true;
    }

    /**
     * Save the MedDevHistory status to DB
     */
    public static void saveMedDevHistoryStatus(MedDevHistoryStatus meddevHistoryStatus) {
        try {
            Dao<MedDevHistoryStatus, Integer> dao = getDatabaseHelper().getMedDevHistoryStatusDao();
            QueryBuilder<MedDevHistoryStatus, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("uid", meddevHistoryStatus.uid);
            // Upsert keyed on uid: an existing row for the uid is updated, otherwise a new one is
            // created. Either way the saved status is posted as "meddevHistoryStatus".
            if (dao.query(queryBuilder.prepare()).size() > 0) {
                dao.update(meddevHistoryStatus);
            } else {
                dao.create(meddevHistoryStatus);
            }
            eventBus.post(new ListResult<>(meddevHistoryStatus,
                    "meddevHistoryStatus", meddevHistoryStatus.uid));
        } catch (SQLException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Set the current dependent to local preferences
     */
    public static void setCurrentDependent(Dependent d) {
        try {
            // apply() writes the preference asynchronously. A null dependent throws inside the
            // try, and the exception is only logged.
            getPreferences().edit()
                    .putString("current_dependent_uid", d.getUid())
                    .apply();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Return the current dependent from preferences using the UID
     *
     * @return A string containing the uid of the dependent.
     */
    public static String getCurrentDependentUid() {
        // Returns null when no dependent was ever stored through setCurrentDependent.
        return getPreferences().getString("current_dependent_uid", null);
    }

    /**
     * Return the shared preferences object
     *
     * @return The shared preferences object
     */
    public static SharedPreferences getPreferences() {
        // Both dependent accessors use this one private "MyPrefsFile" store, so the key is shared
        // wherever this method is called.
        return context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    public static void updateChartData(String accountID,
                                       final Date journeyEndDate) {
        new AsyncTask<String, Void, Void>() {
            // The background task only starts ChartUpdateService; the account ID parameter is used
            // as the chart's uid.
            protected Void doInBackground(String... param) {
                String accountID = param[0];
                startChartUpdate(accountID, journeyEndDate);
                return null;
            }
        }.execute(accountID);
    }

    public static void startChartUpdate(String uid, Date journeyEndDate) {
        Intent chartIntent = new Intent(context,
                ChartUpdateService.class);
        chartIntent.setAction("GET");
        chartIntent.putExtra("uid", uid);
        // The end date is sent as a string formatted by DateUtils.formatIsoDateTimeZone, so the
        // service must parse that format.
        chartIntent.putExtra("journeyEndDate",
                DateUtils.formatIsoDateTimeZone(journeyEndDate));
        context.startService(chartIntent);
    }

    /**
     * Get the suggested behaviours
     */
    public static ArrayList<SymptomDefinition> getSuggestedSymptoms(String accountUid) {
        try {
            Dao<SymptomDefinition, String> dao = getDatabaseHelper().getSymptomDefinitionDao();
            QueryBuilder<SymptomDefinition, String> queryBuilder = dao.queryBuilder();
            // Returns a new list holding only the definitions flagged suggested; an empty result
            // and any exception both give an empty list, never null.
            queryBuilder.where().eq("uid", accountUid).and().eq("suggested", true);
            List<SymptomDefinition> symptoms = dao.query(queryBuilder.prepare());
            if (symptoms != null && !symptoms.isEmpty()) {
                return new ArrayList<>(symptoms);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error getting suggested behaviors", ex);
        }
        return new ArrayList<>();
    }

    /**
     * Get the Trackable symptoms to log
     */
    public static ArrayList<SymptomDefinition> getTrackableSymptoms(String accountUid) {
        try {
            Dao<SymptomDefinition, String> dao = getDatabaseHelper().getSymptomDefinitionDao();
            QueryBuilder<SymptomDefinition, String> queryBuilder = dao.queryBuilder();
            // Same pattern as getSuggestedSymptoms but filters on the trackable flag; the shared
            // log text applies to both.
            queryBuilder.where().eq("uid", accountUid).and().eq("trackable", true);
            List<SymptomDefinition> symptoms = dao.query(queryBuilder.prepare());
            if (symptoms != null && !symptoms.isEmpty()) {
                return new ArrayList<>(symptoms);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error getting suggested behaviors", ex);
        }
        return new ArrayList<>();
    }

    /**
     * Delete journal entries from the DB
     */
    public static void deleteJournalEntries() {
        try {
            // Exceptions are logged and not rethrown, so fetchAssessments goes on to start its
            // download even if clearing failed.
            getDatabaseHelper().deleteAllJournals();

        } catch (Exception ex) {
            Log.e(TAG, "Error deleting Journal entries", ex);
        }
    }


    /**
     * Delete event entries from the DB
     */
    public static void deleteEventEntries() {
        try {
            // Errors are swallowed the same way as deleteJournalEntries, so the event download is
            // started regardless of this outcome.
            getDatabaseHelper().deleteAllEvents();

        } catch (Exception ex) {
            Log.e(TAG, "Error deleting Journal entries", ex);
        }
    }

}
