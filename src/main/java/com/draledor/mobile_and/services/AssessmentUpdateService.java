/*
 * Keeps a local ORMLite database of journals, events and symptoms in step with a server over
 * Volley, handling one intent at a time on the service's worker thread. POST intents store
 * assessments as offline rows and, with a network, upload the pending offline rows; OFFLINE
 * intents only upload; PostImage intents upload the first assessment's image or store the batch
 * offline; GET intents download an assessment group for a user. Uploads go through groupByUid to
 * postAssessments, whose reply, on a background task, gives local rows their server id and version
 * and clears the offline flag; rows with an image are first sent as a multipart file, then saved
 * with the returned related item and posted alone. Downloads are stored by
 * storeDownloadedAssessments, which skips rows whose version already matches. Results are posted
 * on the event bus taken in onStartCommand, and a static lock map stops the same GET from running
 * twice at once.
 */
package com.draledor.mobile_and.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.MobileApplication;
import com.draledor.mobile_and.results.AssessmentResult;
import com.draledor.mobile_and.results.IntResult;
import com.draledor.mobile_and.results.ListResult;
import com.draledor.mobile_and.services.network.JacksonRequest;
import com.draledor.mobile_and.services.network.JsonUtils;
import com.draledor.mobile_and.services.network.MultipartRequest;
import com.draledor.mobile_and.util.ApiHolder;
import com.draledor.mobile_and.util.ClientIdGenerator;
import com.draledor.mobile_and.util.DatabaseHelper;
import com.draledor.mobile_and.util.DateUtils;
import com.draledor.mobile_and.models.Assessment;
import com.draledor.mobile_and.models.AssessmentCreationTime;
import com.draledor.mobile_and.models.AssessmentGroup;
import com.draledor.mobile_and.models.AssessmentUpdateTime;
import com.draledor.mobile_and.models.EventLocation;
import com.draledor.mobile_and.models.FileAssessment;
import com.draledor.mobile_and.models.PictureAttachment;
import com.draledor.mobile_and.models.PostResponse;
import com.draledor.mobile_and.models.RelatedItem;
import com.draledor.mobile_and.models.events.Event;
import com.draledor.mobile_and.models.journals.Journal;
import com.draledor.mobile_and.models.symptoms.Symptom;
import com.draledor.mobile_and.models.symptoms.SymptomAnswers;
import com.draledor.mobile_and.models.symptoms.SymptomFormType;

import org.parceler.Parcels;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * As an IntentService, queued intents are handled one at a time by onHandleIntent on one worker
 * thread, while the Volley listeners and AsyncTasks it starts run on other threads and can finish
 * after onHandleIntent has returned.
 */
public class AssessmentUpdateService extends IntentService {

    /**
     * Replaced from ApiHolder at the start of each intent, so every request added here goes to
     * that shared queue.
     */
    private RequestQueue requestQueue;
    /**
     * Set in onStartCommand rather than onCreate; it is read on every result path, including the
     * Volley listeners and background tasks.
     */
    private com.squareup.otto.Bus eventBus;
    /**
     * Base of every URL built here, read from the default_server string resource in onCreate.
     */
    private String serverUrl;
    private DatabaseHelper databaseHelper;
    // GET requests in progress, keyed by action + type + uid; read and written from the worker,
    // response and background threads
    private final static Map<String, Boolean> lockedKeys = new ConcurrentHashMap<>();

    /**
     * The name given to IntentService is used for its worker thread.
     */
    public AssessmentUpdateService() {
        super("AssessmentUpdateService");
    }

    public AssessmentUpdateService(String name) {
        super(name);
    }

    /**
     * The bus is taken before calling super, which queues the intent, so eventBus is already set
     * when onHandleIntent runs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        eventBus = AssessmentManager.getEventBus();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        serverUrl = getString(R.string.default_server);
    }

    /**
     * The "type" extra picks the download query or the result type, "uid" the user, and "array"
     * holds a Parcels-wrapped list of assessments for POST and PostImage. Action strings other
     * than the four cases fall through and do nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // Fetched before the null check, so the queue is refreshed even when the intent is null.
        requestQueue = ApiHolder.getApiClient();

        if (intent == null) {
            return;
        }

        String key;
        String action = intent.getAction();
        String type = intent.getStringExtra("type");
        String uid = intent.getStringExtra("uid");
        ArrayList<Assessment> assessments;

        switch (action) {
            case "POST":
                // Saving comes first so the new rows carry offline = 1 and are picked up by
                // uploadOfflineAssessments together with any rows still pending from earlier.
                assessments = Parcels.unwrap(intent.getExtras().getParcelable("array"));
                saveOfflineAssessments(assessments, uid, type);
                if (AssessmentManager.isNetworkAvailable(this)) {
                    uploadOfflineAssessments();
                }
                break;
            case "GET":
                // Example: action GET, type Journal and uid u7 give the key GETJournalu7; a second
                // such intent is dropped until a listener in syncAssessmentGroup sets the entry
                // back to false.
                key = action + type + uid;
                // A false entry marks a finished request, so only true blocks.
                if (lockedKeys.containsKey(key) && lockedKeys.get(key)) {
                    Log.e("AssessmentUpdateService", "Skipping type because locked: " + type + " : " + uid);
                    return;
                }
                lockedKeys.put(key, true);
                // A type other than the four cases leaves the assessments parameter empty and the
                // request is still sent.
                String resource = "/user/" + uid + "/" + "assessments?assessments=";
                switch (type) {
                    case "Symptoms":
                        Log.e("WARN", "DOWNLOADING SYMPTOMS");
                        resource += "symptom";
                        break;
                    case "Journal":
                        // Journal, Event and Timeline ask only from two weeks back; Symptoms has
                        // no start date.
                        resource += "journal&startDate=" + DateUtils.formatTwoWeeksAgo();
                        break;
                    case "Event":
                        resource += "event&startDate=" + DateUtils.formatTwoWeeksAgo();
                        break;
                    case "Timeline":
                        resource += "journal,event&startDate=" + DateUtils.formatTwoWeeksAgo();
                        break;
                }
                // The key travels with the request so whichever listener runs can release the
                // lock.
                syncAssessmentGroup(resource, uid, key);
                break;
            case "OFFLINE":
                uploadOfflineAssessments();
                break;
            case "PostImage":
                assessments = Parcels.unwrap(intent.getExtras().getParcelable("array"));
                if (AssessmentManager.isNetworkAvailable(this)) {
                    // With a network only the first assessment is handled here, by uploading its
                    // image.
                    postImage(uid, type, assessments.get(0));
                } else {
                    // Offline, the rows keep their imageUri, so a later offline upload sends the
                    // image through groupByUid and postImage first.
                    saveOfflineAssessments(assessments, uid, type);
                }
                break;
        }
    }


    /**
     * Stores a batch of one class as offline rows under uid and reports on the bus: IntResult code
     * 0 when a network is available, 2 when not, and 1 when a database call outside the
     * related-item block throws; an AssessmentResult with the batch follows the 0 or 2 result. The
     * DAO is chosen from the first element's class, so the whole list must share it.
     */
    private <T extends Assessment> void saveOfflineAssessments(ArrayList<Assessment> assessments, final String uid,
                                                               final String queryType) {
        for (Assessment a : assessments) {
            // Missing client ids are filled in before any row is written.
            if (TextUtils.isEmpty(a.clientThingId)) {
                a.clientThingId = ClientIdGenerator.generate(this, a);
            }
        }

        if (assessments == null || assessments.isEmpty()) {
            return;
        }

        try {
            final Dao<T, String> dao = (Dao<T, String>) databaseHelper.getDao(assessments.get(0).getClass(), String.class);

            for (Assessment a : assessments) {
                // Location and time rows are written before the assessment row itself.
                saveEventLocation(a);
                saveCreationTime(a);
                saveUpdateTime(a);
                // offline = 1 is the flag uploadOfflineAssessments queries for; it stays until
                // updateIdsAfterPost sets it to 0.
                a.offline = 1;
                a.uid = uid;

                if (a != null && a.eventLocation != null)
                    DatabaseHelper.getInstance(this).getDao(EventLocation.class).createOrUpdate(a.eventLocation);

                // createOrUpdate rewrites a row whose key is already stored, so saving the same
                // assessment twice, as finishImageUpload does after an offline save, does not add
                // a copy.
                dao.createOrUpdate((T) a);

                // Related-item failures are caught and logged here, so they do not stop the rest
                // of the batch or the result events.
                try {
                    Dao<RelatedItem, Integer> relatedItemsDao = databaseHelper.getRelatedItemDao();
                    if (a.relatedIds != null)
                        for (RelatedItem i : a.relatedIds) {
                            // Each related item is pointed back at its parent journal or event;
                            // items of other kinds are stored with no parent set.
                            if (a instanceof Journal) {
                                i.journal = (Journal) a;
                            } else if (a instanceof Event) {
                                i.event = (Event) a;
                            }

                            relatedItemsDao.createOrUpdate(i);
                        }
                } catch (Exception ex) {
                    Log.e("AssessmentUpdateService",
                            "failed to store assessment's related items in OfflinePost() ", ex);
                }
            }

            if (AssessmentManager.isNetworkAvailable(this)) {
                eventBus.post(new IntResult(0, queryType, uid));
            } else {
                postSyncEvent(uid, queryType);
            }
            eventBus.post(new AssessmentResult<>(assessments, queryType, uid));

        } catch (SQLException e) {
            Log.e("AssessmentUpdateService", e.getMessage(), e);
            eventBus.post(new IntResult(1, queryType, uid));
        }
    }

    /**
     * Only journals and events have their location stored; a null location or another class writes
     * nothing, and SQL errors are logged, not thrown.
     */
    private void saveEventLocation(Assessment assessment) {
        try {
            if (assessment instanceof Journal || assessment instanceof Event) {
                EventLocation eventLocation = assessment.eventLocation;
                if (eventLocation == null) {
                    return;
                }
                databaseHelper.getEventLocationDao().createOrUpdate(eventLocation);
            }
        } catch (SQLException e) {
            Log.e("AssessmentUpdateService", e.getMessage(), e);
        }
    }

    /**
     * Writes the creation-time row of a journal or event, stamped with the assessment's current
     * uid. An id of -1 or below counts as not yet stored and creates a row; any other id updates
     * the existing row.
     */
    private void saveCreationTime(Assessment assessment) {
        try {
            if (assessment instanceof Journal || assessment instanceof Event) {
                Dao<AssessmentCreationTime, Integer> creationTimeDao = databaseHelper.getAssessmentCreationTimeDao();
                AssessmentCreationTime time = null;
                if (assessment instanceof Journal) {
                    time = ((Journal) assessment).assessmentCreationTime;
                } else if (assessment instanceof Event) {
                    time = ((Event) assessment).assessmentCreationTime;
                }
                if (time == null) {
                    return;
                }

                time.uid = assessment.uid;
                if (time.id > -1) {
                    creationTimeDao.update(time);
                } else {
                    creationTimeDao.create(time);
                }

            }
        } catch (SQLException e) {
            Log.e("AssessmentUpdateService", e.getMessage(), e);
        }

    }

    /**
     * Same pattern as saveCreationTime, for the update-time row.
     */
    private void saveUpdateTime(Assessment assessment) {
        try {
            if (assessment instanceof Journal || assessment instanceof Event) {
                Dao<AssessmentUpdateTime, Integer> updateTimeDao = databaseHelper.getAssessmentUpdateTimeDao();
                AssessmentUpdateTime time = null;
                if (assessment instanceof Journal) {
                    time = ((Journal) assessment).assessmentUpdateTime;
                } else if (assessment instanceof Event) {
                    time = ((Event) assessment).assessmentUpdateTime;
                }
                if (time == null) {
                    return;
                }

                time.uid = assessment.uid;
                if (time.id > -1) {
                    updateTimeDao.update(time);
                } else {
                    updateTimeDao.create(time);
                }

            }
        } catch (SQLException e) {
            Log.e("AssessmentUpdateService", e.getMessage(), e);
        }

    }

    /**
     * Code 2 is the result posted when assessments were saved without a network.
     */
    private void postSyncEvent(String uid, String queryType) {
        eventBus.post(new IntResult(2, queryType, uid));
    }

    /**
     * Sends a GET for resource and stores the returned journals, events and symptoms for uid. Each
     * outcome releases the lock for key: a null body in the listener, an error in the error
     * listener, and a body at the start of the background task.
     */
    private void syncAssessmentGroup(String resource, final String uid, final String key) {
        requestQueue.add(new JacksonRequest(
                Request.Method.GET,
                serverUrl + resource,
                null,
                AssessmentGroup.class,
                new com.android.volley.Response.Listener<AssessmentGroup>() {
                    @Override
                    public void onResponse(final AssessmentGroup assessmentGroup) {
                        if (assessmentGroup != null) {
                            // Storing runs in an AsyncTask so the database writes do not block the
                            // thread that delivered the response.
                            new AsyncTask<AssessmentGroup, Void, Void>() {
                                @Override
                                protected Void doInBackground(AssessmentGroup... assessments) {
                                    // The lock is released before storing, so a new GET for the
                                    // same key can start while these rows are still being written.
                                    if (lockedKeys.containsKey(key) && lockedKeys.get(key)) {
                                        lockedKeys.put(key, false);
                                    }
                                    AssessmentGroup assessmentGroup = assessments[0];
                                    List<Journal> journals = assessmentGroup.getJournals();
                                    List<Event> events = assessmentGroup.getEvents();
                                    List<Symptom> symptoms = assessmentGroup.getSymptoms();

                                    // Don't update if the items are already there
                                    storeDownloadedAssessments(journals, uid);
                                    // Each list goes to its own DAO; a null or empty list is
                                    // skipped inside storeDownloadedAssessments.
                                    storeDownloadedAssessments(events, uid);
                                    storeDownloadedAssessments(symptoms, uid);

                                    return null;
                                }
                            }.execute(assessmentGroup);
                        } else {
                            lockedKeys.put(key, false);
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (lockedKeys.containsKey(key) && lockedKeys.get(key)) {
                            lockedKeys.put(key, false);
                        }

                        Log.e("AssessmentUpdateService", volleyError.getMessage(), volleyError);
                        // Errors are also handed to ReauthHandler with the application context.
                        ReauthHandler.handleAuthError(volleyError, getApplicationContext());
                    }
                }
        ));

    }

    /**
     * Posts one user's assessments of one kind as a JSON array to /user/{uid}/assessments. For
     * symptoms the list is grown in place, and the same list is then read again by
     * updateIdsAfterPost when the reply arrives.
     */
    private void postAssessments(ArrayList<Assessment> assessments, String uid, String type) {
        String resource = serverUrl + "/" + "user" + "/" + uid + "/";
        String url = resource + "assessments";

        // One SymptomFormType is added per run of equal timestamps: timestamps t1, t1, t2, t1 give
        // three form types (t1, t2, t1), because each is compared only with the one before. They
        // go after all the symptoms, which the loop in updateIdsAfterPost relies on.
        if (type.equals("Symptoms")) {
            SessionManager sm = SessionManager.getInstance();
            String source = sm.getMentisUser().getMentisId();
            Date previousDate = null;
            Iterator<Assessment> aIter = assessments.iterator();
            ArrayList symptomFormTypes = new ArrayList<>();
            while (aIter.hasNext()) {
                Assessment symptom = aIter.next();
                if (!symptom.timestamp.equals(previousDate)) {
                    symptomFormTypes.add(new SymptomFormType(uid, source, symptom.timestamp));
                    previousDate = symptom.timestamp;
                }
            }

            assessments.addAll(symptomFormTypes);
        }

        JacksonRequest jr = new JacksonRequest
                (Request.Method.POST, url, assessments, PostResponse[].class,
                        new com.android.volley.Response.Listener<PostResponse[]>() {
                            @Override
                            public void onResponse(final PostResponse[] response) {
                                (new AsyncTask<PostResponse[], Void, Void>() {
                                    @Override
                                    protected Void doInBackground(PostResponse[]... params) {
                                        // The ids are written in the background; the list captured
                                        // here is the one sent, form types included.
                                        updateIdsAfterPost(assessments, params[0], uid);
                                        return null;
                                    }
                                }).execute(response);


                                // Runs as soon as the reply arrives, without waiting for the id
                                // update above to finish.
                                AssessmentManager.startLastReceivedUpdate(uid);
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ReauthHandler.handleAuthError(volleyError, getApplicationContext());
                    }
                }
                );
        requestQueue.add(jr);
    }

    /**
     * Pairs response[i] with assessments[i] by position, so the server's array must follow the
     * order of the request. The loop stops at the first SymptomFormType, so form types are never
     * stored. Each paired row gets its server id, version and uid, and offline 0, which keeps it
     * out of the next offline upload; the ListResult then carries the whole list, typed by the
     * first element's class name.
     */
    private <T> void updateIdsAfterPost(ArrayList<Assessment> assessments, PostResponse[] response, String uid) {
        try {
            String aType = assessments.get(0).getClass().getSimpleName();
            Dao<Assessment, String> dao = (Dao<Assessment, String>) databaseHelper.getDao(assessments.get(0).getClass(), String.class);
            for (int i = 0;
                 i < assessments.size() && !(assessments.get(i) instanceof SymptomFormType);           // Ignore the form types after the symptoms
                 i++) {
                Assessment assessment = assessments.get(i);
                assessment.id = response[i].id;
                assessment.version = response[i].version;
                assessment.uid = uid;
                assessment.offline = 0;
                // Any other row with this id is a download's copy of the server's record, stored
                // while the post was on its way: this row replaces it.
                DeleteBuilder<Assessment, String> copies = dao.deleteBuilder();
                // _id is the local key, so the row being updated is excluded from the delete while
                // every other row with the same server id is removed.
                copies.where().eq("id", new SelectArg(assessment.id)).and().ne("_id", new SelectArg(assessment._id));
                copies.delete();
                dao.createOrUpdate(assessment);
            }
            eventBus.post(new ListResult<>(assessments, aType, uid));
        } catch (SQLException e) {
            Log.e("AssessmentUpdateService", e.getMessage(), e);
        }
    }

    /**
     * Stores downloaded assessments of one class for uid, matching stored rows by server id within
     * that uid. Rows with another version are deleted; if one with the same version remains, the
     * download is skipped. Example: stored versions 1 and 2 for an id and a download with version
     * 2 delete 1, keep 2 and create nothing; a download with version 3 deletes both and creates
     * the new row.
     */
    private <T extends Assessment> void storeDownloadedAssessments(List<T> assessments, final String uid) {
        try {
            if (assessments == null || assessments.isEmpty()) {
                return;
            }

            // The DAO comes from the first element's class, so the list must hold one class.
            Dao<T, String> dao = (Dao<T, String>) databaseHelper.getDao(assessments.get(0).getClass(), String.class);
            Dao<PictureAttachment, ?> attachmentDao = databaseHelper.getPictureAttachmentDao();
            Dao<RelatedItem, Integer> relatedDao = databaseHelper.getRelatedItemDao();
            final ArrayList<T> onlineAssessments = new ArrayList<>();
            String aType = assessments.get(0).getClass().getSimpleName();
            for (T assessment : assessments) {
                boolean contains = false;
                QueryBuilder<T, String> builder = dao.queryBuilder();
                // Rows of another uid with the same server id are neither deleted nor counted.
                builder.where().eq("id", assessment.id).and().eq("uid", uid);
                for (T oa : dao.query(builder.prepare())) {
                    if (!TextUtils.equals(oa.version, assessment.version)) {
                        dao.delete(oa);
                    } else {
                        contains = true;
                    }

                }
                if (!contains) {
                    assessment.uid = uid;
                    assessment.offline = 0;
                    // Location and time rows are written before the assessment, as in
                    // saveOfflineAssessments, and the row is stored with offline 0 so it is never
                    // uploaded back.
                    saveEventLocation(assessment);
                    saveCreationTime(assessment);
                    saveUpdateTime(assessment);
                    dao.create(assessment);

                    if (assessment.assets != null) {
                        for (PictureAttachment a : assessment.assets) {
                            if (assessment instanceof Journal) {
                                a.journal = (Journal) assessment;
                            } else if (assessment instanceof Event) {
                                a.event = (Event) assessment;
                            }
                            // A stored attachment with the same assetUrl is removed first, so
                            // downloading it again replaces it instead of adding a copy.
                            attachmentDao.delete(attachmentDao.queryForEq("assetUrl", a.assetUrl));
                            attachmentDao.create(a);
                        }
                    }

                    if (assessment.relatedIds != null) {
                        for (RelatedItem i : assessment.relatedIds) {
                            if (assessment instanceof Journal) {
                                i.journal = (Journal) assessment;
                            } else if (assessment instanceof Event) {
                                i.event = (Event) assessment;
                            }

                            // Related items are replaced the same way, matched on their id.
                            relatedDao.delete(relatedDao.queryForEq("id", i.id));
                            relatedDao.create(i);

                        }
                    }


                    if (assessment instanceof Event &&
                            (((Event) assessment).eventTypeID.equals("OBSERVATION_STARTED")
                                    || ((Event) assessment).eventTypeID.equals("OBSERVATION_ENDED"))) {
                        // observation start/end events are stored but not collected
                    } else {
                        onlineAssessments.add(assessment);
                    }
                }
            }


            // aType is the class's simple name, such as Journal or Symptom, not the intent type
            // string Symptoms.
            AssessmentManager.queryAssessments(uid, aType, true);
        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * Reads the pending rows and posts them per user and kind: journals need offline 1 and not
     * deleted, events and symptoms only offline 1. Each post is only queued here; the outcome
     * arrives in the listeners of postAssessments and postImage.
     */
    private void uploadOfflineAssessments() {
        try {
            Dao<Journal, String> journalDao = databaseHelper.getJournalDao();
            Dao<Event, String> eventDao = databaseHelper.getEventDao();
            Dao<Symptom, String> symptomDao = databaseHelper.getSymptomDao();

            QueryBuilder<Journal, String> builder = journalDao.queryBuilder();
            builder.where().eq("offline", 1).and().eq("deleted", false);
            MentisUserService.getInstance().deleteMarkedRemotely(Journal.class);
            List<Journal> journals = journalDao.query(builder.prepare());
            List<Event> events = eventDao.queryForEq("offline", 1);
            List<Symptom> symptoms = symptomDao.queryForEq("offline", 1);
            // Each symptom's answer columns are gathered into one SymptomAnswers object on the
            // symptom before it is posted.
            for (Symptom symptom : symptoms) {
                SymptomAnswers ans = new SymptomAnswers();
                ans.context = symptom.context;
                ans.dailyAnswer = symptom.dailyAnswer;
                ans.frequency = symptom.frequency;
                ans.intensity = symptom.intensity;
                ans.quality = symptom.quality;
                symptom.setSymptomAnswers(ans);
            }
            // groupByUid also sends every row that has an image through postImage, so those rows
            // leave this upload here.
            HashMap<String, ArrayList<Assessment>> journalHashMap = groupByUid(journals);
            HashMap<String, ArrayList<Assessment>> eventHashMap = groupByUid(events);
            HashMap<String, ArrayList<Assessment>> symptomHashMap = groupByUid(symptoms);


            // Lists from groupByUid always hold at least one row, which updateIdsAfterPost needs
            // for its get(0).
            for (Map.Entry<String, ArrayList<Assessment>> pair : journalHashMap.entrySet()) {
                postAssessments(pair.getValue(), pair.getKey(), "Journal");
            }
            for (Map.Entry<String, ArrayList<Assessment>> pair : eventHashMap.entrySet()) {
                postAssessments(pair.getValue(), pair.getKey(), "Event");
            }
            for (Map.Entry<String, ArrayList<Assessment>> pair : symptomHashMap.entrySet()) {
                postAssessments(pair.getValue(), pair.getKey(), "Symptoms");
            }


        } catch (SQLException e) {
            Log.e("AssessmentUpdateService", e.getMessage(), e);
        }
    }

    /**
     * Example: A (uid u1), B (u2) and C (u1, with an imageUri) give {u1: [A], u2: [B]}, while C is
     * sent to postImage with an empty query type. Each list keeps the order of the query results.
     */
    private <T> HashMap<String, ArrayList<Assessment>> groupByUid(List<T> list) {
        HashMap<String, ArrayList<Assessment>> hashMap = new HashMap<>();
        for (T t : list) {
            Assessment assessment = (Assessment) t;
            if (assessment.imageUri != null && !assessment.imageUri.isEmpty()) {
                postImage(assessment.uid, "", assessment);
                continue;
            }
            ArrayList<Assessment> assessments = hashMap.get(assessment.uid);
            if (assessments != null) {
                assessments.add(assessment);
            } else {
                ArrayList<Assessment> uidAssessments = new ArrayList<>();
                uidAssessments.add(assessment);
                hashMap.put(assessment.uid, uidAssessments);
            }
        }
        return hashMap;
    }

    /**
     * Uploads the file behind imageUri as the multipart part "file" to the user's assessments URL.
     * On success the id and version of the first returned RelatedItem go to finishImageUpload; an
     * empty array ends there. An error posts IntResult 1 with the type PictureLoaded.
     */
    private void postImage(final String uid, final String queryType, final Assessment assessment) {
        Uri uri = Uri.parse(assessment.imageUri);
        // Only the URI's path is used, so it has to name a local file.
        File file = new File(uri.getPath());
        FileAssessment fileAssessment = new FileAssessment(file, "");

        String url = serverUrl + "/" + "user" + "/" + uid + "/" + "assessments";
        requestQueue.add(new MultipartRequest(
                url,
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("AssessmentUpdateService", "Error posting image: " + volleyError.getMessage(),
                                volleyError);
                        eventBus.post(new IntResult(1, "PictureLoaded", uid));
                    }
                },
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        RelatedItem relatedItem;

                        try {
                            RelatedItem[] items = JsonUtils.getMapper().readValue(response, RelatedItem[].class);

                            if (items.length > 0) {
                                // An empty query type, as passed by groupByUid, posts no result
                                // here; finishImageUpload fills the type in later.
                                if (!queryType.isEmpty()) {
                                    eventBus.post(new IntResult(0, queryType,
                                            uid));
                                }
                                // The new RelatedItem carries only the id and version from the
                                // reply.
                                relatedItem = new RelatedItem();
                                relatedItem.id = items[0].id;
                                relatedItem.version = items[0].version;
                                finishImageUpload(relatedItem, assessment, uid, queryType);
                            }

                        } catch (IOException e) {
                            Log.e("AssessmentUpdateService", e.getMessage(), e);
                        }
                    }
                },
                fileAssessment,
                "file"
        ));

    }

    /**
     * Makes the uploaded image the assessment's only related item, saves it offline, and posts it
     * alone when a network is available so updateIdsAfterPost can give it a server id. An empty
     * queryType is replaced by the journal's or event's type; for other classes it stays empty.
     */
    private void finishImageUpload(RelatedItem relatedItem, Assessment assessment, String uid, String queryType) {
        if (relatedItem != null) {
            if (queryType.isEmpty()) {
                if (assessment instanceof Journal) {
                    queryType = ((Journal) assessment).type;
                } else if (assessment instanceof Event) {
                    queryType = ((Event) assessment).type;
                }
            }
            // Any related ids the assessment held before are replaced, not appended to.
            assessment.relatedIds = new ArrayList<>();
            assessment.relatedIds.add(relatedItem);
        }
        // Clearing imageUri before saving is what stops groupByUid from uploading this image again
        // on a later offline upload.
        assessment.imageUri = null;

        ArrayList<Assessment> assessments = new ArrayList<>();
        assessments.add(assessment);

        // Saving marks the row offline, so without a network, or if the post below fails, the next
        // offline upload sends it through postAssessments without a second image upload.
        saveOfflineAssessments(assessments, uid, queryType);
        // Only this assessment is posted: the other pending rows are on their way already, or
        // wait for their own image upload.
        if (AssessmentManager.isNetworkAvailable(this)) {
            postAssessments(assessments, uid, queryType);
        }

        // The analytics hit is sent after each image upload with the category Journal, whatever
        // the assessment's class.
        Tracker t = ((MobileApplication) getApplication()).tracker;
        t.send(new HitBuilders.EventBuilder().setCategory("Journal").setAction("Log Entry").setLabel("").build());

    }

    /**
     * The service is only started, never bound, so binding returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
