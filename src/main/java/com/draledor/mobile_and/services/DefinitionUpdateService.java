/*
 * Downloads per-user definition data from the server and stores it in the local ORMLite database:
 * treatment lists, symptom definitions, event definitions for each dependent of the session user,
 * and frequent-event type ids. Each intent's action picks the download, and the action joined with
 * the "uid" extra forms a key in a static lock map that stops a second run for the same key while
 * one is in flight. Volley delivers each response, and an AsyncTask saves it off the callback
 * thread. The save routines then either ask AssessmentManager to reload or post a ListResult on
 * the event bus. The response and error callbacks set the key back to false when their work ends.
 */
package com.draledor.mobile_and.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.results.ListResult;
import com.draledor.mobile_and.services.network.JacksonArrayRequest;
import com.draledor.mobile_and.services.network.JacksonRequest;
import com.draledor.mobile_and.util.ApiHolder;
import com.draledor.mobile_and.util.DatabaseHelper;
import com.draledor.mobile_and.models.Dependent;
import com.draledor.mobile_and.models.TreatmentDefinition;
import com.draledor.mobile_and.models.events.EventDefinition;
import com.draledor.mobile_and.models.events.EventDuration;
import com.draledor.mobile_and.models.events.EventInput;
import com.draledor.mobile_and.models.events.EventMandatory;
import com.draledor.mobile_and.models.events.EventOption;
import com.draledor.mobile_and.models.events.EventOptionGroup;
import com.draledor.mobile_and.models.events.FrequentEvent;
import com.draledor.mobile_and.models.symptoms.SymptomDefinition;
import com.draledor.mobile_and.models.symptoms.SymptomDefinitionsParent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * onHandleIntent only queues a Volley request and returns, so the real work finishes after the
 * intent is handled. Overlap between downloads for the same key is therefore prevented by the lock
 * map, not by the IntentService queue.
 */
public class DefinitionUpdateService extends IntentService {

    /**
     * Taken from AssessmentManager in onStartCommand; saveEventDefinitions and saveFrequentEvents
     * post their ListResults here.
     */
    private com.squareup.otto.Bus eventBus;

    /**
     * Static, so all instances of the service share it. The key is action plus uid:
     * "TreatmentDefinition" with uid "u42" gives "TreatmentDefinitionu42". The value is true while
     * a download for that key runs, and false or absent when a new one may start. It is a
     * concurrent map because the worker thread, Volley callbacks and AsyncTask threads all write
     * to it.
     */
    private static final Map<String, Boolean> lockedTypes = new ConcurrentHashMap<String, Boolean>();

    private DatabaseHelper databaseHelper;
    private RequestQueue requestQueue;
    private String serverUrl;

    /**
     * The no-argument constructor lets the platform create the service; the name labels the
     * IntentService worker thread.
     */
    public DefinitionUpdateService() {
        super("EventDefinitionUpdateService");
    }

    public DefinitionUpdateService(String name) {
        super(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs before each intent reaches onHandleIntent, so the bus is set before
        // any save can post to it.
        eventBus = AssessmentManager.getEventBus();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Shared request queue and database helper; serverUrl is the base prefixed to every
        // request path below.
        Context context = getApplicationContext();
        requestQueue = ApiHolder.getApiClient();
        databaseHelper = DatabaseHelper.getInstance(context);
        serverUrl = getString(R.string.default_server);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            String type = intent.getAction();
            final String uid = intent.getStringExtra("uid");

            // String concatenation turns a missing uid into "null", so an EventDefinition intent
            // without a uid gets the key "EventDefinitionnull".
            String typeAndUid = type + uid;

            // A true value means a request for the same action and uid has not finished, so this
            // intent is dropped rather than queued behind it.
            if (lockedTypes.containsKey(typeAndUid)
                    && lockedTypes.get(typeAndUid)) {
                Log.w("DefinitionUpdateService", "Skipping type because locked: " + type + " : " + uid);
                return;
            }

            // The lock is set before the request is queued; each download method gets the key so
            // its callbacks can clear it.
            lockedTypes.put(typeAndUid, true);

            // An action that matches none of these cases starts no download.
            switch (type) {
                case "TreatmentDefinition":
                    downloadTreatments(uid, typeAndUid);
                    break;
                case "SymptomDefinition":
                    // The "day" extra passes through to saving, which uses it to pick out the
                    // definitions due on that day.
                    String assessmentDay = intent.getStringExtra("day");
                    downloadSymptomDefinitions(assessmentDay, uid, typeAndUid);
                    break;
                case "EventDefinition":
                    // Event definitions are fetched for the session user's dependents, so the
                    // intent's uid appears here only inside the lock key.
                    downloadEventDefinitions(typeAndUid);
                    break;
                case "frequentEvents":
                    downloadFrequentEvents(uid, typeAndUid);
                    break;
            }
        }
    }

    /**
     * Returning null means clients cannot bind; the service works only through started intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * GETs /user/{uid}/treatment-list as a JSON array of TreatmentDefinition, then replaces
     * everything stored for uid with it.
     */
    private void downloadTreatments(final String uid, final String typeAndUid) {
        String path = "/user/" + uid + "/treatment-list";

        JacksonArrayRequest<TreatmentDefinition> request = new JacksonArrayRequest<>(
                Request.Method.GET, serverUrl + path, null, TreatmentDefinition.class,
                new com.android.volley.Response.Listener<List<TreatmentDefinition>>() {
                    @Override
                    public void onResponse(final List<TreatmentDefinition> treatmentDefinitions) {

                        // A null body only releases the lock. A non-null list, even an empty one,
                        // goes to saveTreatmentDefinitions, which deletes uid's rows before
                        // inserting the list.
                        if (treatmentDefinitions != null) {
                            Log.d("DefinitionUpdateService", "treatmentDefinitions size " + treatmentDefinitions.size());
                            // Database writes run in an AsyncTask, not on the callback thread. The
                            // lock is released only after saving ends, so a new request for the
                            // same key cannot overlap the write.
                            new AsyncTask<List<TreatmentDefinition>, Void, Void>() {

                                @SafeVarargs
                                @Override
                                protected final Void doInBackground(
                                        List<TreatmentDefinition>... params) {
                                    List<TreatmentDefinition> treatmentDefinitions = params[0];
                                    saveTreatmentDefinitions(treatmentDefinitions, uid);
                                    // The key is set to false only if it is still present and
                                    // true, so a missing entry is not added back.
                                    if (lockedTypes.containsKey(typeAndUid)
                                            && lockedTypes.get(typeAndUid)) {
                                        lockedTypes.put(typeAndUid, false);
                                    }
                                    return null;
                                }

                            }.execute(treatmentDefinitions);
                        } else {
                            lockedTypes.put(typeAndUid, false);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    // On a network or parse error the lock is released, so a later intent for the
                    // same uid can try again.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (lockedTypes.containsKey(typeAndUid)
                                && lockedTypes.get(typeAndUid)) {
                            lockedTypes.put(typeAndUid, false);
                        }
                    }
                }
        );

        requestQueue.add(request);
    }

    /**
     * GETs /user/{uid}/symptom-definitions. The body is one object whose symptom array holds the
     * definitions.
     */
    private void downloadSymptomDefinitions(final String assessmentDay, final String uid, final String typeAndUid) {
        String path = "/user/" + uid + "/symptom-definitions";
        JacksonRequest<SymptomDefinitionsParent> request = new JacksonRequest<>(
                Request.Method.GET, serverUrl + path, null,
                SymptomDefinitionsParent.class,
                new com.android.volley.Response.Listener<SymptomDefinitionsParent>() {
                    @Override
                    public void onResponse(final SymptomDefinitionsParent definitionsParent) {
                        if (definitionsParent != null) {
                            new AsyncTask<SymptomDefinitionsParent, Void, Void>() {
                                @Override
                                protected Void doInBackground(
                                        SymptomDefinitionsParent... params) {
                                    // The wrapper's array is viewed as a list. An empty list skips
                                    // saving but still releases the lock below.
                                    List<SymptomDefinition> list = Arrays.asList(params[0].symptom);
                                    if (list != null && !list.isEmpty()) {
                                        saveSymptomDefinitions(list, uid, assessmentDay);
                                    }
                                    if (lockedTypes.containsKey(typeAndUid)
                                            && lockedTypes.get(typeAndUid)) {
                                        lockedTypes.put(typeAndUid, false);
                                    }
                                    return null;
                                }
                            }.execute(definitionsParent);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (lockedTypes.containsKey(typeAndUid)
                                && lockedTypes.get(typeAndUid)) {
                            lockedTypes.put(typeAndUid, false);
                        }
                        Log.e("DefinitionUpdateService",
                                "Error Getting Symptom Definitions: "
                                        + error.getLocalizedMessage(), error);
                        // After unlocking and logging, the error goes to ReauthHandler with the
                        // application context, which outlives this service instance.
                        ReauthHandler.handleAuthError(error, DefinitionUpdateService.this.getApplicationContext());
                    }
                });
        requestQueue.add(request);
    }

    /**
     * Upserts each definition keyed by uid and symptomId. A new pair is inserted, and an existing
     * row is replaced only when the incoming version is higher. For example, stored 3 and incoming
     * 4 replaces the row, while incoming 3 or 2 leaves it as stored.
     */
    private void saveSymptomDefinitions(List<SymptomDefinition> definitions, final String uid, final String assessmentDay) {

        try {
            Dao<SymptomDefinition, String> symptomDefinitionDao = databaseHelper.getSymptomDefinitionDao();
            ArrayList<SymptomDefinition> dailyDefinitions = new ArrayList<>();

            for (SymptomDefinition definition : definitions) {
                QueryBuilder<SymptomDefinition, String> queryBuilder = symptomDefinitionDao.queryBuilder();
                // Matching on uid as well as symptomId lets the same symptom id be stored
                // separately for each user.
                queryBuilder.where().eq("uid", uid).and().eq("symptomId", definition.id);
                List<SymptomDefinition> matches = symptomDefinitionDao.query(queryBuilder.prepare());
                if (matches.isEmpty()) {
                    // The downloaded definition carries no uid; it is set here so the stored row
                    // belongs to this user.
                    definition.uid = uid;
                    symptomDefinitionDao.create(definition);
                } else {
                    SymptomDefinition existingDefinition = matches.get(0);
                    if (existingDefinition.version < definition.version) {
                        definition.uid = uid;
                        // The table has no id column to update by, so the stored row is replaced.
                        DeleteBuilder<SymptomDefinition, String> deleteBuilder = symptomDefinitionDao.deleteBuilder();
                        deleteBuilder.where().eq("uid", uid).and().eq("symptomId", definition.id);
                        deleteBuilder.delete();
                        symptomDefinitionDao.create(definition);
                    }
                }
                // Checked for every incoming definition, written or not, so an unchanged
                // definition whose daily value equals assessmentDay still counts.
                if (definition.daily.equals(assessmentDay)) {
                    dailyDefinitions.add(definition);
                }
            }
            // If any definition applies to the requested day, AssessmentManager refreshes uid's
            // symptoms to log; the list is used only to test whether it is empty.
            if (!dailyDefinitions.isEmpty()) {
                AssessmentManager.updateSymptomsToLog(uid, true);
            }

        } catch (SQLException e) {
            // A database error stops the loop at that definition. Rows already written stay, since
            // no transaction wraps this method.
            Log.e("DefinitionUpdateService", e.getMessage(), e);
        }
    }

    /**
     * Sends one request per dependent of the session user, and all of them share one lock key.
     * Each response or error callback clears that key, so it turns false when the first of them
     * finishes.
     */
    private void downloadEventDefinitions(final String typeAndUid) {
        List<Dependent> dependents = SessionManager
                .getInstance().getMentisUser().getDependents();

        for (Dependent dependent : dependents) {
            // uid is captured on each pass of the loop, so each callback saves under the dependent
            // it was requested for.
            final String uid = dependent.getUid();
            String path = "/user/" + uid + "/events-definitions";
            JacksonRequest<EventDefinition[]> request = new JacksonRequest<>(
                    Request.Method.GET, serverUrl + path, null,
                    EventDefinition[].class,
                    new com.android.volley.Response.Listener<EventDefinition[]>() {

                        @Override
                        public void onResponse(final EventDefinition[] definitions) {
                            // A null or empty array releases the lock and leaves stored
                            // definitions untouched.
                            if (definitions != null && definitions.length > 0) {
                                new AsyncTask<EventDefinition[], Void, Void>() {
                                    @Override
                                    protected Void doInBackground(EventDefinition[]... params) {
                                        saveEventDefinitions(params[0], uid);
                                        if (lockedTypes.containsKey(typeAndUid)
                                                && lockedTypes.get(typeAndUid)) {
                                            lockedTypes.put(typeAndUid, false);
                                        }
                                        return null;
                                    }
                                }.execute(definitions);
                            } else {
                                lockedTypes.put(typeAndUid, false);
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (lockedTypes.containsKey(typeAndUid)
                                    && lockedTypes.get(typeAndUid)) {
                                lockedTypes.put(typeAndUid, false);
                            }
                            Log.e("DefinitionUpdateService",
                                    "Error Getting Event Definitions: "
                                            + error.getLocalizedMessage(), error);
                            ReauthHandler
                                    .handleAuthError(
                                            error,
                                            DefinitionUpdateService.this
                                                    .getApplicationContext());
                        }
                    });
            requestQueue.add(request);
        }

    }

    /**
     * Upserts each event definition together with its inputs, mandatory block, duration, option
     * groups and options. Existing rows are matched by natural keys, so a repeat download updates
     * them instead of adding copies. All incoming definitions are then posted as an
     * "EventDefinition" ListResult for uid.
     */
    private void saveEventDefinitions(EventDefinition[] definitions,
                                      String uid) {
        try {
            Dao<EventDefinition, String> definitionDao = databaseHelper
                    .getEventDefinitionDao();
            Dao<EventOptionGroup, Integer> optionGroupDao = databaseHelper
                    .getEventOptionGroupDao();
            Dao<EventOption, Integer> optionsDao = databaseHelper
                    .getEventOptionDao();

            for (EventDefinition definition : definitions) {

                List<EventDefinition> matches;
                HashMap<String, Object> queryParams = new HashMap<>();
                queryParams.put("uid", uid);
                queryParams.put("eventTypeID", definition.eventTypeID);
                // An existing definition is found by uid plus eventTypeID.
                matches = definitionDao.queryForFieldValues(queryParams);

                if (matches.size() < 1) {
                    // After either branch, definition.id refers to a stored row: a new one from
                    // create, or the match's id copied over. The child queries below filter on
                    // that id.
                    definitionDao.create(definition);
                } else {
                    definition.id = matches.get(0).id;
                }

                // uid is set after a new row has been created, so the update call further down is
                // what stores it.
                definition.uid = uid;

                // A missing intensity is replaced by a non-required input with empty text and no
                // options, so the definition still gets an intensity row.
                if (definition.intensity == null) {
                    definition.intensity = new EventInput();
                    definition.intensity.required = false;
                    definition.intensity.text = "";
                    definition.intensity.options = new String[0];
                }

                // Inputs are matched by definition id and text, and a null rating is skipped
                // inside saveEventInput. The mandatory block is matched by definition id alone.
                saveEventInput(definition.intensity, definition);
                saveEventInput(definition.rating, definition);
                saveEventMandatory(definition.mandatory, definition);

                if (definition.duration != null) {
                    // saveEventDuration returns null on a database error, which then clears the
                    // definition's duration reference.
                    definition.duration = saveEventDuration(definition.duration, definition);
                }

                // This one update, after the children are saved, writes uid and the child
                // references onto the definition row.
                definitionDao.update(definition);

                // Groups are matched by definition id and their multi flag, so at most one stored
                // group per multi value is reused. Options inside a group are matched by parent
                // group id and title.
                if (definition.optionGroups != null) {
                    for (EventOptionGroup optionGroup : definition.optionGroups) {

                        QueryBuilder<EventOptionGroup, Integer> queryBuilder = optionGroupDao.queryBuilder();
                        queryBuilder
                                .where()
                                .eq("eventDefinition_id", definition.id).and()
                                .eq("multi", optionGroup.multi);

                        List<EventOptionGroup> existingOptionGroups = optionGroupDao.query(queryBuilder.prepare());
                        // The back-reference is set before create or update so the stored group
                        // carries the definition's foreign key.
                        optionGroup.eventDefinition = definition;
                        if (existingOptionGroups.isEmpty()) {
                            optionGroupDao.create(optionGroup);
                        } else {
                            optionGroup.id = existingOptionGroups.get(0).id;
                            optionGroupDao.update(optionGroup);
                        }
                        // Groups are saved before their options because each option's parent_id
                        // query uses optionGroup.id, which is only known after the group is saved.
                        for (EventOption option : optionGroup.options) {
                            QueryBuilder<EventOption, Integer> optQueryBuilder = optionsDao
                                    .queryBuilder();
                            optQueryBuilder.where()
                                    .eq("parent_id", optionGroup.id).and()
                                    .eq("title", option.title);

                            List<EventOption> existingOpts = optionsDao.query(optQueryBuilder.prepare());
                            option.parent = optionGroup;
                            if (existingOpts.isEmpty()) {
                                optionsDao.create(option);
                            } else {
                                option.id = existingOpts.get(0).id;
                                optionsDao.update(option);
                            }
                        }

                    }
                }
            }

            // The posted list is the incoming array with ids and uid filled in, not a fresh read
            // from the database.
            ArrayList<EventDefinition> definitionResults = new ArrayList<>(
                    Arrays.asList(definitions));
            ListResult<EventDefinition> results = new ListResult<>(
                    definitionResults, "EventDefinition", uid);
            eventBus.post(results);
        } catch (Exception e) {
            // Any exception, SQL or runtime, skips the remaining definitions and the bus post;
            // rows already written stay.
            Log.e("DefinitionUpdateService", e.getMessage(), e);
        }
    }

    private void saveEventInput(EventInput input,
                                EventDefinition eventDefinition) {
        try {
            Dao<EventInput, Integer> eventInputDao = databaseHelper
                    .getEventInputDao();
            // A null input returns before any query; the DAO is fetched first either way.
            if (input == null) {
                return;
            }
            if (eventDefinition != null) {
                input.eventDefinition = eventDefinition;
            }
            QueryBuilder<EventInput, Integer> qb = eventInputDao.queryBuilder();
            // Keyed by definition and text, so an input whose text changes on the server is stored
            // as a new row beside the old one.
            qb.where().eq("eventDefinition_id", eventDefinition.id).and()
                    .eq("text", input.text);
            List<EventInput> existingInputs = eventInputDao.query(qb
                    .prepare());
            if (existingInputs.isEmpty()) {
                eventInputDao.create(input);
            } else {
                input.id = existingInputs.get(0).id;
                eventInputDao.update(input);
            }

        } catch (SQLException e) {
            Log.e("DefinitionUpdateService", e.getMessage(), e);
        }

    }

    /**
     * One mandatory row per definition: it is looked up by eventDefinition_id and overwritten in
     * place if found.
     */
    private void saveEventMandatory(EventMandatory eventMandatory,
                                    EventDefinition eventDefinition) {
        try {
            Dao<EventMandatory, Integer> eventMandatoryDao = databaseHelper
                    .getEventMandatoryDao();
            eventMandatory.eventDefinition = eventDefinition;
            List<EventMandatory> existing = eventMandatoryDao
                    .queryForEq("eventDefinition_id", eventDefinition.id);
            if (existing.isEmpty()) {
                eventMandatoryDao.create(eventMandatory);
            } else {
                eventMandatory.id = existing.get(0).id;
                eventMandatoryDao.update(eventMandatory);
            }
        } catch (SQLException e) {
            Log.e("DefinitionUpdateService", e.getMessage(), e);
        }

    }

    /**
     * Same one-row-per-definition upsert as the mandatory block, but it returns the saved object,
     * or null if the database call failed.
     */
    private EventDuration saveEventDuration(EventDuration duration, EventDefinition eventDefinition) {
        try {
            Dao<EventDuration, Integer> eventDurationDao = databaseHelper
                    .getEventDurationDao();
            duration.eventDefinition = eventDefinition;
            List<EventDuration> existing = eventDurationDao.queryForEq("eventDefinition_id", eventDefinition.id);
            if (existing.isEmpty()) {
                eventDurationDao.create(duration);
            } else {
                duration.id = existing.get(0).id;
                eventDurationDao.update(duration);
            }
            return duration;
        } catch (SQLException e) {
            Log.e("DefinitionUpdateService", e.getMessage(), e);
            return null;
        }
    }

    /**
     * GETs /user/{uid}/frequent-events as an array of event type id strings in server order.
     */
    private void downloadFrequentEvents(final String uid, final String typeAndUid) {
        String path = "/user/" + uid + "/frequent-events";
        JacksonRequest<String[]> request = new JacksonRequest<>(
                Request.Method.GET,
                serverUrl + path,
                null,
                String[].class,
                new com.android.volley.Response.Listener<String[]>() {
                    @Override
                    public void onResponse(final String[] eventTypeIds) {
                        // A null or empty array releases the lock and leaves the stored frequent
                        // events as they were.
                        if (eventTypeIds != null && eventTypeIds.length > 0) {
                            new AsyncTask<String[], Object, Object>() {
                                @Override
                                protected Void doInBackground(
                                        String[]... params) {
                                    saveFrequentEvents(params[0], uid);

                                    if (lockedTypes.containsKey(typeAndUid)
                                            && lockedTypes.get(typeAndUid)) {
                                        lockedTypes.put(typeAndUid, false);
                                    }
                                    return null;
                                }
                            }.execute(eventTypeIds);
                        } else {
                            lockedTypes.put(typeAndUid, false);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (lockedTypes.containsKey(typeAndUid)
                                && lockedTypes.get(typeAndUid)) {
                            lockedTypes.put(typeAndUid, false);
                        }
                        Log.e("DefinitionUpdateService",
                                "Error getting Frequent Events: "
                                        + error.getLocalizedMessage(), error);
                        ReauthHandler.handleAuthError(error, DefinitionUpdateService.this.getApplicationContext());
                    }
                });

        requestQueue.add(request);
    }

    /**
     * Replaces uid's frequent events with the first six ids, stores each with its position, and
     * posts the matching definitions as a "frequentEvents" ListResult.
     */
    private void saveFrequentEvents(String[] eventTypeIds, String uid) {
        try {
            Dao<EventDefinition, String> eventDefinitionDao = databaseHelper
                    .getEventDefinitionDao();
            Dao<FrequentEvent, Integer> frequentEventDao = databaseHelper
                    .getFrequentEventDao();

            DeleteBuilder<FrequentEvent, Integer> deleteAllBuilder = frequentEventDao
                    .deleteBuilder();
            // All of uid's earlier entries are deleted first, so membership and order come
            // entirely from this response.
            deleteAllBuilder.where().eq("uid", uid);
            frequentEventDao.delete(deleteAllBuilder.prepare());


            ArrayList<EventDefinition> frequentEvents = new ArrayList<>();

            int i = 0;
            for (String typeId : eventTypeIds) {
                // Caps the list at six: an array of ten ids stores positions 0 through 5 and
                // ignores the other four.
                if (i >= 6) {
                    break;
                }
                frequentEventDao.create(new FrequentEvent(uid, typeId, i));

                // The definition lookup is by eventTypeID only, not by uid. An id with no stored
                // definition is still saved as frequent but left out of the posted list.
                List<EventDefinition> matches = eventDefinitionDao.queryForEq("eventTypeID", typeId);
                if (!matches.isEmpty()) {
                    frequentEvents.add(matches.get(0));
                }

                // i grows once per stored entry, so it serves as both the cap counter and the
                // saved position.
                i++;
            }

            ListResult<EventDefinition> listResult = new ListResult<>(
                    frequentEvents, "frequentEvents", uid);
            eventBus.post(listResult);

        } catch (SQLException e) {
            Log.e(this.getClass().getClass().getName(), e.getLocalizedMessage(), e);
        }

    }

    /**
     * Replaces uid's stored treatment definitions with the given list and then reloads them in
     * AssessmentManager for uid.
     */
    private void saveTreatmentDefinitions(final List<TreatmentDefinition> treatmentDefinitions, final String uid) {

        try {
            final Dao<TreatmentDefinition, Integer> treatmentDefinitionDao = databaseHelper.getTreatmentDefinitionDao();
            // The delete builder is created outside the transaction and given its where clause
            // inside it.
            final DeleteBuilder<TreatmentDefinition, Integer> builder = treatmentDefinitionDao.deleteBuilder();
            // One transaction, so a reader (an appointment's colour) sees the old rows or the new
            // ones, never the emptied table.
            TransactionManager.callInTransaction(databaseHelper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    // Only this uid's definitions are removed; other dependents' stay. An empty
                    // list leaves uid with none.
                    builder.where().eq("uid", new SelectArg(uid));
                    treatmentDefinitionDao.delete(builder.prepare());

                    for (final TreatmentDefinition treatmentDefinition : treatmentDefinitions) {

                            treatmentDefinition.uid = uid;
                            // If any insert throws, the transaction rolls back the delete as well,
                            // so uid's old list stays.
                            treatmentDefinitionDao.create(treatmentDefinition);

                    }
                    return null;
                }
            });
            // The reload runs only after the transaction commits; a failed transaction goes to the
            // catch and skips it.
            AssessmentManager.loadTreatmentDefinitions(uid);
        } catch (SQLException e) {
            Log.e(this.getClass().getClass().getName(), e.getLocalizedMessage(), e);
        }
    }

}
