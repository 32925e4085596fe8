/*
 * Sign-in runs as a chain of asynchronous steps: signIn posts the code, fetchProfile asks
 * MentisUserService for the profile, startSession fills the session and the two databases and
 * starts the dependents download, and onDependentsDownloaded, which receives the ListResult
 * through its Subscribe method, continues to openMainOrOnboarding. The uid field ties that
 * download to its result. Every failure ends in showError, which enables the button again after
 * signIn disabled it. A code stored at the last sign-in is sent again by onCreate without the user
 * typing it.
 */
package com.draledor.mobile_and.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.MobileApplication;
import com.draledor.mobile_and.models.MentisUser;
import com.draledor.mobile_and.models.UserTable;
import com.draledor.mobile_and.receivers.JakeNotificationReceiver;
import com.draledor.mobile_and.results.ListResult;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.MentisUserService;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.ApiHolder;
import com.draledor.mobile_and.util.DatabaseHelper;
import com.draledor.mobile_and.util.UserDatabaseHelper;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * The launcher: signs the device in with the user's code (POST /device/connect, as re-auth does),
 * loads the user's profile and dependents into the session, then opens the main screen. A user
 * who is still signed in, or whose sign-in is stored, goes straight through.
 */
public class LoginActivity extends AbstractBusActivity {

    /**
     * Log tag for every error logged here.
     */
    private static final String TAG = "LoginActivity";

    private EditText codeField;
    private Button loginButton;
    private TextView errorView;
    /**
     * Mentis id of the user whose dependents download this screen started; set in startSession and
     * compared in onDependentsDownloaded, so a result for any other user is ignored.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both a user and a current dependent are needed, because MainActivity reads the
        // dependent's uid whenever it shows a screen; a user without a dependent signs in again.
        if (SessionManager.getInstance().getMentisUser() != null && SessionManager.getInstance().getDependent() != null) {
            openMain();
            // Returning before setContentView means the views never exist, so no other method of
            // this screen may run after this path.
            return;
        }
        setContentView(R.layout.activity_login);
        codeField = (EditText) findViewById(R.id.login_code);
        errorView = (TextView) findViewById(R.id.login_error);
        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so spaces around the code do not reach the server; an entry of only
                // spaces becomes empty and gets the missing-code error.
                signIn(codeField.getText().toString().trim());
            }
        });

        // A failure to read the stored sign-in is only logged, so the form stays usable.
        try {
            UserTable stored = new UserDatabaseHelper(this).getSignedInUser();
            // A stored row without an auth code cannot sign in, and the form waits for the user.
            if (stored != null && stored.auth_code != null) {
                signIn(stored.auth_code);
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot read the stored sign-in", e);
        }
    }

    private void signIn(final String code) {
        // An empty code sends no request and leaves the button enabled.
        if (code.isEmpty()) {
            showError(R.string.login_code_missing);
            return;
        }
        errorView.setVisibility(View.GONE);
        // Disabled so a second request cannot start while one is in flight; showError enables it
        // again.
        loginButton.setEnabled(false);
        JSONObject body = new JSONObject();
        try {
            body.put("code", code);
            // The source is the api_source string, a space and the app's versionName;
            // getPackageInfo may throw NameNotFoundException, which lands in the catch below.
            body.put("source", getString(R.string.api_source) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            Log.e(TAG, "Cannot build the sign-in request", e);
            showError(R.string.login_failed);
            return;
        }
        // Volley delivers both listeners on the main thread, so they may touch the views directly.
        ApiHolder.getApiClient().add(new JsonObjectRequest(Request.Method.POST,
                getString(R.string.default_server) + "/device/connect", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only the exact value "Success" counts; a missing "authorized" field
                        // gives an empty string from optString and so a failed sign-in.
                        if ("Success".equals(response.optString("authorized"))) {
                            fetchProfile(code);
                        } else {
                            showError(R.string.login_failed);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and error status codes end the same way as a refused
                        // code.
                        showError(R.string.login_failed);
                    }
                }));
    }

    private void fetchProfile(final String code) {
        MentisUserService.getInstance(getApplicationContext()).fetchProfile(new MentisUserService.ProfileCallback() {
            @Override
            public void onResult(MentisUser user) {
                // A null profile is treated as a failed sign-in, even though the code was
                // accepted.
                if (user == null) {
                    showError(R.string.login_failed);
                } else {
                    startSession(user, code);
                }
            }
        });
    }

    /**
     * Keeps the user in the session and the database, then asks for the dependents; the main
     * screen opens when they have arrived.
     */
    private void startSession(MentisUser user, String code) {
        // The session is filled before anything is stored, so a database failure below still
        // leaves a working session.
        SessionManager session = SessionManager.getInstance();
        session.setServerUrl(getString(R.string.default_server));
        session.setOAuthId(user.getOAuthId());
        session.setMentisUser(user);
        session.setLoggedIn(true);
        try {
            // Both writes are best-effort: on failure the sign-in completes, but the next launch
            // finds no stored code to reuse.
            DatabaseHelper.getInstance(this).getMentisUserDao().createOrUpdate(user);
            UserDatabaseHelper userDatabase = new UserDatabaseHelper(this);
            // The existing row for this oauth_id is reused, so signing in again updates one row
            // instead of adding another.
            UserTable row = userDatabase.getUserDao().queryBuilder().where().eq("oauth_id", user.getOAuthId()).queryForFirst();
            if (row == null) {
                row = new UserTable();
                row.setOauthId(user.getOAuthId());
            }
            // Stored so that the next onCreate can sign in with it automatically.
            row.setAuthCode(code);
            row.setService(getString(R.string.default_server));
            row.setLoggedIn(true);
            userDatabase.getUserDao().createOrUpdate(row);
        } catch (Exception e) {
            Log.e(TAG, "Cannot store the signed-in user", e);
        }
        ((MobileApplication) getApplication()).loginTime = new Date().getTime();
        // Set before the download starts, so the result cannot arrive before uid can match it.
        uid = user.getMentisId();
        AssessmentManager.startDependentDownload(uid);
    }

    @Subscribe
    public void onDependentsDownloaded(ListResult result) {
        // A sign-in that has already handed over (finishing) leaves the result to the one in use.
        if ("downloadNewDependents".equals(result.name) && result.value != null && result.value.equals(uid) && !isFinishing()) {
            // No current dependent after the download means the user has none to follow, and
            // sign-in stops here with the button enabled.
            if (SessionManager.getInstance().getDependent() == null) {
                showError(R.string.login_no_dependents);
            } else {
                // The daily reminders are set for the signed-in user.
                sendBroadcast(new Intent(this, JakeNotificationReceiver.class).setAction("com.draledor.mobile_and.jake.schedule"));
                openMainOrOnboarding();
            }
        }
    }

    /**
     * The dependent has been through onboarding when the server holds its onboarding answers.
     * Otherwise the onboarding opens over the main screen, and the dependent's data (with the
     * behaviours to choose from) is fetched meanwhile, as the main screen would do.
     */
    private void openMainOrOnboarding() {
        // Not null here: onDependentsDownloaded only calls this after checking the session's
        // dependent.
        final String dependentUid = SessionManager.getInstance().getDependent().getUid();
        ApiHolder.getApiClient().add(new JsonArrayRequest(
                getString(R.string.default_server) + "/user/" + dependentUid + "/onboarding-answers",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray answers) {
                        // Any answer at all counts as onboarding done.
                        if (answers.length() > 0) {
                            openMain();
                        } else {
                            // Started here because the main screen is not shown first on this path
                            // and would otherwise start this update itself.
                            AssessmentManager.startLastReceivedUpdate(dependentUid);
                            // startActivities puts MainActivity under OnBoardingActivity, so
                            // leaving onboarding lands on the main screen.
                            startActivities(new Intent[]{new Intent(LoginActivity.this, MainActivity.class),
                                    new Intent(LoginActivity.this, OnBoardingActivity.class)});
                            // Finished so that back from either screen never returns to the
                            // sign-in form.
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // When the check fails, onboarding is skipped and the main screen opens,
                        // so the check never blocks the user.
                        openMain();
                    }
                }));
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finished so that back from the main screen leaves the app instead of showing the sign-in
        // form.
        finish();
    }

    private void showError(int message) {
        // Shared by every failure path; enabling the button again lets the user retry after signIn
        // disabled it.
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
        loginButton.setEnabled(true);
    }
}
