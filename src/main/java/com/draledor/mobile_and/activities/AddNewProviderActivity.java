/*
 * Collects a new treatment provider's name, prefix, type, organization, phone and email, checks
 * them, and hands the result back to the caller. onCreate fills both spinners, whose listeners
 * keep selectedPrefix and personType up to date. onResume attaches required-field watchers and
 * reads the current dependent's uid, and onPause removes the watchers again. Done runs
 * validateInput and then submitProvider, which builds the Provider, stores it in the local
 * database flagged as offline, and returns it in a one-element list under "provider_arr" with
 * RESULT_OK. Analytics events are sent on launch, cancel and submit.
 */
package com.draledor.mobile_and.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.j256.ormlite.dao.Dao;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.MobileApplication;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.ClientIdGenerator;
import com.draledor.mobile_and.util.DatabaseHelper;
import com.draledor.mobile_and.util.IconMapLoader;
import com.draledor.mobile_and.util.RequiredFieldWatcher;
import com.draledor.mobile_and.models.treatments.Phone;
import com.draledor.mobile_and.models.treatments.Provider;
import com.draledor.mobile_and.models.treatments.ProviderContact;
import com.draledor.mobile_and.models.treatments.ProviderName;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

import org.parceler.Parcels;

public class AddNewProviderActivity extends AppCompatActivity {

    /**
     * Built up over the activity's life: the type spinner sets personType on it, and
     * submitProvider fills in everything else.
     */
    private Provider provider;
    private String userId;
    /**
     * The prefix spinner's placeholder text; a selection equal to it is stored as a blank title.
     */
    private String prefixHint;
    private String selectedPrefix;
    /**
     * validateInput compares personType with this text before allowing a submit.
     */
    private String providerTypeHint;

    /**
     * Holds the map value for the chosen type label, not the label itself.
     */
    private String personType;
    /**
     * Maps type label to stored type value, loaded from R.xml.provider_type_map; its keys become
     * the spinner entries.
     */
    private Map<String, String> providerTypeMap;
    /**
     * Kept in fields so onPause can remove the exact instances that onResume added.
     */
    private RequiredFieldWatcher firstNameWatcher, lastNameWatcher;

    @BindView(R.id.treatment_provider_firstname)
    protected EditText firstNameET;
    @BindView(R.id.treatment_provider_lastname)
    protected EditText lastNameET;
    @BindView(R.id.treatment_provider_organization)
    protected EditText orgNameET;
    @BindView(R.id.treatment_provider_phone)
    protected EditText phoneET;
    @BindView(R.id.treatment_provider_email)
    protected EditText emailET;

    @BindView(R.id.treatment_prefix_spinner)
    protected Spinner prefixSpinner;

    /**
     * Matches the whole text against Android's built-in email pattern, so extra characters around
     * an address make it fail.
     */
    public static boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        providerTypeHint = getString(R.string.provider_type_spinner_hint);

        prefixHint = getString(R.string.prefix_spinner_hint);

        provider = new Provider();
        setContentView(R.layout.treatment_new_provider_layout);
        ButterKnife.bind(this);
        //Add default prefixes to the spinner and automatically set it to the usual default in our dropdown
        final String[] prefixes = getResources().getStringArray(R.array.prefix_array);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(), R.layout.treatment_spinner_list_item, prefixes);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        prefixSpinner.setAdapter(adapter);
        // Starts on the last entry of prefix_array.
        prefixSpinner.setSelection(prefixSpinner.getCount() - 1);
        prefixSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The "None" entry maps to an empty prefix rather than to the word itself.
                if (prefixes[position].equals("None")) {
                    selectedPrefix = "";
                } else {
                    selectedPrefix = prefixes[position];
                }
                // Child 0 is the view showing the current choice, and it turns black once
                // something other than the placeholder is chosen. The null check skips the recolor
                // when the spinner has no child view yet.
                if (!prefixSpinner.getSelectedItem().equals(prefixHint) && parent.getChildAt(0) != null) {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Loading the types also fills providerTypeMap, which the listener below reads. This call
        // must therefore come before that listener can fire.
        final String[] providerTypes = loadProviderTypes();
        final Spinner providerTypeSpinner = (Spinner) findViewById(R.id.provider_type_spinner);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.treatment_spinner_list_item, providerTypes);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        providerTypeSpinner.setAdapter(typeAdapter);
        // Starts on the last label in the map's key order.
        providerTypeSpinner.setSelection(typeAdapter.getCount() - 1);
        providerTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the label into its value through providerTypeMap. The value is kept in the
                // field for validation and copied onto provider straight away.
                personType = providerTypeMap.get(providerTypes[position]);
                provider.personType = personType;
                if (!providerTypeSpinner.getSelectedItem().equals(providerTypeHint) && parent.getChildAt(0) != null) {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Setup Google analytics
        MobileApplication application = (MobileApplication) getApplication();
        Tracker tracker = application.tracker;

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Treatment")
                .setAction("Launched new Provider Activity")
                .setLabel("")
                .build());

    }

    /**
     * Nothing is saved or returned unless every check in validateInput passes. A failure leaves
     * the activity open with the error shown.
     */
    @OnClick(R.id.treatment_new_provider_done_button)
    public void onDonePress() {
        if (validateInput()) {
            submitProvider();
        }
    }

    /**
     * Finishes without calling setResult, so the caller receives Android's default
     * RESULT_CANCELED.
     */
    @OnClick(R.id.treatment_new_provider_back_button)
    public void onBackPress() {

        MobileApplication application = (MobileApplication) getApplication()  ;

        Tracker tracker = application.tracker;

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Treatment")
                .setAction("Cancelled New Provider Creation")
                .setLabel("")
                .build());

        this.finish();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Taken off again in onPause, so resumes do not pile them up.
        firstNameWatcher = new RequiredFieldWatcher(firstNameET, "First Name must not be empty!");
        lastNameWatcher = new RequiredFieldWatcher(lastNameET, "Last Name must not be empty!");
        firstNameET.addTextChangedListener(firstNameWatcher);
        lastNameET.addTextChangedListener(lastNameWatcher);

        // Read on each resume, so the provider is saved under whichever dependent is current in
        // the session at that point.
        userId = SessionManager.getInstance().getDependent().getUid();
        // Obtain the shared Tracker instance
        Tracker tracker = ((MobileApplication) getApplication()).tracker;

        tracker.setScreenName("Treatment");

        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        firstNameET.removeTextChangedListener(firstNameWatcher);
        lastNameET.removeTextChangedListener(lastNameWatcher);
    }

    /**
     * Fills providerTypeMap as a side effect and returns its keys, in the map's iteration order,
     * as the spinner labels.
     */
    private String[] loadProviderTypes() {
        providerTypeMap = IconMapLoader.loadMap(getApplicationContext(), R.xml.provider_type_map);
        return providerTypeMap.keySet().toArray(new String[providerTypeMap.size()]);
    }

    /**
     * Runs its checks in order and stops at the first failure, which gets an error message and
     * focus: first name, last name, provider type, then phone and email. Phone and email are
     * optional and are checked only when not empty.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(firstNameET.getText().toString())) {
            firstNameET.setError("First name cannot be left blank");
            firstNameET.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(lastNameET.getText().toString())) {
            lastNameET.setError("Last name cannot be left blank");
            lastNameET.requestFocus();
            return false;
        }
        if (personType.equals(providerTypeHint)) {
            Toast.makeText(getBaseContext(), "Please select a Provider Type", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!phoneET.getText().toString().isEmpty()) {
            // Accepts ten digits, with optional parentheses around the first three and an optional
            // space or dash after each group. For example "(555) 123-4567", "555-123-4567" and
            // "5551234567" all pass, while "555-1234" fails.
            String phoneRegex = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$";
            if (!phoneET.getText().toString().matches(phoneRegex)) {
                phoneET.setError("Enter a valid phone number");
                phoneET.requestFocus();
                return false;
            }
        }
        if (!emailET.getText().toString().isEmpty()) {
            if (!isValidEmail(emailET.getText().toString())) {
                emailET.setError("Enter a valid email address");
                emailET.requestFocus();
                return false;
            }
        }


        return true;
    }

    /**
     * Fills provider from the form, assigns a client-side id, saves it locally, then returns it to
     * the caller and finishes.
     */
    private void submitProvider() {
        Log.d("AddNewProviderActivity", "Preparing to send new Provider to the backend");
        ArrayList<Provider> providerArrayList = new ArrayList<>();

        provider.type = "emergencyOrProviderContact";
        provider.uid = userId;
        provider.name = new ProviderName();
        // A blank title leaves no leading space in full. Title "Dr" gives "Dr A B", while no
        // title gives "A B".
        if (selectedPrefix.equals(prefixHint)) {
            provider.name.title = "";
        } else {
            provider.name.title = selectedPrefix;
        }
        provider.name.first = firstNameET.getText().toString();
        provider.name.last = lastNameET.getText().toString();
        provider.name.full = (provider.name.title + " " + provider.name.first + " " + provider.name.last).trim();

        // A contact object is created only when phone or email was entered, which is what allows
        // the two blocks below to assign into provider.contact.
        if (!phoneET.getText().toString().isEmpty() || !emailET.getText().toString().isEmpty()) {
            provider.contact = new ProviderContact();
        }
        if (!phoneET.getText().toString().isEmpty()) {
            provider.contact.phone = new Phone();
            // The number is stored both on provider and inside its contact; email below is handled
            // the same way.
            provider.phone = phoneET.getText().toString();
            provider.contact.phone.number = provider.phone;
        }
        if (!orgNameET.getText().toString().isEmpty()) {
            provider.organization = orgNameET.getText().toString();
        }
        if (!emailET.getText().toString().isEmpty()) {
            provider.email = emailET.getText().toString();
            provider.contact.email = provider.email;
        }
        //Generate a client side id for the provider
        provider.clientThingId = ClientIdGenerator.generate(this, provider);
        saveProviderLocally(provider);


        // Even a single provider is sent as a list under "provider_arr", wrapped with Parceler.
        providerArrayList.add(provider);
        Intent i = getIntent();
        i.putExtra("provider_arr", Parcels.wrap(providerArrayList));
        setResult(RESULT_OK, i);

        // Obtain the shared Tracker instance
        Tracker tracker = ((MobileApplication) getApplication()).tracker;

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Treatment")
                .setAction("Posted new provider")
                .setLabel("")
                .build());

        finish();
    }

    /**
     * Flags the provider as offline and inserts it through the ORMLite DAO. A SQLException is only
     * logged, so submitProvider still returns RESULT_OK when the insert fails.
     */
    private void saveProviderLocally(Provider provider) {
        try {
            Dao<Provider, Integer> dao = DatabaseHelper.getInstance(this).getProviderDao();
            provider.offline = 1;
            dao.create(provider);
        } catch (SQLException e) {
            Log.e("AddNewProviderActivity", e.getMessage(), e);
        }
    }

}
