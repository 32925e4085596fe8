/*
 * Runs a daily questionnaire, one card per question, and posts the answers. onResume loads the
 * evening (launch type 0) or morning (type 1) questions into an ordered map. showTracker then
 * walks that map by a 1-based index as the user goes back and next, restoring earlier answers and
 * updating the progress bar and buttons. A question whose domain is "mood" swaps the card layout
 * for a star map layout that takes an x/y position instead. Done appends the last answer,
 * saveAnswers turns each stored answer into a post, and finishTracker either closes the host
 * activity or reloads for another round.
 */
package com.draledor.mobile_and.fragments.dailyTrackerFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.MobileApplication;
import com.draledor.mobile_and.dialogs.TipDialog;
import com.draledor.mobile_and.activities.DailyTrackerActivity;
import com.draledor.mobile_and.activities.MainActivity;
import com.draledor.mobile_and.results.LabeledValue;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.IconMapLoader;
import com.draledor.mobile_and.util.ImageLoader;
import com.draledor.mobile_and.util.ViewUtil;
import com.draledor.mobile_and.util.Toasts;
import com.draledor.mobile_and.layouts.StarMapImageView;
import com.draledor.mobile_and.layouts.dailyTrackerLayout.TrackerLayout;
import com.draledor.mobile_and.models.DailyTracker.DailyTracker;
import com.draledor.mobile_and.models.DailyTracker.DailyTrackerAnswer;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DailyTrackerFragment extends Fragment {

    @BindView(R.id.tracker_done_icon)
    protected ImageView doneButton;
    @BindView(R.id.tracker_back_icon)
    protected ImageView backButton;
    @BindView(R.id.tracker_next_icon)
    protected ImageView nextButton;
    @BindView(R.id.trackerLayout)
    protected TrackerLayout trackerLayout;
    @BindView(R.id.trackerProgressBar)
    protected ProgressBar progressBar;

    private SessionManager sessionManager;
    private Context context;
    private Bus eventBus;

    private Map<String, String> iconMap;
    /**
     * Question id to question, in load order; position in this map is what currentIndex and the
     * answer list index into.
     */
    private LinkedHashMap<String, DailyTracker> trackers;

    private Tracker analyticsTracker;
    /**
     * Category and label of the analytics event sent by saveAnswers.
     */
    private final String category = "Scale";
    private final String label = "Daily";
    /**
     * 0 loads the evening scale; 1 the morning scale. On save, any value other than 0 is reported
     * as morning.
     */
    private int launchType;
    private String userId;

    /**
     * currentIndex is the 1-based position of the card on screen (1 after the first card is
     * shown). progressStep is the progress added or removed per middle card.
     */
    private int currentIndex = 0, progressStep = 0;
    /**
     * Answers in question order: entry i belongs to question i + 1. Next replaces an entry on a
     * revisit and done appends.
     */
    private ArrayList<ScaleSelection> selections = new ArrayList<>();

    private ViewGroup container;
    private View rootView;
    protected View lowActivityView;
    protected View highActivityView;
    /**
     * Set when the mood layout is swapped in and nulled when it is swapped out. While it is set,
     * next and done read the star map position instead of the card's selection.
     */
    protected StarMapImageView starMapView;

    /**
     * The mode is kept in the arguments as "launchType" and read back in onCreateView.
     */
    public static DailyTrackerFragment newInstance(int mode) {
        DailyTrackerFragment fragment = new DailyTrackerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("launchType", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume(), so eventBus must already be set when this runs.
        eventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Registers for updateButtonVisibility. It must happen before loadTrackers, whose
        // showTracker call can lead to bus events. A questionnaire already under way keeps its
        // card and answers.
        eventBus = AssessmentManager.getEventBus();
        eventBus.register(this);
        if (trackers == null) {
            loadTrackers();
        }
        updateTrackerVisibility();
        // Only a MainActivity host is told the tracker is showing; other hosts skip this.
        FragmentActivity host = getActivity();
        if (host instanceof MainActivity) {
            ((MainActivity) host).onDailyTrackerShown();
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        rootView = inflater.inflate(R.layout.daily_tracker_layout, container, false);
        ButterKnife.bind(this, rootView);
        // Used for strings, toasts and resource lookups in later callbacks.
        context = getActivity();
        sessionManager = SessionManager.getInstance();
        userId = sessionManager.getDependent().getUid();
        analyticsTracker = ((MobileApplication) getActivity().getApplication()).tracker;
        Bundle bundle = getArguments();
        launchType = bundle.getInt("launchType");
        iconMap = IconMapLoader.loadMap(context, R.xml.mood_report_icon_map);
        // The progress bar is pushed below the action bar only for the evening scale.
        if (launchType == 0) {
            ViewUtil.setTopMarginWithActionBar(getActivity(), progressBar, -10);
        }
        // Progress runs on a 0 to 100 scale: 25 on the first card and 100 on the last.
        progressBar.setMax(100);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On first creation trackers is still null here, because onResume loads them later, so
        // this call does nothing. The first card is then shown by loadTrackers.
        showTracker(true, false);
    }

    /**
     * Fetches this user's questions for the launch type and fills trackers. It then sets
     * progressStep and shows the first card. With no questions it leaves the screen instead.
     */
    private void loadTrackers() {
        String scaleType;
        switch (launchType) {
            case 0:
                scaleType = "eveningScale";
                break;
            case 1:
                scaleType = "morningScale";
                break;
            default:
                scaleType = null;
                break;
        }
        List<DailyTracker> list = AssessmentManager.getDailyTrackers(userId, scaleType);
        // An empty or missing list shows a message and leaves: to the dashboard inside
        // MainActivity, otherwise by finishing the host activity.
        if (list == null || list.size() <= 0) {
            Toasts.showTitledForgotDataToast(getActivity().getApplicationContext(), null, context.getString(R.string.tracker_questionnaire_empty_message));
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showScreen(MainActivity.Screen.DASHBOARD.ordinal());
            } else {
                getActivity().finish();
            }
        } else {
            if (trackers == null) {
                trackers = new LinkedHashMap<>();
            } else {
                trackers.clear();
            }
            if (list != null) {
                for (DailyTracker scale : list) {
                    // A repeated id replaces the stored question but keeps its first position, so
                    // the map can end up shorter than the list.
                    trackers.put(scale.id, scale);
                }
                ViewUtil.showTutorialIfFirstUse(getActivity(), 1);
                // Worked example: with 4 questions the step is 75 / 3 = 25, giving 25, 50, 75,
                // 100. With 5 it is 75 / 4 = 18 by integer division, and the last card jumps to
                // 100. A single question skips the division by zero and hides the bar.
                if (trackers.size() != 1) {
                    progressStep = 75 / (trackers.size() - 1);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                showTracker(true, false);
            }
        }
    }

    @OnClick(R.id.tracker_back_icon)
    public void trackerBackClick() {
        showTracker(false, false);
    }

    @OnClick(R.id.tracker_next_icon)
    public void trackerNextClick() {
        ScaleSelection answer = trackerLayout.getSelectedScale();
        // Without a star map, a card must have a selection before moving on.
        if (answer == null && starMapView == null) {
            Toast.makeText(context, context.getString(R.string.tracker_select_value), Toast.LENGTH_SHORT).show();
        } else {
            // A star map answer is a new ScaleSelection whose mode stays at its default 0.
            // saveAnswers later reads that as a grid answer.
            if (starMapView != null) {
                answer = new ScaleSelection();
                answer.setXPercentage(starMapView.getXOffsetRatio());
                answer.setYPercentage(starMapView.getYOffsetRatio());
            }
            // Example: on the first card with no answers, 0 >= 1 is false, so the answer is added.
            // Back on card 1 with two answers, 2 >= 1 is true, so entry 0 is replaced.
            if (selections.size() >= currentIndex) { // Replaces the stored answer when a question is revisited
                selections.set(currentIndex - 1, answer);
            } else {
                selections.add(answer);
            }
            showTracker(false, true);
        }
    }

    @OnClick(R.id.tracker_done_icon)
    public void trackerDoneClick() {
        // Done appends rather than replaces, on the assumption that the list already holds one
        // answer per earlier card. saveAnswers pairs answers with questions by position.
        ScaleSelection answer = trackerLayout.getSelectedScale();
        if (answer == null && starMapView == null) {
            Toast.makeText(context, context.getString(R.string.tracker_select_value), Toast.LENGTH_SHORT).show();
        } else {
            if (starMapView != null) {
                ScaleSelection moodValue = new ScaleSelection();
                moodValue.setXPercentage(starMapView.getXOffsetRatio());
                moodValue.setYPercentage(starMapView.getYOffsetRatio());
                selections.add(moodValue);
            } else {
                selections.add(answer);
            }
            saveAnswers();
            finishTracker();
        }
    }

    /**
     * With init set, shows the first question and sets currentIndex to 1. Otherwise it moves one
     * card forward or back and shows that question. An already answered card is restored; a new
     * one is cleared. Afterwards it swaps in the mood layout or restores the card layout to match
     * the shown question.
     */
    private void showTracker(boolean init, boolean forward) {
        if (trackers != null && !trackers.isEmpty()) {
            boolean selected = false;
            DailyTracker currentScale = null;
            if (!init) {
                int step = forward ? 1 : -1;
                currentIndex += step;
                int j = 0;
                // LinkedHashMap has no index access, so the keys are walked until position
                // currentIndex - 1, the 0-based slot of the card.
                Iterator<String> it = trackers.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    if (j == currentIndex - 1) {
                        currentScale = trackers.get(key);
                        break;
                    }
                    j++;
                }
                // Ends are pinned and middle cards move by progressStep. With 4 questions, going
                // from card 2 (50) back to card 1 sets 25 directly. Going from card 2 to card 3
                // adds 25 to reach 75.
                if (j == 0) {
                    progressBar.setProgress(25);
                } else if (j == trackers.size() - 1) {
                    progressBar.setProgress(100);
                } else {
                    progressBar.setProgress(progressBar.getProgress() + step * progressStep);
                }
                trackerLayout.setCardMessage(currentScale.medium);
                trackerLayout.setCardTitle(currentScale.domain);
                trackerLayout.setAnchorLabels(currentScale.anchorMax, currentScale.anchorMin);
                // A stored answer is restored when one exists for this card, or whenever moving
                // back. Moving back assumes the card being returned to was answered before.
                if (selections.size() > currentIndex - 1 || !forward) {
                    // Puts the card back at its saved anchor and value, and colours the icon by
                    // the answer's mode. selected then lets updateNavigationButtons show next or
                    // done.
                    trackerLayout.showCard(selections.get(currentIndex - 1).getAnchor(), selections.get(currentIndex - 1).getEightPtValue());
                    updateCardIcon(currentScale, selections.get(currentIndex - 1));
                    selected = true;
                } else {
                    updateCardIcon(currentScale, null);
                    trackerLayout.reset();
                }
            } else {
                // Init path: first key in load order, with no stored answer, so the icon is
                // uncoloured.
                String key = trackers.keySet().iterator().next();
                trackerLayout.setCardMessage(trackers.get(key).medium);
                trackerLayout.setCardTitle(trackers.get(key).domain);
                updateCardIcon(trackers.get(key), null);
                trackerLayout.setAnchorLabels(trackers.get(key).anchorMax, trackers.get(key).anchorMin);
                currentIndex = 1;
                progressBar.setProgress(25);
            }
            updateNavigationButtons(selected);
            // currentScale is only set on the back/next path, so the mood swap and the swap back
            // only happen after navigating.
            if (currentScale != null && currentScale.domain.toLowerCase().equals("mood")) {
                // The mood question replaces the card layout with the star map layout
                View container;
                // While a mood card is shown the trackerLayout id is gone, so the mood layout left
                // by that swap is the one replaced.
                if (getActivity().findViewById(R.id.trackerLayout) != null) {
                    container = getActivity().findViewById(R.id.trackerLayout);
                } else {
                    container = getActivity().findViewById(R.id.moodReportParentLayout);
                }
                // The replacement goes into the same parent at the same child index, keeping the
                // layout order around it.
                ViewGroup parent = (ViewGroup) container.getParent();
                int position = parent.indexOfChild(container);
                parent.removeView(container);
                parent.addView(getActivity().getLayoutInflater().inflate(R.layout.daily_tracker_mood, parent, false), position);
                TextView moodText = getActivity().findViewById(R.id.instructions);
                moodText.setText(currentScale.medium);

                starMapView = getActivity().findViewById(R.id.starMapImage);
                // 50 dp converted to pixels for the current screen density sets the size of the
                // profile bitmap drawn on the star map.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
                starMapView.setDependentBitmap(ImageLoader.loadProfileBitmap(getContext(), sessionManager.getDependent(), size));
                final ImageView back = getActivity().findViewById(R.id.tracker_back_icon);
                final ImageView next = getActivity().findViewById(R.id.tracker_next_icon);
                final ImageView done = getActivity().findViewById(R.id.tracker_done_icon);
                // The icons found through the activity get plain listeners that call the same
                // handlers as the bound ones.
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackerBackClick();
                    }
                });
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackerNextClick();
                    }
                });
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackerDoneClick();
                    }
                });
                // Passes the touch on to the star map, then offers next (or done on the last
                // card), since any touch counts as an answer. Returning false leaves the event
                // unconsumed.
                starMapView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.onTouchEvent(event);
                        if (currentIndex != trackers.size()) {
                            next.setVisibility(View.VISIBLE);
                        } else {
                            done.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                });
                // The two tip areas only exist in the mood layout, so they are looked up and wired
                // after each swap.
                lowActivityView = getActivity().findViewById(R.id.lowActivityContainer);
                highActivityView = getActivity().findViewById(R.id.highActivityContainer);
                lowActivityView.setOnClickListener(tipClickListener);
                highActivityView.setOnClickListener(tipClickListener);
            } else if (starMapView != null) {
                // Any other card puts the card layout back in place of the star map layout.
                View mood = getActivity().findViewById(R.id.moodReportParentLayout);
                ViewGroup parent = (ViewGroup) mood.getParent();
                int position = parent.indexOfChild(mood);
                parent.removeView(mood);
                // Reinserts the same bound trackerLayout instance at the mood layout's position,
                // so the bound field stays valid.
                parent.addView(trackerLayout, position);
                // Clearing this makes next and done read trackerLayout's selection again.
                starMapView = null;
            }
        }
    }

    /**
     * Sets back, next and done from the card's position. show says whether the card has an answer.
     * Visibility is only changed when it differs from the wanted state.
     */
    private void updateNavigationButtons(boolean show) {
        // Back appears from card 2 up to the second to last card and is hidden on card 1. On the
        // last card it is left as it was.
        if (currentIndex > 1 && currentIndex != trackers.size() && backButton.getVisibility() != View.VISIBLE) {
            backButton.setVisibility(View.VISIBLE);
        } else if (currentIndex == 1 && backButton.getVisibility() == View.VISIBLE) {
            backButton.setVisibility(View.INVISIBLE);
        }
        // Before the last card, next follows show. On the last card next is always hidden.
        if (currentIndex != trackers.size() && nextButton.getVisibility() != View.VISIBLE && show) {
            nextButton.setVisibility(View.VISIBLE);
        } else if (currentIndex != trackers.size() && nextButton.getVisibility() == View.VISIBLE && !show) {
            nextButton.setVisibility(View.INVISIBLE);
        } else if (currentIndex == trackers.size() && nextButton.getVisibility() == View.VISIBLE) {
            nextButton.setVisibility(View.INVISIBLE);
        }
        // On the last card, done appears only once answered. Before the last card it is hidden.
        if (currentIndex == trackers.size() && doneButton.getVisibility() != View.VISIBLE && show) {
            doneButton.setVisibility(View.VISIBLE);
        } else if (currentIndex < trackers.size() && doneButton.getVisibility() == View.VISIBLE) {
            doneButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Otto subscriber, active between onResume and onPause. Only a LabeledValue with text
     * "dailyTrackerButtonUpdate" reacts, treating the current card as answered.
     */
    @Subscribe
    public void updateButtonVisibility(LabeledValue value) {
        if (value.text.equals("dailyTrackerButtonUpdate")) {
            updateNavigationButtons(true);
        }
    }

    /**
     * The card area shows only when at least one question is loaded.
     */
    private void updateTrackerVisibility() {
        if (trackers != null && trackers.size() > 0) {
            trackerLayout.setVisibility(View.VISIBLE);
        } else {
            trackerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts a fresh round after a save in MainActivity: empties questions and answers, reloads
     * them, and returns to card 1.
     */
    private void resetTracker() {
        if (trackers != null && trackers.size() > 0) {
            trackers.clear();
        }
        if (selections != null && selections.size() > 0) {
            selections.clear();
        }
        trackerLayout.reset();
        // loadTrackers already shows the first card when questions exist. If none come back it
        // leaves the screen, and the next call finds an empty map and does nothing.
        loadTrackers();
        showTracker(true, false);
        // Hides next and done until the first new card is answered.
        updateNavigationButtons(false);
    }

    /**
     * Picks the icon name by question id, then by domain (both lowercased), then the "default"
     * entry. With an answer, it also tints the icon by the answer's mode.
     */
    private void updateCardIcon(DailyTracker question, ScaleSelection selection) {
        String resourceId;
        if (iconMap.containsKey(question.id.toLowerCase())) {
            resourceId = iconMap.get(question.id.toLowerCase());
        } else if (iconMap.containsKey(question.domain.toLowerCase())) {
            resourceId = iconMap.get(question.domain.toLowerCase());
        } else {
            resourceId = iconMap.get("default");
        }
        if (selection == null) {
            // getIdentifier returns 0 when no drawable has that name.
            int resource = context.getResources().getIdentifier(resourceId, "drawable", context.getPackageName());
            trackerLayout.setCardIcon(resource);
        } else {
            int resource = context.getResources().getIdentifier(resourceId, "drawable", context.getPackageName());
            trackerLayout.setCardIconWithColor(resource, selection.getMode());
        }
    }

    /**
     * Builds one post per stored answer and sends them all through AssessmentManager, after an
     * analytics event. Answer i is paired with the i-th question in load order, so there must not
     * be more answers than questions.
     */
    private void saveAnswers() {
        ArrayList<DailyTracker> posts = new ArrayList<>();
        DailyTracker post;
        ArrayList<DailyTracker> values = new ArrayList<>(trackers.values());
        // One timestamp shared by every post of this submission.
        Date timestamp = new Date(System.currentTimeMillis());
        String scaleType;
        if (launchType == 0) {
            scaleType = "eveningScale";
        } else {
            scaleType = "morningScale";
        }
        // The event's action is the scale type, so evening and morning submissions are counted
        // apart.
        analyticsTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(scaleType)
                .setLabel(label)
                .build());
        // Example: with mode 0 and ratios 0.25 and 0.5, the post carries "0.25" and "0.5". With
        // mode 1 and value 6 it carries "6".
        for (int i = 0; i < selections.size(); i++) {
            ScaleSelection selection = selections.get(i);
            post = new DailyTracker();
            post.timestamp = timestamp;
            post.uid = userId;
            // Mode 0 is a grid (star map) answer, anything else an eight-point scale answer
            if (selection.getMode() == 0) {
                post.xPercentage = Double.toString(selection.getXPercentage());
                post.yPercentage = Double.toString(selection.getYPercentage());
                post.answers = new DailyTrackerAnswer(post.xPercentage, post.yPercentage);
            } else {
                post.eightPtScale = Integer.toString(selection.getEightPtValue());
                post.answers = new DailyTrackerAnswer(Integer.toString(selection.getEightPtValue()));
            }
            post.offline = 0;
            post.scaleType = scaleType;
            // Question id and text come from the question at the same position as the answer.
            post.questionId = values.get(i).id;
            post.questionText = values.get(i).medium;
            posts.add(post);
        }
        AssessmentManager.postDailyTrackers(userId, posts);
    }

    /**
     * Shows a success toast made of the dependent's first name and the evening or morning message.
     */
    private void finishTracker() {
        String name = sessionManager.getDependent().getFirstName();
        String message = name + (launchType == 0 ? context.getString(R.string.tracker_saved_tracker) : context.getString(R.string.tracker_saved_sleep));
        Toasts.showStyledSuccessToast(getContext(), message, R.drawable.post_toast_tracker_background, false);
        // A DailyTrackerActivity host closes. Any other host is cast to MainActivity, told of the
        // save, and the questionnaire restarts.
        if (getActivity() instanceof DailyTrackerActivity) {
            getActivity().finish();
        } else {
            ((MainActivity) getActivity()).onDailyTrackerSaved();
            resetTracker();
        }
    }

    /**
     * Shared by both tip areas of the mood layout. Views are compared by identity to pick the low
     * or high activity tip.
     */
    private View.OnClickListener tipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = null, message = null;
            // A view other than these two gets a dialog with null title and message.
            if (v == lowActivityView) {
                title = getString(R.string.mood_low_activity_tip_title);
                message = getString(R.string.mood_low_activity_tip_message);
            } else if (v == highActivityView) {
                title = getString(R.string.mood_high_activity_tip_title);
                message = getString(R.string.mood_high_activity_tip_message);
            }
            TipDialog dialog = new TipDialog(getActivity(), title, message);
            dialog.setCancelable(true);
            dialog.show();
        }
    };
}
