/*
 * Robolectric tests for the journey chart, run against a stub server that setUp resets before
 * signing in. Entries are posted over HTTP to the signed-in user's assessments endpoint, and the
 * journey screen is opened from the drawer. Each chart change is awaited by polling until the
 * legend list is visible. Assertions then read the chart's line data sets by label, the per-day
 * event bubbles, the count dialog and the behaviour drill-down list.
 */
package com.draledor.mobile_and;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.MainActivity;
import com.draledor.mobile_and.activities.TutorialActivity;
import com.draledor.mobile_and.adapters.BehaviorDateListAdapter;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.ApiHolder;
import com.draledor.mobile_and.util.DateUtils;
import com.draledor.stubserver.StubServer;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JourneyChartTest {

    /**
     * Reset by setUp for each test; its base URL is where post sends entries.
     */
    private StubServer server;
    private MainActivity main;
    /**
     * Read from the session after sign-in; post builds the assessments URL path from it.
     */
    private String uid;

    @Before
    public void setUp() {
        // The server must be started fresh before signIn, and the uid can only be read once the
        // sign-in has set the session's dependent.
        server = AppDriver.freshStart();
        main = AppDriver.signIn();
        uid = SessionManager.getInstance().getDependent().getUid();
    }

    /** Posts today's journal, two events and a sleep-quality answer of 5 to the server, in the
     *  signed-in session, as the journal, event and daily-tracker screens send them. */
    private void postTodaysEntries() throws IOException {
        // The timestamp is wrapped in quotes so it lands as a JSON string, and all four entries
        // share it so they fall on the same day.
        String now = "\"" + DateUtils.formatIsoDateTimeZone(new Date()) + "\"";
        post("[{\"type\":\"journal\",\"timestamp\":" + now + ",\"content\":\"A calm day\",\"location\":{\"title\":\"Home\"}},"
                + "{\"type\":\"event\",\"eventTypeID\":\"TANTRUM\",\"title\":\"Tantrum\",\"timestamp\":" + now + "},"
                + "{\"type\":\"event\",\"eventTypeID\":\"MEAL\",\"title\":\"Meal\",\"timestamp\":" + now + "},"
                + "{\"type\":\"symptom\",\"scaleType\":\"morningScale\",\"shortForm\":true,\"questionId\":\"ms-sleep-quality\","
                + "\"timestamp\":" + now + ",\"answers\":{\"8PointScale\":\"5\"}}]");
    }

    private void post(String json) throws IOException {
        Response response = ApiHolder.getHttpClient().newCall(new Request.Builder()
                .url(server.baseUrl() + "/user/" + uid + "/assessments")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute();
        // The body is closed before the assertion, so the connection is released even when the
        // request fails.
        response.body().close();
        assertTrue(response.isSuccessful());
    }

    private void openJourney() {
        ListView drawer = (ListView) main.findViewById(R.id.main_drawer_list);
        // The row position is taken from the Screen enum's ordinal, so the drawer's row order must
        // follow that enum's order.
        drawer.performItemClick(null, MainActivity.Screen.JOURNEY.ordinal(), 0);
        awaitChart();
    }

    private void awaitChart() {
        // The legend list becoming visible is the signal used here that the chart has finished
        // loading; the tests wait on it again after every week change.
        AppDriver.runUntil(() -> main.findViewById(R.id.legend_list) != null
                && main.findViewById(R.id.legend_list).getVisibility() == View.VISIBLE);
    }

    private LineDataSet line(String id) {
        for (LineDataSet set : ((CombinedChart) main.findViewById(R.id.combinedChart)).getLineData().getDataSets()) {
            // Data sets are matched by label, and these tests use question ids as labels; a
            // missing label fails with that id rather than a null.
            if (set.getLabel().equals(id)) return set;
        }
        throw new AssertionError("no line " + id);
    }

    private View todaysBubbleLayout() {
        // Child 6 is treated as today: the last of seven day slots, matching x index 6 asserted
        // for today's sleep value.
        return ((ViewGroup) main.findViewById(R.id.chart_events_bubbles)).getChildAt(6);
    }

    private TextView todaysBubble() {
        return (TextView) todaysBubbleLayout().findViewById(R.id.bubble_event_count_textview);
    }

    @Test
    public void theJourneyShowsTheWeeksEntriesMovesByWeeksAndOpensABehavioursDays() throws IOException {
        postTodaysEntries();
        openJourney();

        // The first journey opening starts the tutorial overlay with type 3.
        Intent overlay = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), overlay.getComponent().getClassName());
        assertEquals(3, overlay.getIntExtra("TUTORIAL_TYPE", -1));
        assertEquals(1, line("ms-sleep-quality").getYVals().size());
        assertEquals(5f, line("ms-sleep-quality").getYVals().get(0).getVal(), 0);
        assertEquals(6, line("ms-sleep-quality").getYVals().get(0).getXIndex());
        // The bubble shows 2, the two posted events, not the journal entry.
        assertEquals("2", todaysBubble().getText().toString());

        todaysBubbleLayout().performClick();
        ListView counts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_event_count_list);
        assertEquals(5, counts.getAdapter().getCount()); // header, Tantrum, Meal, journal header, journal
        ShadowDialog.getLatestDialog().dismiss();

        // Going back a week leaves today's value off the line and hides the bubble; going forward
        // again restores both.
        main.findViewById(R.id.journey_date_back_arrow).performClick();
        awaitChart();
        assertTrue(line("ms-sleep-quality").getYVals().isEmpty());
        assertEquals(View.INVISIBLE, todaysBubble().getVisibility());

        main.findViewById(R.id.journey_date_forward_arrow).performClick();
        awaitChart();
        assertEquals(5f, line("ms-sleep-quality").getYVals().get(0).getVal(), 0);
        assertEquals("2", todaysBubble().getText().toString());

        ListView legend = (ListView) main.findViewById(R.id.legend_list);
        // Legend row 0 opens the drill-down, whose seven groups are the week's days; group 6 is
        // today, showing the value 5 posted for sleep quality.
        legend.performItemClick(null, 0, 0);
        ExpandableListView days = (ExpandableListView) main.findViewById(R.id.drilldownList);
        assertEquals(View.VISIBLE, days.getVisibility());
        BehaviorDateListAdapter adapter = (BehaviorDateListAdapter) days.getExpandableListAdapter();
        assertEquals(7, adapter.getGroupCount());
        assertEquals(3, adapter.getChildrenCount(6));
        // The group row is rendered directly from the adapter, with no view to reuse, so its text
        // can be read.
        View today = adapter.getGroupView(6, false, null, days);
        assertEquals("5", ((TextView) today.findViewById(R.id.behavior_value_text_view)).getText().toString());
    }

    @Test
    public void aBehaviourWithoutAColourIsDrawnWhiteAndItsDaysStillClose() {
        // With no colour on the server, the mood line is drawn white, and it stays white after its
        // drill-down is opened and closed by the header.
        server.setLegendColor("es-mood", null);
        openJourney();
        assertEquals(Color.WHITE, line("es-mood").getColor());

        ((ListView) main.findViewById(R.id.legend_list)).performItemClick(null, 2, 0);
        main.findViewById(R.id.behavior_header_relative_layout).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.legend_list).getVisibility());
        assertEquals(Color.WHITE, line("es-mood").getColor());
    }
}
