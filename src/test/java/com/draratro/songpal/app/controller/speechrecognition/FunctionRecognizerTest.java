/*
 * Creates a FoundationService so the local device model's panel loader yields the phone's
 * dashboard panels. The tests pass those panels with a list of candidate phrases to
 * FunctionRecognizer.recognize. The result carries either a matched panel or app info, and it is
 * null when nothing matches. The contact-app case sets up the package manager through Robolectric
 * shadows.
 */
package com.draratro.songpal.app.controller.speechrecognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.controller.addapps.AddAppsLoader;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.LPDashboardPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What the user says is turned into a function of the device: the words are matched against the
 * keyword lists (a contact word always leads to a contact app) and otherwise against the titles of
 * the device's dashboard panels, here the phone's own.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionRecognizerTest {

    private ServiceController<FoundationService> foundation;
    private List<? extends DashboardPanel> panels;
    private FunctionRecognizer recognizer;

    @Before
    public void setUp() {
        foundation = Robolectric.buildService(FoundationService.class).create();
        // The panels are read after the service is created, and the tests rely on
        // LPDashboardPanel.INSTANCE being among them.
        panels = foundation.get().getLocalDeviceModel().getControllers().getPanelLoader().getPanels();
        recognizer = new FunctionRecognizer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Destroying the service lets the next test create a fresh one.
        foundation.destroy();
    }

    @Test
    public void aSpokenPanelTitleChoosesThatPanelWhateverItsCase() {
        // The title is read from the panel, so the test follows its localised text.
        String title = LPDashboardPanel.INSTANCE.getTitle().getText();

        // The first phrase matches nothing, so recognize must move on to the next candidate and
        // match it regardless of case.
        RecognitionResultInfo result = recognizer.recognize(Arrays.asList("xyzzy", title.toUpperCase()), panels);

        // assertSame requires the singleton instance itself, not an equal copy.
        assertSame(LPDashboardPanel.INSTANCE, result.getDashboardPanel());
    }

    @Test
    public void aContactWordAlwaysLeadsToAContactApp() {
        RecognitionResultInfo result = recognizer.recognize(Collections.singletonList("Contact"), panels);

        assertEquals(AddAppsLoader.VoiceType.CONTACT, result.getAppInfo().voiceType);
    }

    /** Two apps view a contact; the one whose default is for dialling is not taken as the contact app. */
    @Test
    public void aDefaultForAnotherActionDoesNotMakeTheContactApp() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Both apps below resolve a view of contact 1.
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1L));
        Shadows.shadowOf(pm).addResolveInfoForIntent(view, viewer("com.example.contacts"));
        Shadows.shadowOf(pm).addResolveInfoForIntent(view, viewer("com.example.dialer"));
        // The dialer becomes the preferred app for ACTION_DIAL only, not for viewing contacts.
        pm.addPreferredActivity(new IntentFilter(Intent.ACTION_DIAL), IntentFilter.MATCH_CATEGORY_EMPTY,
                null, new ComponentName("com.example.dialer", "com.example.dialer.Main"));

        RecognitionResultInfo result = recognizer.recognize(Collections.singletonList("Contact"), panels);

        // The test only checks that the dialer is not chosen; it does not say which app is.
        assertNotEquals("com.example.dialer", result.getAppInfo().packageName);
    }

    /**
     * Activity name package + ".Main", matching the ComponentName given to addPreferredActivity.
     */
    private static ResolveInfo viewer(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.nonLocalizedLabel = packageName;
        return info;
    }

    @Test
    public void wordsThatNameNothingGiveNoResult() {
        // An unknown word and an empty list both give null.
        assertNull(recognizer.recognize(Collections.singletonList("xyzzy"), panels));
        assertNull(recognizer.recognize(Collections.emptyList(), panels));
    }
}
