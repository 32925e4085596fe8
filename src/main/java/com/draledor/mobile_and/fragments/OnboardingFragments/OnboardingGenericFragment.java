/*
 * Shows one onboarding screen whose layout resource ID arrives in the arguments bundle under
 * LAYOUT_ID_KEY, and hides the action bar while it is shown. Optional next and cancel buttons in
 * that layout forward to the hosting GenericFragmentPagingActivity, and ButterKnife.bind wires the
 * clicks. Because of @Optional, a layout may omit either button.
 */
package com.draledor.mobile_and.fragments.OnboardingFragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.GenericFragmentPagingActivity;
import com.draledor.mobile_and.fragments.EventBusFragment;

public class OnboardingGenericFragment extends EventBusFragment {

    /**
     * Callers must put a layout resource ID under this key. getArguments must not be null, and a
     * missing key reads as 0, which inflate cannot resolve.
     */
    public static String LAYOUT_ID_KEY = "LAYOUT_ID";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int fragmentLayout = args.getInt(LAYOUT_ID_KEY);
        View view = inflater.inflate(fragmentLayout, container, false);
        ButterKnife.bind(this, view);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        android.support.v7.app.ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            // The bar stays hidden until another page shows it again, as both question pages do.
            supportActionBar.hide();
        }
        return view;
    }

    @Optional
    @OnClick(R.id.generic_fragment_next_button)
    public void nextButtonPress() {
        // The host must be a GenericFragmentPagingActivity, or this cast throws
        // ClassCastException.
        GenericFragmentPagingActivity pagingActivity = (GenericFragmentPagingActivity) getActivity();
        pagingActivity.nextPage();
    }

    @Optional
    @OnClick(R.id.generic_fragment_cancel_button)
    public void cancelButtonPress() {
        GenericFragmentPagingActivity pagingActivity = (GenericFragmentPagingActivity) getActivity();
        pagingActivity.goBack();
    }
}
