/*
 * Keeps a user's emergency and provider contacts in step between the local ORMLite table and the
 * server. The intent action picks the work. GET downloads and stores providers. StoreLocal saves a
 * parcelled list and reloads it. POST saves the list, then uploads it or reports that the network
 * is unavailable. OFFLINE uploads rows still marked offline. After an upload succeeds,
 * updateAfterPost copies the server ids and versions back by position and clears the offline mark.
 * Results reach the app as IntResult or ListResult posts on the shared bus, which onStartCommand
 * sets before any intent is handled.
 */
package com.draledor.mobile_and.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.squareup.otto.Bus;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.PostResponse;
import com.draledor.mobile_and.models.treatments.Provider;
import com.draledor.mobile_and.models.treatments.ProviderParent;
import com.draledor.mobile_and.results.IntResult;
import com.draledor.mobile_and.results.ListResult;
import com.draledor.mobile_and.services.network.JacksonRequest;
import com.draledor.mobile_and.util.ApiHolder;
import com.draledor.mobile_and.util.DatabaseHelper;

import org.parceler.Parcels;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Intents are handled one at a time on the IntentService worker thread, but Volley callbacks and
 * AsyncTasks run on other threads.
 */
public class ProviderUpdateService extends IntentService {
    private static final String TAG = ProviderUpdateService.class.getSimpleName();
    private String serverUrl;
    private RequestQueue requestQueue;
    private Bus eventBus;

    private DatabaseHelper databaseHelper;

    public ProviderUpdateService() {
        super("ProvUpdateService");
    }

    public ProviderUpdateService(String name) {
        super(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Fetched on every start, so each handled intent posts to the current shared bus.
        eventBus = AssessmentManager.getEventBus();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        this.databaseHelper = DatabaseHelper.getInstance(context);
        this.serverUrl = getString(R.string.default_server);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // The request queue is taken from ApiHolder on each intent, not once in onCreate.
        requestQueue = ApiHolder.getApiClient();

        if (intent != null) {
            String name = intent.getAction();
            // OFFLINE does not use the uid extra; it works from stored rows instead.
            String uid = intent.getStringExtra("uid");
            switch (name) {
                case "GET":

                    //pulldata from back end

                    fetchProviders(uid);
                    break;

                case "StoreLocal":
                    //store locally
                    // The extras must hold "provArr" wrapped with Parcels.
                    List<Provider> providers = Parcels.unwrap(intent.getExtras().getParcelable("provArr"));
                    // StoreLocal saves the list, then asks AssessmentManager to reload providers
                    // for the uid.
                    saveProviders(providers, uid, name);
                    break;

                case "POST":
                    //post to back end
                    //unwrap the parcelled list
                    List<Provider> provArr = Parcels.unwrap(intent.getExtras().getParcelable("provArr"));
                    // Saved locally before any upload, so the list survives when there is no
                    // network.
                    saveProviders(provArr, uid, name);

                    if (AssessmentManager.isNetworkAvailable(this)) {
                        postProviders(provArr, uid);
                    } else {
                        // With no network, an IntResult with code 2 is posted and no request is
                        // made.
                        postSyncEvent(uid, "Providers");
                    }
                    break;

                case "OFFLINE":
                    //post offline providers
                    syncOfflineProviders();
                    break;

                default:
                    break;

            }

        }
    }

    /**
     * Uploads one user's provider list to the assessments endpoint. It posts IntResult code 0 on
     * success and 1 on error, both labelled "Providers".
     */
    private void postProviders(final List<Provider> providers, final String uid) {
        String providerUrl = this.serverUrl + "/user/" + uid + "/";
        // Providers are posted to the user's general assessments path, not a provider-specific
        // one.
        String url = providerUrl + "assessments";

        JacksonRequest<PostResponse[]> request = new JacksonRequest<>(Request.Method.POST, url,
                providers, PostResponse[].class, new Listener<PostResponse[]>() {
            @Override
            public void onResponse(final PostResponse[] providerPostResp) {
                //report the post success
                eventBus.post(new IntResult(0, "Providers", uid));
                // Success is posted on the bus before the AsyncTask updates local rows, so
                // listeners can hear of it before ids and versions are saved.
                Log.d(TAG, "Providers post success" + Arrays.toString(providerPostResp));
                //update local db with successfully posted Providers
                AsyncTask<PostResponse[], Void, Void> updateDbTask = new AsyncTask<PostResponse[], Void, Void>() {
                    @Override
                    protected Void doInBackground(PostResponse[]... params) {
                        updateAfterPost(providers, params[0], uid);

                        return null;
                    }
                };
                // Database updates run off the main thread, where Volley delivers the response.
                updateDbTask.execute(providerPostResp);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                eventBus.post(new IntResult(1, "Providers", uid));
                ReauthHandler.handleAuthError(error, getApplicationContext());
            }
        });

        requestQueue.add(request);
    }

    private void fetchProviders(String uid) {
        // Asks the assessments endpoint for only the emergencyOrProviderContact type; serverUrl is
        // prepended when the request is built.
        final String assessmentUrl = "/user/" + uid + "/assessments?assessments" + "=" + "emergencyOrProviderContact";
        Log.d(TAG, "getProvidersBackend is getting hit. URL: " + assessmentUrl);
        //create request
        JacksonRequest<ProviderParent> assessmentRequest = new JacksonRequest<>(Request.Method.GET, serverUrl + assessmentUrl, null,
                ProviderParent.class, new Listener<ProviderParent>() {
            @Override
            public void onResponse(ProviderParent responseObj) {
                // A null body leaves the local table untouched and posts nothing.
                if (responseObj == null) return;


                AsyncTask<ProviderParent, Void, Void> saveProvidersTask = new AsyncTask<ProviderParent, Void, Void>() {
                    @Override
                    protected Void doInBackground(ProviderParent... params) {
                        ProviderParent providerParent = params[0];

                        try {
                            // The list is announced only once every provider is stored.
                            if (storeProviders(databaseHelper.getProviderDao(), providerParent.providers, uid)) {
                                // The ListResult carries the server list as received, including
                                // entries that were already current and were not rewritten.
                                eventBus.post(new ListResult<Provider>(providerParent.providers, "Providers", uid));
                            }
                        } catch (SQLException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                        return null;
                    }
                };
                saveProvidersTask.execute(responseObj);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Volley Error", error);
                ReauthHandler.handleAuthError(error, getApplicationContext());

            }
        });
        requestQueue.add(assessmentRequest);
    }


    /**
     * Returns true for a null list and after a full pass; false only on SQLException, possibly
     * after some rows were written. Synchronized: the appointments' download stores the same
     * providers from its own thread, and two stores at once would each create the new rows.
     */
    public static synchronized boolean storeProviders(Dao<Provider, Integer> providerDao,
                                         ArrayList<Provider> providers, String uid) {
        QueryBuilder<Provider, Integer> qb;
        Provider localProvider;
        // A null list counts as success, so the caller still posts its result.
        if (providers == null) {
            return true;
        }

        try {
            for (Provider provider : providers) {
                qb = providerDao.queryBuilder();
                // Providers are matched by their server providerId, not by local id.
                qb.where().eq("providerId", provider.providerId);
                //load locally to see if this item needs to be updated
                localProvider = providerDao.queryForFirst(qb.prepare());
                // A row is rewritten when none exists or the version strings differ.
                // TextUtils.equals treats two null versions as equal, so such a row is left alone.
                if (localProvider == null || (!TextUtils.equals(localProvider.version, provider.version))) {


                    // Flattens the contact details into the provider's own phone and email
                    // columns; this expects contact.phone to be present whenever contact is.
                    if (provider.contact != null) {
                        provider.phone = provider.contact.phone.number;
                        provider.email = provider.contact.email;
                    }

                    // Stamps the owning uid before the row is created.
                    provider.uid = uid;
                    //Create DB entry
                    providerDao.create(provider);

                    //The local Provider is an old version, DB entry has been created with
                    //the new information, delete old version and
                    if (localProvider != null) {
                        // Example: local row 7 is at version "a" and the server sends "b". The new
                        // row is created with a fresh id, row 7 is deleted, and the new row's id
                        // is changed to 7, so anything holding local id 7 now finds the current
                        // version.
                        providerDao.delete(localProvider);
                        //set the id to the new version
                        providerDao.updateId(provider, localProvider.id);
                    }
                    Log.d(TAG, "PROVIDERS Updated (delete and create) ");
                }

            }
        } catch (SQLException e) {
            Log.e("StoreProviders", "Error Getting DAO", e);
            // Returning false makes fetchProviders skip its ListResult post, even though earlier
            // providers may already be written.
            return false;
        }


        return true;
    }

    public static Provider findProvider(Dao<Provider,
            Integer> providerDao, String providerId) {
        // A null or empty id returns null without touching the database.
        if (TextUtils.isEmpty(providerId)) {
            return null;
        }
        QueryBuilder<Provider, Integer> qb;
        try {
            qb = providerDao.queryBuilder();
            qb.where().eq("providerId", providerId);
            // Returns the first row with this providerId, or null when none exists or the query
            // fails.
            return providerDao.queryForFirst(qb.prepare());
        } catch (SQLException e) {
            Log.e("StoreProviders", "Error Getting DAO", e);
        }
        return null;
    }

    /**
     * Stores the given providers locally.
     *
     * @param providers list of providers.
     */
    private void saveProviders(List<Provider> providers, String uid, String name) {
        // Saves with createOrUpdate, which ORMLite keys on the local id: a provider whose id
        // matches a row overwrites it, and one without an id is inserted.
        try {
            // A null or empty list returns early, so StoreLocal then does not trigger a reload.
            if (providers == null || providers.isEmpty()) return;

            Dao<Provider, Integer> providerDao = databaseHelper.getProviderDao();
            //store the provider
            for (Provider provider : providers) {
                provider.uid = uid;
                providerDao.createOrUpdate(provider);
            }

            //tell app the operation is done
            if (name.equals("StoreLocal")) {
                // Only StoreLocal reloads here; POST reloads in updateAfterPost once the upload
                // succeeds.
                AssessmentManager.loadProviders(uid);
            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void postSyncEvent(String uid, String label) {
        eventBus.post(new IntResult(2, label, uid));
    }

    /**
     * Handle post of offline providers
     */
    private void syncOfflineProviders() {
        try {
            Dao<Provider, Integer> providerDao = databaseHelper.getProviderDao();
            //Query for offline providers
            QueryBuilder<Provider, Integer> qb = providerDao.queryBuilder();
            // Offline rows are those whose offline column is 1; updateAfterPost sets it to 0 after
            // a successful upload.
            qb.where().eq("offline", 1);

            List<Provider> offlineProviders = providerDao.query(qb.prepare());

            HashMap<String, ArrayList<Provider>> map = groupByUid(offlineProviders);
            Log.d(TAG, "POSTing offline Providers");
            //for each uid execute post of providers
            for (Map.Entry<String, ArrayList<Provider>> entry : map.entrySet()) {
                // One POST per uid, each reporting its own IntResult; HashMap iteration gives no
                // fixed order across uids.
                postProviders(entry.getValue(), entry.getKey());
            }

        } catch (SQLException e) {
            Log.e(TAG, "error syncing offline providers : " + e.getMessage(), e);
        }
    }

    /**
     * Helper method for grouping {@link Provider} by uid of caregiver/dependent
     *
     * @param offlineProviders list of offline providers to be grouped
     * @return HashMap<String, ArrayList<Provider>> with uid of caregiver/dependent
     */
    private HashMap<String, ArrayList<Provider>> groupByUid(List<Provider> offlineProviders) {
        // Keeps the query order within each uid's list, which matters because updateAfterPost
        // matches responses by position.
        HashMap<String, ArrayList<Provider>> map = new HashMap<>();

        for (Provider provider : offlineProviders) {
            ArrayList<Provider> providers = map.get(provider.uid);

            if (providers != null) {
                providers.add(provider);

            } else {
                providers = new ArrayList<>();
                providers.add(provider);

                map.put(provider.uid, providers);
            }

        }
        return map;
    }

    /**
     * Expects one response per posted provider, in the same order: the i-th response's id and
     * version go to the i-th provider. For example, two providers posted with responses [{id X},
     * {id Y}] end up with ids X and Y.
     */
    private void updateAfterPost(List<Provider> providers, PostResponse[] providerPostResp, String uid) {
        //Save all the providers that posted successfully
        try {
            Dao<Provider, Integer> providerDao = databaseHelper.getProviderDao();
            //store the provider
            for (int i = 0; i < providers.size(); i++) {
                Provider providerLocal = providers.get(i);
                PostResponse providerRemote = providerPostResp[i];
                providerLocal.providerId = providerRemote.id;
                providerLocal.version = providerRemote.version;
                // Clearing the offline mark keeps syncOfflineProviders from uploading this row
                // again.
                providerLocal.offline = 0;
                // Overwrites the row with the same local id, which now carries the server id and
                // version.
                providerDao.createOrUpdate(providerLocal);
            }
            //tell app the operation is done
            AssessmentManager.loadProviders(uid);
        } catch (SQLException e) {
            Log.e(TAG, "error updating posted Providers to the backend : " + e.getMessage());
        }
    }

    /**
     * Returning null means this service does not accept binding; it is used only through started
     * intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
