/*
 * Checks the order in which the three agreements are asked and what counts as agreed. Each test
 * first stores the versions received from the server, then answers the agreements and reads the
 * state back. Once the required versions are set, `getActiveContent` returns the first agreement
 * still unanswered: EULA, then privacy policy, then privacy-policy usage. It returns null when
 * none is left. Answers are kept both in memory and in the preference store, so each test starts
 * with both cleared.
 */
package com.draratro.songpal.app.controller.eulapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.app.storage.AppSettingsPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The EULA and privacy-policy state the start rests on: the versions received from the
 * agreement server against the versions the user accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class EulaPpInfoTest {

    @Before
    public void setUp() {
        // A new application per test: drop the cached preference file and the cached versions.
        AppSettingsPreference.reset();
        // Both stores are reached through static calls. Without clearing them, a previous test's
        // answers would leave agreements looking already answered.
        EulaPpInfo.resetAgreements();
    }

    /**
     * Stores the three required versions as if they had just come from the server. In the decline
     * test, an agreement set to -1 leaves nothing pending once the EULA is answered.
     */
    private static void receive(int eula, int pp, int ppUsage) {
        EulaPpInfo.getEula().saveRequiredVersion(eula);
        EulaPpInfo.getPp().saveRequiredVersion(pp);
        EulaPpInfo.getPpUsage().saveRequiredVersion(ppUsage);
    }

    @Test
    public void agreementsAreAskedInOrderUntilAllAreAccepted() {
        // Nothing is answered yet, so the EULA (required version 3) is asked first.
        receive(3, 2, 1);

        assertTrue(EulaPpInfo.hasPendingAgreement());
        assertSame(EulaPpInfo.getEula(), EulaPpInfo.getActiveContent());

        // Answering one agreement moves the active content on to the next in the fixed order.
        EulaPpInfo.getEula().updateAccepted(true);
        assertSame(EulaPpInfo.getPp(), EulaPpInfo.getActiveContent());

        EulaPpInfo.getPp().updateAccepted(true);
        assertSame(EulaPpInfo.getPpUsage(), EulaPpInfo.getActiveContent());

        EulaPpInfo.getPpUsage().updateAccepted(true);
        assertNull(EulaPpInfo.getActiveContent());
        assertFalse(EulaPpInfo.hasPendingAgreement());
        assertTrue(EulaPpInfo.getEula().isAccepted());
        // Accepting records the EULA's required version, 3, as the last agreed version in the
        // preferences.
        assertEquals(3, AppSettingsPreference.getEulaLastAgreedVersion());

        // A newer EULA from the server asks again.
        EulaPpInfo.getEula().saveRequiredVersion(4);
        // A required version of 4 is above the agreed 3, so the EULA becomes active again.
        assertSame(EulaPpInfo.getEula(), EulaPpInfo.getActiveContent());
    }

    @Test
    public void declineClearsTheQuestionButIsNoAgreement() {
        receive(3, -1, -1);
        // Declining counts as an answer, which clears the pending question, but `isAccepted` stays
        // false.
        EulaPpInfo.getEula().updateAccepted(false);

        assertFalse(EulaPpInfo.hasPendingAgreement());
        assertFalse(EulaPpInfo.getEula().isAccepted());

        // `resetAgreements` forgets the in-memory answer. Because the decline was never stored as
        // an agreement, the EULA is pending again.
        EulaPpInfo.resetAgreements();
        assertTrue(EulaPpInfo.hasPendingAgreement());
    }

    @Test
    public void ppShowsTheWholeTextBelowTheForceDisplayVersionElseTheUpdate() {
        receive(-1, 3, -1);
        // The text path is built from region and directory, e.g. "eu" and "v3" give
        // /pp/eu/v3/pp_whole_eu.
        EulaPpInfo.getPp().setRegionCode("eu");
        EulaPpInfo.getPp().saveContentDirectory("v3");
        EulaPpInfo.getPp().saveLatestVersion(3);

        // An accepted version of 2 is below the latest (3), so the whole text is shown.
        EulaPpInfo.getPp().setAcceptedVersion(2);
        assertTrue(EulaPpInfo.getPp().buildMessage().contains("/pp/eu/v3/pp_whole_eu"));

        // An accepted version equal to the latest (3) shows the update text instead.
        EulaPpInfo.getPp().setAcceptedVersion(3);
        assertTrue(EulaPpInfo.getPp().buildMessage().contains("/pp/eu/v3/pp_update_eu"));
    }
}
