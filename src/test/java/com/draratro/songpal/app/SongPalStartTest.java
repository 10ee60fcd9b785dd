package com.draratro.songpal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.util.ThreadProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's start on a clean install: SongPal comes from the manifest and sets up what the code
 * expects, and the EULA state tells a first start (acceptance needed) from a later one.
 */
@RunWith(RobolectricTestRunner.class)
public class SongPalStartTest {

    @Before
    public void setUp() {
        // The preferences of an earlier test's application are not this one's.
        AppSettingsPreference.reset();
    }

    @Test
    public void applicationFromManifestSetsUpTheApp() throws Exception {
        SongPal app = (SongPal) RuntimeEnvironment.getApplication();
        assertSame(app, SongPal.getContext());
        assertSame(app, SongPal.getInstance());
        assertEquals(SongPal.AppState.NORMAL, app.getAppState());
        assertTrue("nothing accepted yet on a clean install", app.isFirstLaunch());

        // The shared threads run work from the start on.
        CountDownLatch ran = new CountDownLatch(1);
        assertTrue(ThreadProvider.execute(ran::countDown));
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        // Screens in front are counted until the last one stops.
        app.acquireRequest();
        app.acquireRequest();
        app.releaseRequest();
        assertTrue(app.hasPendingRequests());
        app.releaseRequest();
        assertFalse(app.hasPendingRequests());
        app.releaseRequest();
        assertFalse(app.hasPendingRequests());
    }

    @Test
    public void eulaAcceptanceIsKeptUntilANewVersionArrives() {
        EulaPpInfo.Content.Eula eula = EulaPpInfo.getEula();
        eula.setAcceptedVersion(AppSettingsPreference.getEulaLastAgreedVersion());
        assertFalse(eula.isAccepted());

        eula.saveRequiredVersion(3);
        assertTrue(eula.isUpdateRequired());
        assertTrue(EulaPpInfo.hasPendingAgreement());

        eula.updateAccepted(true);
        assertTrue(eula.isAccepted());
        assertFalse(eula.isUpdateRequired());
        assertEquals(3, AppSettingsPreference.getEulaLastAgreedVersion());

        // A newer EULA asks for acceptance again.
        eula.saveRequiredVersion(4);
        assertTrue(eula.isUpdateRequired());
    }
}
