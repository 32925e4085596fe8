package com.draledor.mobile_and.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draledor.jake.trial.aut2001.R;

/**
 * Base Activity for other activities that want to display static pages of fragments with a fixed toolbar. The subclass
 * must implement {@link #createFragment(int)}.
 */
public abstract class GenericFragmentPagingActivity extends AbstractBusActivity {

    @BindView(R.id.generic_fragment_paging_activity_toolbar)
    protected Toolbar toolbar;

    /**
     * Zero-based; 0 is the first page.
     */
    private int currentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_fragment_paging_activity);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Needs a navigation icon on the toolbar by now; getNavigationIcon returns null when there
        // is none.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.onboarding_toolbar_cancel), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        showPage(0);
    }

    /**
     * Goes back one page, or leaves the activity when on the first page.
     */
    @Override
    @OnClick(R.id.generic_fragment_paging_activity_toolbar)
    public void onBackPressed() {
        // Also reached by clicking the toolbar, through the view binding.
        if (currentPage != 0) {
            showPage(currentPage - 1);
        } else {
            super.onBackPressed();
        }
    }

    private void showPage(int page) {

        // Set only when createFragment gives a page, so the index stays with the fragment shown.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = createFragment(page);
        if (fragment != null) {
            currentPage = page;
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.onboarding_fragmentContainer, fragment)
                    .commitAllowingStateLoss();

        }
    }

    /**
     * Displays the next page in the flow
     */
    public void nextPage() {
        // No upper bound; the subclass's createFragment decides what a page past the end means.
        showPage(currentPage + 1);
    }

    /**
     * Goes back to the previous page
     */
    public void goBack() {
        onBackPressed();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns the desired page for the flow
     */
    public abstract Fragment createFragment(int page);

}
