package com.draledor.mobile_and.fragments;

import android.support.v4.app.Fragment;

/**
 * A card on the dashboard. DashboardFragment keeps a list of them.
 */
public class DashboardItemFragment extends Fragment {
}
