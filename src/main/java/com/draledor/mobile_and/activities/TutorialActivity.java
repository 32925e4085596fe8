/*
 * Shows a full-screen image pager with two roles chosen by the TUTORIAL_TYPE extra: type 0 is a
 * seven-image tutorial, and types 1 to 3 each show a single overlay image. onCreate picks the
 * image set through ImagePagerAdapter, styles the dot indicator and decides which of the skip and
 * continue buttons shows first. PageAnimationListener then fades those buttons in and out as pages
 * change. Both buttons just finish the activity. The adapter and the listener are inner classes
 * that read and change the activity's bound views.
 */
package com.draledor.mobile_and.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.util.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialActivity extends Activity {

    @BindView(R.id.skip_button)
    protected Button skip;

    @BindView(R.id.continue_button)
    protected LinearLayout continueBtn; // replaces skip on the last page

    @BindView(R.id.circle_indicator)
    protected CirclePageIndicator pageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so that the inflated layout uses it.
        setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        setContentView(R.layout.activity_tutorial);
        ButterKnife.bind(this);

        //get the extra being passed to this activity...

        final int type = getIntent().getIntExtra("TUTORIAL_TYPE", 0);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps two pages on each side of the current one alive, so up to five image views exist
        // at once in the seven-page tutorial.
        viewPager.setOffscreenPageLimit(2);
        // type must be 0 to 3. For other values ImagePagerAdapter leaves its image array null, and
        // its constructor then fails on .length. The constructor also hides pageIndicator, so
        // ButterKnife.bind has to run before this line.
        viewPager.setAdapter(new ImagePagerAdapter(type));

        pageIndicator.setViewPager(viewPager);
        pageIndicator.setSnap(true);
        pageIndicator.setStrokeWidth(0);
        pageIndicator.setPageColor(getResources().getColor(R.color.opaque_white));
        // The radius is 5 dp converted to pixels, for example 10 px at a density of 2.0.
        pageIndicator.setRadius(5 * getResources().getDisplayMetrics().density);
        pageIndicator.setFillColor(getResources().getColor(R.color.white));

        PageAnimationListener pageAnimationListener = new PageAnimationListener();
        // The listener is set on the indicator, not the pager. setViewPager above makes the
        // indicator listen to the pager, and the indicator passes page changes on to this
        // listener.
        pageIndicator.setOnPageChangeListener(pageAnimationListener);

        //changes labels if in overlay mode
        if(type == 1 || type == 2 || type == 3) {
            // Each overlay has a single page, so the continue button gets the
            // tutorial_got_it_button label and loses its icon.
            TextView buttonLabel = (TextView)findViewById(R.id.continue_button_label);
            buttonLabel.setText(getString(R.string.tutorial_got_it_button));
            ImageView img = (ImageView)findViewById(R.id.continue_button_icon);
            img.setVisibility(View.GONE);
        }


        // Type 0 starts with skip shown and continue hidden, because the page listener reveals
        // continue only on page 6. Overlays never reach that page, so continue fades in here over
        // 400 ms.
        if(type == 0)
        {
            skip.setVisibility(View.VISIBLE);
            continueBtn.setVisibility(View.GONE);
        }else{
            //show the continue button by default (used by overlays)
            skip.setVisibility(View.GONE);

            // fade in
            Animation fadeInAnimation = new AlphaAnimation(0f, 1f);
            fadeInAnimation.setDuration(400);

            continueBtn.startAnimation(fadeInAnimation);
            continueBtn.setVisibility(View.VISIBLE);
        }


    }

    @OnClick(value={R.id.skip_button, R.id.continue_button})
    protected void skipPressListener()
    {
        // Both buttons only close this activity.
        finish();
    }

    /**
     * Chooses the image set from type and supplies one ImageView per page. The view itself is the
     * page key, and isViewFromObject matches it by identity.
     */
    protected class ImagePagerAdapter extends PagerAdapter {

        private int[] imageResources = null;

        public ImagePagerAdapter(int type) {
            switch(type) {
                case 0:
                    imageResources = new int[]{R.drawable.tutorial1, R.drawable.tutorial2, R.drawable.tutorial3, R.drawable.tutorial4, R.drawable.tutorial5, R.drawable.tutorial6, R.drawable.tutorial7};
                    break;

                case 1:
                    imageResources = new int[]{R.drawable.daily_tracker_overlay};
                    break;

                case 2:
                    imageResources = new int[]{R.drawable.mood_report_overlay};
                    break;

                case 3:
                    imageResources = new int[]{R.drawable.journey_overlay};
                    break;
            }

            //only show page indicator if there are multiple pages
            if(imageResources.length < 2) {
                // Overlay sets have one image, so their indicator is hidden.
                pageIndicator.setVisibility(View.GONE);
            }
        }

        @Override
        public int getCount() {
            return imageResources.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page views are built on the application context.
            Context context = TutorialActivity.this.getApplicationContext();
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            ImageLoader.getImageLoader(context).displayImage("drawable://" + imageResources[position], imageView);

            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem returned for this page.
            container.removeView((ImageView)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Shows or hides the tutorial's buttons by page index. Only pages 0, 1, 5 and 6 act; on pages
     * 2 to 4 both buttons keep their state. Indices 5 and 6 are the last two of the seven tutorial
     * images.
     */
    private class PageAnimationListener extends ViewPager.SimpleOnPageChangeListener
    {
        /**
         * Shared by both buttons: a 400 ms fade-in and a 200 ms fade-out.
         */
        private Animation fadeOutAnimation, fadeInAnimation;

        public PageAnimationListener()
        {
            super();
            fadeInAnimation = new AlphaAnimation(0f, 1f);
            fadeInAnimation.setDuration(400);

            fadeOutAnimation = new AlphaAnimation(1f, 0f);
            fadeOutAnimation.setDuration(200);
        }

        @Override
        public void onPageSelected(int position) {
            Log.d(this.getClass().getSimpleName(), "PAGE: " + position);
            switch(position)
            {
                case 0:
                    //show skip button when appropriate
                    skip.startAnimation(fadeInAnimation);
                    skip.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    // The fade runs only if the button was showing, so returning from page 2 to
                    // page 1 does not flash a button that is already hidden.
                    if (skip.getVisibility() == View.VISIBLE)
                    {
                        skip.startAnimation(fadeOutAnimation);
                    }
                    skip.setVisibility(View.GONE);
                    break;

                // Moving back from the last page to page 5 hides continue again.
                case 5:
                    //hide continue button next page
                    if(continueBtn.getVisibility() == View.VISIBLE)
                    {
                        continueBtn.startAnimation(fadeOutAnimation);
                    }
                    continueBtn.setVisibility(View.GONE);
                    break;

                case 6:
                    //show continue button on last page
                    continueBtn.startAnimation(fadeInAnimation);
                    continueBtn.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
