/*
 * Checks two syncs against the StubServer after a fresh start and sign-in: tracked behaviour
 * selections saved offline and posted later, and behaviour definitions downloaded by
 * DefinitionUpdateService. Tests read the results from the device database through
 * DatabaseHelper's ORMLite DAOs and from the server's stored assessments.
 */
package com.draledor.mobile_and;

import android.content.Intent;

import com.draledor.mobile_and.models.symptoms.SymptomDefinition;
import com.draledor.mobile_and.models.symptoms.TrackedSymptoms;
import com.draledor.mobile_and.services.DefinitionUpdateService;
import com.draledor.mobile_and.services.TrackedSymptomsSync;
import com.draledor.mobile_and.util.DatabaseHelper;
import com.draledor.stubserver.StubServer;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The stored behaviour definitions and the tracked behaviours kept on the device, and how they
 * meet the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BehavioursSyncTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.freshStart();
        AppDriver.signIn();
    }

    /**
     * All TrackedSymptoms rows stored for the account, matched on the uid column.
     */
    private static List<TrackedSymptoms> tracked(String uid) throws Exception {
        Dao<TrackedSymptoms, String> dao = DatabaseHelper.getInstance(AppDriver.app()).getDao(TrackedSymptoms.class);
        return dao.queryForEq("uid", uid);
    }

    @Test
    public void eachOfflineSelectionIsSyncedOnlyByItsOwnAnswer() throws Exception {
        TrackedSymptomsSync sync = new TrackedSymptomsSync(AppDriver.app());
        // Both selections are stored offline first; syncOfflineSymptoms then sends them.
        sync.saveOfflineSymptoms(new String[]{"sym-focus", "sym-energy", "sym-anxiety"}, "2001");
        // an account this user no longer looks after: the server refuses it
        sync.saveOfflineSymptoms(new String[]{"sym-focus"}, "2999");
        sync.syncOfflineSymptoms();

        // Waits until account 2001's row is no longer offline; the settle that follows gives the
        // refused 2999 request time to return as well.
        AppDriver.runUntil(() -> !tracked("2001").get(0).offline);
        AppDriver.settle(500);
        // The server keeps the ids in the order they were saved.
        assertEquals(Arrays.asList("sym-focus", "sym-energy", "sym-anxiety"),
                server.assessments("2001", "trackedSymptoms").get(0).get("dailyTrackerIds"));
        // The refused selection stays offline, so one account's answer does not mark another
        // account's row as synced.
        assertTrue(tracked("2999").get(0).offline);
    }

    @Test
    public void aNewerDefinitionFromTheServerReplacesTheStoredOne() throws Exception {
        // Download intent with action "SymptomDefinition" and the account in the uid extra; it is
        // started twice below.
        Intent download = new Intent(AppDriver.app(), DefinitionUpdateService.class)
                .setAction("SymptomDefinition").putExtra("uid", "2001");
        AppDriver.app().startService(download);
        Dao<SymptomDefinition, String> dao = DatabaseHelper.getInstance(AppDriver.app()).getSymptomDefinitionDao();
        // The stub server holds eight definitions for this account.
        AppDriver.runUntil(() -> dao.countOf() == 8);

        // Turns the stored sym-focus row into an older copy, version 0 with other wording, so the
        // server's version 1 counts as newer.
        UpdateBuilder<SymptomDefinition, String> older = dao.updateBuilder();
        older.updateColumnValue("version", 0).updateColumnValue("medium", "An older wording");
        older.where().eq("symptomId", "sym-focus");
        older.update();
        AppDriver.app().startService(download);
        // The newer row replaces the stored one, which is deleted just before.
        AppDriver.runUntil(() -> dao.queryForEq("symptomId", "sym-focus").stream().anyMatch(d -> d.version == 1));

        List<SymptomDefinition> focus = dao.queryForEq("symptomId", "sym-focus");
        // One row left, with the server's text and account, and still eight in all: the old row is
        // replaced rather than kept beside the new one, and other definitions such as
        // sym-repetitive stay.
        assertEquals(1, focus.size());
        assertEquals("How was focus today?", focus.get(0).medium);
        assertEquals("2001", focus.get(0).uid);
        assertEquals(8, dao.countOf());
        assertFalse(dao.queryForEq("symptomId", "sym-repetitive").isEmpty());
    }
}
