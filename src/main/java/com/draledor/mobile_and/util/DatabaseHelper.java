/*
 * Opens the app's SQLite file through ORMLite and hands out typed DAOs for the stored models.
 * getInstance builds the single helper lazily, and the platform then calls onCreate when the file
 * is first opened and onUpgrade when DATABASE_VERSION is above the stored version; both walk the
 * shared TABLES array. onUpgrade drops every listed table and then calls onCreate, so a version
 * change discards all local rows, including entries that were never posted. The per-model getters
 * all delegate to the library's getDao, and the three delete methods run a DeleteBuilder on the
 * journal, event and appointment DAOs.
 */
package com.draledor.mobile_and.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.draledor.mobile_and.models.AppVersion;
import com.draledor.mobile_and.models.AssessmentCreationTime;
import com.draledor.mobile_and.models.AssessmentUpdateTime;
import com.draledor.mobile_and.models.DailyTracker.DailyTracker;
import com.draledor.mobile_and.models.DailyTracker.DailyTrackerAnswer;
import com.draledor.mobile_and.models.Dependent;
import com.draledor.mobile_and.models.DevicePlatforms;
import com.draledor.mobile_and.models.EventLocation;
import com.draledor.mobile_and.models.LastReceived;
import com.draledor.mobile_and.models.MentisUser;
import com.draledor.mobile_and.models.ObservationTimer;
import com.draledor.mobile_and.models.PictureAttachment;
import com.draledor.mobile_and.models.RelatedItem;
import com.draledor.mobile_and.models.ToDoListItem;
import com.draledor.mobile_and.models.TreatmentDefinition;
import com.draledor.mobile_and.models.charting.ChartingSourceModel;
import com.draledor.mobile_and.models.dashboard.MedDevHistoryStatus;
import com.draledor.mobile_and.models.events.Event;
import com.draledor.mobile_and.models.events.EventDefinition;
import com.draledor.mobile_and.models.events.EventDuration;
import com.draledor.mobile_and.models.events.EventInput;
import com.draledor.mobile_and.models.events.EventMandatory;
import com.draledor.mobile_and.models.events.EventObservation;
import com.draledor.mobile_and.models.events.EventOption;
import com.draledor.mobile_and.models.events.EventOptionGroup;
import com.draledor.mobile_and.models.events.FrequentEvent;
import com.draledor.mobile_and.models.journals.Journal;
import com.draledor.mobile_and.models.symptoms.Symptom;
import com.draledor.mobile_and.models.symptoms.SymptomDefinition;
import com.draledor.mobile_and.models.symptoms.TrackedSymptoms;
import com.draledor.mobile_and.models.treatments.Provider;
import com.draledor.mobile_and.models.treatments.ProviderName;
import com.draledor.mobile_and.models.treatments.TreatmentAppointment;
import com.draledor.mobile_and.models.treatments.TreatmentPhone;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's ORMLite database: one table per stored model, created on first use and dropped and
 * re-created when the version changes. One instance serves the whole process.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * The file name on the device; the sign-in records live in a separate file of their own.
     */
    private static final String DATABASE_NAME = "mentis.db";
    /**
     * Raising this number makes the next open run onUpgrade, which wipes every table listed below.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * A model gets a table only through this list, and only when onCreate runs, which is once per
     * new file or after a version change. A model added here on a device that already has the file
     * gets no table until DATABASE_VERSION is raised.
     */
    private static final Class<?>[] TABLES = {
            Journal.class, Event.class, Symptom.class, TreatmentAppointment.class, Provider.class,
            ProviderName.class, TreatmentPhone.class, ObservationTimer.class, DailyTracker.class,
            DailyTrackerAnswer.class, LastReceived.class, TreatmentDefinition.class,
            SymptomDefinition.class, TrackedSymptoms.class, EventDefinition.class, EventDuration.class,
            EventInput.class, EventMandatory.class, EventObservation.class, EventOptionGroup.class,
            EventOption.class, FrequentEvent.class, EventLocation.class,
            AssessmentCreationTime.class, AssessmentUpdateTime.class, RelatedItem.class,
            PictureAttachment.class, DevicePlatforms.class, ToDoListItem.class, Dependent.class,
            MentisUser.class, MedDevHistoryStatus.class, AppVersion.class, ChartingSourceModel.class
    };

    /**
     * Shared by every caller in the process; guarded by the synchronized getInstance.
     */
    private static DatabaseHelper instance;

    /**
     * Private so that all access goes through getInstance and one open helper owns the file.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each build a helper on
     * the same file.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the process-wide helper never holds on to the
            // activity or service that first asked for it.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists lets onUpgrade reuse this loop after dropping; a table that
            // somehow survived is left as it is rather than failing the create.
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            // The overridden signature cannot throw SQLException, so the failure is rethrown
            // unchecked and opening the database fails instead of continuing without tables.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // With ignoreErrors set to true, a table that does not exist yet is skipped rather
                // than aborting the drop of the remaining ones.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
        // Runs only after every drop has succeeded; a failed drop throws above and the tables are
        // not re-created.
        onCreate(database, connectionSource);
    }

    /**
     * idClass is not used in the lookup; it only lets a caller fix the ID type parameter of the
     * returned DAO.
     */
    public <T, ID> Dao<T, ID> getDao(Class<T> clazz, Class<ID> idClass) throws SQLException {
        return getDao(clazz);
    }

    /** Removes the journals that the server already has; those not posted yet (offline) stay. */
    public void deleteAllJournals() throws SQLException {
        DeleteBuilder<Journal, String> builder = getJournalDao().deleteBuilder();
        // The SelectArg binds 1 as a query parameter. A row whose offline column is NULL does not
        // match <> in SQL, so it is kept along with the offline rows.
        builder.where().ne("offline", new SelectArg(1));
        builder.delete();
    }

    /** Removes the events that the server already has; those not posted yet (offline) stay. */
    public void deleteAllEvents() throws SQLException {
        DeleteBuilder<Event, String> builder = getEventDao().deleteBuilder();
        // The same rule as for journals: only rows whose offline value is present and other than 1
        // are removed.
        builder.where().ne("offline", new SelectArg(1));
        builder.delete();
    }

    /**
     * Removes the appointments that the server already has as they are stored; those not posted yet
     * (offline) and those whose delete is still on its way (deleted) stay.
     */
    public void clearAppointments() throws SQLException {
        DeleteBuilder<TreatmentAppointment, String> builder = getTreatmentAppointmentDao().deleteBuilder();
        // Unlike the journal and event deletes, this matches offline equal to 0 exactly, so a row
        // with offline 1, or any value other than 0, stays; a row with deleted true stays whatever
        // its offline value.
        builder.where().eq("offline", new SelectArg(0)).and().eq("deleted", new SelectArg(false));
        builder.delete();
    }

    /**
     * The ID type in each getter is not checked against the model's id field when compiling,
     * because the library's getDao infers it; it has to match the model's id type or calls by id
     * fail at run time.
     */
    public Dao<Journal, String> getJournalDao() throws SQLException {
        return getDao(Journal.class);
    }

    public Dao<Event, String> getEventDao() throws SQLException {
        return getDao(Event.class);
    }

    public Dao<Symptom, String> getSymptomDao() throws SQLException {
        return getDao(Symptom.class);
    }

    public Dao<TreatmentAppointment, String> getTreatmentAppointmentDao() throws SQLException {
        return getDao(TreatmentAppointment.class);
    }

    public Dao<Provider, Integer> getProviderDao() throws SQLException {
        return getDao(Provider.class);
    }

    public Dao<ObservationTimer, Integer> getObservationTimerDao() throws SQLException {
        return getDao(ObservationTimer.class);
    }

    public Dao<DailyTracker, String> getDailyTrackerDao() throws SQLException {
        return getDao(DailyTracker.class);
    }

    public Dao<LastReceived, String> getLastReceivedDao() throws SQLException {
        return getDao(LastReceived.class);
    }

    public Dao<TreatmentDefinition, Integer> getTreatmentDefinitionDao() throws SQLException {
        return getDao(TreatmentDefinition.class);
    }

    public Dao<SymptomDefinition, String> getSymptomDefinitionDao() throws SQLException {
        return getDao(SymptomDefinition.class);
    }

    public Dao<EventDefinition, String> getEventDefinitionDao() throws SQLException {
        return getDao(EventDefinition.class);
    }

    public Dao<EventDuration, Integer> getEventDurationDao() throws SQLException {
        return getDao(EventDuration.class);
    }

    public Dao<EventInput, Integer> getEventInputDao() throws SQLException {
        return getDao(EventInput.class);
    }

    public Dao<EventMandatory, Integer> getEventMandatoryDao() throws SQLException {
        return getDao(EventMandatory.class);
    }

    public Dao<EventOptionGroup, Integer> getEventOptionGroupDao() throws SQLException {
        return getDao(EventOptionGroup.class);
    }

    public Dao<EventOption, Integer> getEventOptionDao() throws SQLException {
        return getDao(EventOption.class);
    }

    public Dao<FrequentEvent, Integer> getFrequentEventDao() throws SQLException {
        return getDao(FrequentEvent.class);
    }

    public Dao<EventLocation, Integer> getEventLocationDao() throws SQLException {
        return getDao(EventLocation.class);
    }

    public Dao<AssessmentCreationTime, Integer> getAssessmentCreationTimeDao() throws SQLException {
        return getDao(AssessmentCreationTime.class);
    }

    public Dao<AssessmentUpdateTime, Integer> getAssessmentUpdateTimeDao() throws SQLException {
        return getDao(AssessmentUpdateTime.class);
    }

    public Dao<RelatedItem, Integer> getRelatedItemDao() throws SQLException {
        return getDao(RelatedItem.class);
    }

    public Dao<PictureAttachment, Integer> getPictureAttachmentDao() throws SQLException {
        return getDao(PictureAttachment.class);
    }

    public Dao<DevicePlatforms, Integer> getDevicePlatformsDao() throws SQLException {
        return getDao(DevicePlatforms.class);
    }

    public Dao<ToDoListItem, Integer> getToDoListItemDao() throws SQLException {
        return getDao(ToDoListItem.class);
    }

    public Dao<Dependent, String> getDependentDao() throws SQLException {
        return getDao(Dependent.class);
    }

    public Dao<MentisUser, String> getMentisUserDao() throws SQLException {
        return getDao(MentisUser.class);
    }

    public Dao<MedDevHistoryStatus, Integer> getMedDevHistoryStatusDao() throws SQLException {
        return getDao(MedDevHistoryStatus.class);
    }

    public Dao<AppVersion, String> getAppVersionDao() throws SQLException {
        return getDao(AppVersion.class);
    }
}
