/*
 * Adds LicenseInformationFragment to an empty activity and reads the text of its R.id.u7 view. The
 * tests compare that text's order of notices, each followed by a blank line, under the US and
 * Japan default locales.
 */
package com.draratro.songpal.app.view.appsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LicenseInformationFragmentTest {

    /**
     * Captured when JUnit creates the instance for each test, before any test changes the locale.
     */
    private final Locale savedLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Restored after each test so a locale set here does not carry over into later tests in
        // the same process.
        Locale.setDefault(savedLocale);
    }

    private String openAndReadLicenseText() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LicenseInformationFragment fragment = new LicenseInformationFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        TextView text = fragment.getView().findViewById(R.id.u7);
        return text.getText().toString();
    }

    @Test
    public void showsTheNoticesThenTheLicenceFile() {
        Locale.setDefault(Locale.US);
        String text = openAndReadLicenseText();

        // Each notice is followed by a blank line, in the fixed order, and the raw file comes last.
        assertTrue(text, text.startsWith("t2\n\nv2\n\nu2\n\nr2\n\ns2\n\nC2\n\nw2\n\ny2\n\n"));
        assertTrue(text, text.endsWith("A2\n\nLicence information of the libraries this app uses.\n"));
        // Under the US locale the z2 notice must be absent entirely.
        assertEquals(-1, text.indexOf("z2"));
    }

    @Test
    public void japaneseLocaleAddsItsOwnNotice() {
        Locale.setDefault(Locale.JAPAN);
        String text = openAndReadLicenseText();

        // Under the Japan locale z2 appears between w2 and y2 in the sequence.
        assertTrue(text, text.contains("w2\n\nz2\n\ny2\n\n"));
    }
}
