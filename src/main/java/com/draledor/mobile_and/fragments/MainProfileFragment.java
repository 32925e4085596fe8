/*
 * Shows the session's current dependent: their name, formatted birth date and profile picture,
 * plus the logged-in user's name. When the network is up, tapping the picture starts picking or
 * taking a photo. onActivityResult then sends the picked image to a square crop and passes the
 * cropped file to uploadPicture. A successful upload evicts the cached picture and posts a
 * DependentChanged event on the shared bus; onDependentChangedEvent answers that event name by
 * swapping in the event's dependent and redrawing. The view is also redrawn when it is created, on
 * resume and whenever the fragment is shown again.
 */
package com.draledor.mobile_and.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.MobileApplication;
import com.draledor.mobile_and.models.Dependent;
import com.draledor.mobile_and.results.DependentResult;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.MentisUserService;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.services.TrackedSymptomsSync;
import com.draledor.mobile_and.util.CameraIntentHelper;
import com.draledor.mobile_and.util.ImageLoader;
import com.draledor.mobile_and.util.ViewUtil;
import com.squareup.otto.Subscribe;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainProfileFragment extends EventBusFragment {

    private static final String TAG = "MainProfileFragment";
    /**
     * Wall-clock milliseconds when the latest upload started; trackPostedProfile subtracts it from
     * the time the upload succeeded.
     */
    public long photoStartTime;
    /**
     * Shown while an upload runs and dismissed by either upload callback.
     */
    private ProgressDialog progressDialog;

    @BindView(R.id.fragment_profile_relative_layout)
    protected ImageView profileImageView;
    @BindView(R.id.profile_name_text_view)
    protected TextView profileNameTextView;
    @BindView(R.id.profile_birthday_text_view)
    protected TextView profileDateTextView;
    @BindView(R.id.profile_currently_logged_in_user)
    protected TextView currentlyLoggedInUserTextView;

    @BindView(R.id.profile_dependent_card)
    protected CoordinatorLayout dependentCard;

    private CameraIntentHelper imagePicker;
    /**
     * Loaded from the session in onCreate and replaced by onDependentChangedEvent; refreshProfile
     * and uploadPicture read it.
     */
    private Dependent dependent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics
        Tracker mTracker = ((MobileApplication) this.getActivity().getApplication()).tracker;
        mTracker.setScreenName(this.getActivity().getString(R.string.profile_screen_name));
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        // refreshProfile reads this dependent, so it has to be set before onCreateView calls
        // refreshProfile.
        dependent = session.getDependent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        ButterKnife.bind(this, view);

        // The scroll container is pushed below the action bar with no extra margin.
        ScrollView container_layout = (ScrollView) view.findViewById(R.id.profile_container_layout);
        ViewUtil.setTopMarginWithActionBar(getActivity(), container_layout, 0);
        refreshProfile();
        return view;
    }


    @OnClick(R.id.fragment_profile_relative_layout)
    void takePhoto(View v) {
        // When offline, the picker is never started and only a toast is shown.
        if (AssessmentManager.isNetworkAvailable(this.getContext())) {
            imagePicker = new CameraIntentHelper(this.getActivity());
            // The picker's result is handled in onActivityResult under
            // CameraIntentHelper.REQUEST_IMAGE.
            imagePicker.startFromFragment(this);
        } else {
            Toast.makeText(this.getActivity(), R.string.offline_image_not_supported, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Refreshes the current profile view for the currently logged in user info
     */
    private void refreshProfile() {
        TrackedSymptomsSync trackedSymptomsSync = new TrackedSymptomsSync(this.getActivity());
        // user comes from the session, and onResume reads it again before redrawing.
        currentlyLoggedInUserTextView.setText(user.getName());
        ImageLoader.loadProfilePicture(this.getActivity(), dependent, profileImageView);
        profileNameTextView.setText(dependent.getName());
        // With no birth date stored, the date view keeps whatever text it already had.
        if(dependent.getBirthDate() != null){
            String dateString = dependent.getBirthDate();
            // Only the part before any 'T' is parsed. For example, "2010-03-05T00:00:00" becomes
            // "2010-03-05" and is shown as "March 5, 2010" in an English locale.
            dateString =  dateString.split("T")[0];
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            SimpleDateFormat readableFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault());
            // If parsing fails, the error is logged and this Date(0) default is what gets
            // formatted.
            Date date = new Date(0);
            try {
                date = sourceFormat.parse(dateString);
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage());
            }
            profileDateTextView.setText(readableFormat.format(date));
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Session and user are read again on every resume, so the logged-in user name is current
        // before the redraw.
        this.session = SessionManager.getInstance();
        this.user = session.getMentisUser();
        refreshProfile();
    }

    /**
     * Uploads a profile picture for the current dependent
     *
     * @param outputUri location of the cropped picture
     */
    public void uploadPicture(Uri outputUri) {

        MentisUserService userService = MentisUserService.getInstance(this.getActivity());

        progressDialog = ProgressDialog.show(this.getActivity(),
                getString(R.string.please_wait),
                getString(R.string.saving_info), true);

        // The dismiss is guarded, so a failure to dismiss the dialog does not stop the error
        // toast.
        Response.ErrorListener picUploadFailure = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
                Toast.makeText(getActivity().getApplicationContext(), R.string.error_uploading_picture, Toast.LENGTH_SHORT)
                        .show();
            }
        };

        Response.Listener picUploadSuccess = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("picture", s);
                progressDialog.dismiss();
                trackPostedProfile();
                // The cached picture for the session's dependent is evicted so the next load
                // fetches the new upload. The change event then lets listeners redraw with that
                // dependent.
                ImageLoader.evictCachedPicture(getContext(), SessionManager.getInstance()
                        .getDependent());
                // Rebroadcast the changed dependent
                AssessmentManager.getEventBus().post(new DependentResult("DependentChanged", SessionManager.getInstance()
                        .getDependent()));
            }
        };


        File file = new File(outputUri.getPath());

        // The start time is stamped just before the request, so trackPostedProfile measures the
        // upload alone.
        photoStartTime = new Date().getTime();
        userService.uploadProfilePicture(dependent.getUid(), picUploadFailure, picUploadSuccess, file);

        // Analytics - Track the edit of the profile photo
        ((MobileApplication) this.getActivity().getApplication()).tracker
                .send(new HitBuilders.EventBuilder()
                        .setCategory("Profile")
                        .setAction("Edited fragment_profile photo")
                        .setLabel("")
                        .build());
    }

    public void trackPostedProfile(){
        // Analytics - Track how long the profile photo upload takes
        long newPhotoTimestamp = new Date().getTime();
        // For example, a start at 1,000 ms and a success at 4,500 ms reports a timing value of
        // 3,500 ms.
        long diff = newPhotoTimestamp - photoStartTime;
        ((MobileApplication) this.getActivity().getApplication()).tracker
                .send(new HitBuilders.TimingBuilder()
                        .setCategory("Profile")
                        .setValue(diff)
                        .setVariable("Posted fragment_profile")
                        .setLabel("")
                        .build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Two results arrive here in turn: first the picked image under REQUEST_IMAGE, then its
        // crop under UCrop.REQUEST_CROP.
        switch (requestCode) {
            case UCrop.REQUEST_CROP:
                // Cropped picture is ready for upload
                if (resultCode != Activity.RESULT_OK) return;

                // UCrop.getOutput reads the cropped file's Uri from the result intent.
                final Uri resultUri = UCrop.getOutput(data);
                uploadPicture(resultUri);
                break;
            case CameraIntentHelper.REQUEST_IMAGE:
                // Picture was taken or picked, crop it next
                if (resultCode != Activity.RESULT_OK) return;

                // A fresh helper parses the result here, not the imagePicker field.
                CameraIntentHelper cameraHelper = new CameraIntentHelper(this.getActivity());

                // Parse result
                Uri cameraUri = cameraHelper.handleResult(requestCode, resultCode, data);

                // A null Uri means there is no usable image, and nothing more happens.
                if (cameraUri != null) {
                    // The crop writes to the same Uri it reads, forces a 1:1 aspect ratio and caps
                    // the output at 1024 by 1024. It reports back to this fragment under
                    // REQUEST_CROP.
                    UCrop.of(cameraUri, cameraUri).withAspectRatio(1.0F, 1.0F).withMaxResultSize(1024, 1024).start(getContext(), this);
                    break;
                }

                break;
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible triggers a redraw; hiding does nothing.
        if (!hidden) {
            refreshProfile();
        }
    }

    @Subscribe
    public void onDependentChangedEvent(DependentResult result) {
        // DependentResults with any other name are ignored.
        if (result.name.equals("DependentChanged")) {
            dependent = result.dependent;
            refreshProfile();
        }
    }

}
