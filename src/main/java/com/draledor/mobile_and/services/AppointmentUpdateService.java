/*
 * Keeps a local database table of treatment appointments in step with a server, one intent at a
 * time on a background thread. Each intent names an action: GET downloads this week's appointments
 * and saves them locally, DELETE removes one appointment locally and on the server, and POST or
 * appointmentAttended stores one locally, flagged as offline. After any action, when the network
 * is available, each row flagged offline is sent; if its provider is itself unsynced, the provider
 * is sent instead. Post responses write the server id and version back into the row. A static lock
 * keeps the download save, the offline sweep and post-result updates from interleaving, and
 * outcomes reach the UI through event-bus results and week reloads.
 */
package com.draledor.mobile_and.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.otto.Bus;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.PostResponse;
import com.draledor.mobile_and.models.RelatedItem;
import com.draledor.mobile_and.models.treatments.Provider;
import com.draledor.mobile_and.models.treatments.TreatmentAppointment;
import com.draledor.mobile_and.models.treatments.TreatmentAppointmentParent;
import com.draledor.mobile_and.results.IntResult;
import com.draledor.mobile_and.services.network.JacksonRequest;
import com.draledor.mobile_and.util.ApiHolder;
import com.draledor.mobile_and.util.ClientIdGenerator;
import com.draledor.mobile_and.util.DatabaseHelper;
import com.draledor.mobile_and.util.DateUtils;

import org.parceler.Parcels;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppointmentUpdateService extends IntentService
{
	private static final String TAG =  "AppointmentUpdateService";
	
	private DatabaseHelper databaseManager;
	private RequestQueue requestQueue;
    private MentisUserService appointmentDeleter;
	/**
	 * Tag carried by every IntResult this service posts, so bus subscribers can tell appointment
	 * results from other results.
	 */
	private String treatmentAppointmentKey =  "treatmentAppointment";
	private String serverUrl;
	private Bus eventBus;
    /**
     * Static, so concurrent instances and the Volley and AsyncTask callbacks they start all share
     * one lock on the appointment table.
     */
    private static Object LOCK = new Object();

	public AppointmentUpdateService()
	{
		super("AppointmentUpdateService");
	}
	
	public AppointmentUpdateService(String name)
	{
		super(name);
	}
	
    /**
     * The bus is taken here rather than in onCreate. The field is set before super.onStartCommand
     * queues the intent, so it is ready when onHandleIntent or a request callback uses it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        this.eventBus = AssessmentManager.getEventBus();
        return super.onStartCommand(intent, flags, startId);
    }
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Shared singletons. serverUrl prefixes every request path built below.
		Context context = getApplicationContext();
		requestQueue = ApiHolder.getApiClient();
		databaseManager = DatabaseHelper.getInstance(context);
		serverUrl = getString(R.string.default_server);
        appointmentDeleter = MentisUserService.getInstance(context);
	}
	
	/**
	 * Runs on the IntentService worker thread. The uid extra is read only by GET. An unrecognised
	 * action matches no case but still reaches the offline sync below.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
        if (intent != null)
        {
            String actionName = intent.getAction();
            String userId = intent.getStringExtra("uid");

            switch (actionName)
            {
                case "GET":
                    fetchAppointments(userId);
                    break;
                case "DELETE":
                    // DELETE and both store actions expect a Parceler-wrapped TreatmentAppointment
                    // under the "appointment" extra.
                    TreatmentAppointment ta = Parcels.unwrap(intent.getExtras().getParcelable("appointment"));
                    deleteAppointment(ta);
                    break;
                case "POST":
                case "appointmentAttended":
                    TreatmentAppointment appointment = Parcels.unwrap(intent.getExtras().getParcelable("appointment"));
                    storeLocally(appointment);
                    break;

            }
            // The sync runs after every action, so a freshly stored row is sent at once when
            // online. GET's download is asynchronous, so its save may land before or after these
            // posts; the lock only stops them overlapping.
            if(AssessmentManager.isNetworkAvailable(getApplicationContext())){
                syncOfflineAppointments();
            }
        }
	}

    /**
     * Requests the current week, e.g.
     * "/user/42/assessments?assessments=appointment&startDate=<encoded start>&endDate=<encoded
     * end>". Failures post IntResult code 1. Success posts no IntResult; it is signalled by the
     * week reload inside the save.
     */
    private void fetchAppointments(final String uid)
    {
        Log.d(TAG, " get Appointments from backend");
        
        String start       = DateUtils.formatStartOfWeek();
        String end         = DateUtils.formatEndOfWeek();
        String encodedStart;
        String encodedEnd;
        
        try
        {
            // UTF-8 is a charset every Java platform must support, so this catch should not fire
            // in practice.
            encodedStart = URLEncoder.encode(start, "UTF-8");
            encodedEnd   = URLEncoder.encode(end, "UTF-8");
        } 
        catch (UnsupportedEncodingException ex)
        {
            Log.e(TAG, "get Appointments failed, UnsupportedEncodingException ", ex);
            eventBus.post(new IntResult(1, treatmentAppointmentKey,  uid));
            return;
        }

        String url = "/user/" + uid + "/assessments" + "?" + "assessments=appointment" +  "&" + "startDate=" + encodedStart + "&" + "endDate=" + encodedEnd;
        
    	JacksonRequest<TreatmentAppointmentParent> request = new JacksonRequest<TreatmentAppointmentParent>(Request.Method.GET, serverUrl + url, null, TreatmentAppointmentParent.class, new Response.Listener<TreatmentAppointmentParent>()
    	{
    		// Left empty because the database work happens in parseNetworkResponse below, which
    		// Volley runs on its network thread rather than the main thread.
    		@Override
    		public void onResponse(TreatmentAppointmentParent parent)
    		{
    		}
    		
    	}, new Response.ErrorListener()
    	{
    		@Override
    		public void onErrorResponse(VolleyError error)
    		{
    			eventBus.post(new IntResult(1, treatmentAppointmentKey,  uid));
    		}
    	})
    	{
    		@Override
    		protected Response<TreatmentAppointmentParent> parseNetworkResponse(NetworkResponse response)
    		{
    			// Parse first, then save under the lock before handing the response back to Volley
    			// for delivery.
    			Response<TreatmentAppointmentParent> parentReponse = super.parseNetworkResponse(response);
    			TreatmentAppointmentParent parent = parentReponse.result;
    			synchronized (LOCK) {
    				saveFetchedAppointments(parent, uid);
    			}
    			return parentReponse;
    		}
    	
    	};
    	requestQueue.add(request);
    }
    

    /**
     * Marks the row offline = 1 so the sync sweep will post it. It sets a client-side id when none
     * exists, so repeated stores of the same appointment update one row. A SQL failure is only
     * logged, and no IntResult is posted.
     */
    private void storeLocally(TreatmentAppointment appointment)
    {
        try
        {
            Dao<TreatmentAppointment,String> dao = databaseManager.getTreatmentAppointmentDao();

            //do we have a previous objectId, otherwise set a client side objectId
            if(TextUtils.isEmpty(appointment.clientThingId)){
                appointment.clientThingId = ClientIdGenerator.generate(this, appointment);
            }

            appointment.offline = 1;
            dao.createOrUpdate(appointment);
            logCalendarIdWarning(appointment);
            eventBus.post(new IntResult(0, treatmentAppointmentKey,  appointment.uid));
        }
        catch (SQLException ex)
        {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    private void logCalendarIdWarning(TreatmentAppointment appointment)
    {
        Log.w(TAG, "Not storing the native calendar id - fix me!");
    }

    private void saveFetchedAppointments(TreatmentAppointmentParent parent, String uid)
    {
        try
        {
            // The server's list for this week.
            ArrayList<TreatmentAppointment> appointments = parent.appointments;
           
            // Runs before the merge loop below.
            databaseManager.clearAppointments();
            Dao<TreatmentAppointment, String> dao = databaseManager.getTreatmentAppointmentDao();

            for (TreatmentAppointment treatmentAppointment: appointments)
            {
                logCalendarIdWarning(treatmentAppointment);
            }
            // Providers are stored before the appointments so that attachProvider can look them
            // up.
            ProviderUpdateService.storeProviders(databaseManager.getProviderDao(), parent.providers, uid);

            // Per server appointment, any local row with the same id but a different version is
            // deleted, and the server copy is inserted only if no row with that id remains.
            // Example: server sends id a7 at version 3. A local a7 at version 2 is deleted and
            // replaced, while a local a7 at version 3 is kept as is.
            for (TreatmentAppointment treatmentAppointment : appointments)
            {
                DeleteBuilder<TreatmentAppointment, String> db = dao.deleteBuilder();
                db.where().eq("id", treatmentAppointment.id).and().ne("version", treatmentAppointment.version);
                PreparedDelete<TreatmentAppointment> preparedDelete = db.prepare();
                dao.delete(preparedDelete);
                QueryBuilder<TreatmentAppointment, String> qb = dao.queryBuilder();
                qb.where().eq("id", treatmentAppointment.id);
                PreparedQuery<TreatmentAppointment> pq = qb.prepare();
                TreatmentAppointment exists = dao.queryForFirst(pq);
                if (exists == null)
                {
                    // Downloaded appointments carry no owner, so the requesting uid is stamped on
                    // before saving.
                    treatmentAppointment.uid = uid;
                    attachProvider(treatmentAppointment);
                    dao.createOrUpdate(treatmentAppointment);
                }
            }

            AssessmentManager.loadThisWeekAppointments(uid);
        } catch (SQLException ex)
        {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }
    
    /**
     * Only the first related item is treated as the provider reference; later items are ignored. A
     * failed lookup is logged and leaves the provider field as it was.
     */
    private void attachProvider(TreatmentAppointment appointment)
    {
        if (appointment != null)
        {
            List<RelatedItem> relatedIds = appointment.getRelatedIds();
            if (relatedIds != null && !relatedIds.isEmpty())
            {

                RelatedItem providerReference = relatedIds.get(0);
                try
                {
                    appointment.provider = ProviderUpdateService.findProvider(databaseManager.getProviderDao(), providerReference.id);
                }
                catch (SQLException ex)
                {
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Body and response are parallel arrays. The body here is always a one-element list, and
     * updateAfterPost pairs responses[i] with appointments[i].
     */
    public void postAppointment(final TreatmentAppointment appointment) {
        Log.d(TAG, "Provider Post");
        final String endPoint = serverUrl + "/user/" + appointment.uid + "/";
        String url = endPoint + "assessments";

        Log.d(TAG, "TreatmentAppointments posting");
        // A provider still flagged offline is posted instead, and this appointment is not sent
        // this round. It keeps offline = 1, so a later sync sends it once the provider is stored
        // with a server id.
        if(appointment.provider != null && appointment.provider.offline > 0){
            //ensure provider gets posted first
            ArrayList<Provider> providerList = new ArrayList<Provider>();
            providerList.add(appointment.provider);
            AssessmentManager.postProviders(providerList, appointment.uid);
        } else {

            final ArrayList<TreatmentAppointment> appointments = new ArrayList<TreatmentAppointment>();

            appointments.add(appointment);

            JacksonRequest<PostResponse[]> request = new JacksonRequest<>(Request.Method.POST, url, appointments, PostResponse[].class, new Response.Listener<PostResponse[]>() {

                @Override
                public void onResponse(final PostResponse[] responses) {

                    Log.d(TAG, "TreatmentAppointments post success");
                    // Volley delivers responses on the main thread, so the database update is
                    // moved to a background task and done under the shared lock.
                    AsyncTask<PostResponse[], Void, Void> updateAppTask = new AsyncTask<PostResponse[], Void, Void>() {

                        @Override
                        protected Void doInBackground(PostResponse[]... params) {
                            PostResponse[] responses = params[0];
                            synchronized (LOCK) {
                                updateAfterPost(appointments, responses);
                            }
                            return null;
                        }
                    };
                    updateAppTask.execute(responses);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the row stays flagged offline and is retried by the next sync.
                    // Auth errors are passed to ReauthHandler.
                    Log.e(TAG, error.getMessage(), error);
                    ReauthHandler.handleAuthError(error, getApplicationContext());
                }
            });
            requestQueue.add(request);
        }
    }

    private void syncOfflineAppointments(){
        // The static lock spans all instances. It covers the query and the enqueueing of posts;
        // the responses complete later, and their updates take it again, as downloads' saves do.
        synchronized (LOCK) {
            //post appointments that are flagged as having been offline
            try {
                Dao<TreatmentAppointment, String> dao = databaseManager.getTreatmentAppointmentDao();
                QueryBuilder<TreatmentAppointment, String> qb = dao.queryBuilder();
                qb.where().eq("offline", 1);
                PreparedQuery<TreatmentAppointment> pq = qb.prepare();
                List<TreatmentAppointment> offlineAppointments = dao.query(pq);
                if (null != offlineAppointments && !offlineAppointments.isEmpty()) {
                    Log.d(TAG, "POSTing offline Appointments");

                    for (final TreatmentAppointment appointment : offlineAppointments) {
                        //related ids to provider id
                        if (appointment.provider != null && appointment.provider.providerId != null) {
                            appointment.relatedIds = new ArrayList<RelatedItem>();
                            RelatedItem ri = new RelatedItem();
                            ri.id = appointment.provider.providerId;
                            ri.version = appointment.provider.version;
                            appointment.relatedIds.add(ri);
                        }

                        postAppointment(appointment);

                    }
                }
            } catch (SQLException ex) {
                Log.e(TAG, "error syncing offline appointments : " + ex.getMessage(), ex);
            }
        }
    }



    /**
     * Copies each server id and version onto its appointment and clears the offline flag so the
     * next sweep skips it. Example: a row with _id 5 posted and answered with id a7, version 1
     * becomes a7 v1, offline 0, and any other row with id a7 is removed.
     */
    private void updateAfterPost(ArrayList<TreatmentAppointment> appointments, PostResponse[] responses) {
        try {
            Dao<TreatmentAppointment,String> dao = databaseManager.getTreatmentAppointmentDao();
            for(int i=0; i<appointments.size(); i++)
            {
                TreatmentAppointment appointment = appointments.get(i);
                PostResponse response = responses[i];
                appointment.id = response.id;
                appointment.version = response.version;
                appointment.offline  = 0;
                // Any other row with this id is a download's copy of the server's record: this
                // row replaces it.
                DeleteBuilder<TreatmentAppointment, String> copies = dao.deleteBuilder();
                // SelectArg binds the values as query parameters rather than inlining them into
                // the SQL.
                copies.where().eq("id", new SelectArg(appointment.id)).and().ne("_id", new SelectArg(appointment._id));
                copies.delete();
                dao.createOrUpdate(appointment);
            }
            // The reload uses the uid stored on the posted appointments.
            AssessmentManager.loadThisWeekAppointments(appointments.get(0).uid);
        } catch(SQLException ex){
            // Logs only the message. The rows already written in this loop stay committed.
            Log.e(TAG, "error updating posted Appointments to the backend : " + ex.getMessage());
        }

    }


    /**
     * An appointment with no server id was never synced, so it is only removed locally. Otherwise
     * the row is first saved with deleted = true, so it stays flagged even if the server call
     * fails or returns something other than "[]".
     */
    private void deleteAppointment(final TreatmentAppointment appointment)
    {
        Log.d(TAG, "TreatmentAppointments Delete");
        String appointmentId = appointment.id;

        if(TextUtils.isEmpty(appointmentId)){
            removeAppointment(appointment);
        } else {
            appointment.deleted = true;
            try {
                databaseManager.getTreatmentAppointmentDao().createOrUpdate(appointment);
            } catch(SQLException ex){
                Log.e(TAG, ex.getMessage(), ex);
            }
            appointmentDeleter.deleteAssessment(appointment, new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {

                    //[] means there are no assessments of this id, so it's safe to delete locally
                    if("[]".equals(json)){
                        removeAppointment(appointment);
                    }
                    Log.d(TAG, "DELETE Appointment response: " + json);
                }
            });
        }

    }

    /**
     * Deletes the row and reloads the owner's week so the UI drops it. A SQL failure skips the
     * reload.
     */
    private void removeAppointment(final TreatmentAppointment appointment){
        try
        {
            databaseManager.getTreatmentAppointmentDao().delete(appointment);
            AssessmentManager.loadThisWeekAppointments(appointment.uid);
        }
        catch (SQLException ex)
        {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }


	
	/**
	 * Returning null makes the service start-only; it cannot be bound.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
