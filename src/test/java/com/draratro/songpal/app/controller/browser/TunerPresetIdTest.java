/*
 * Checks the string ids that the tuner content objects produce and the static helpers that parse
 * them back. DsTunerContent ids are a band code and a preset number joined by a colon, and
 * CisTunerContent ids are an index and a type code joined by an underscore.
 */
package com.draratro.songpal.app.controller.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.draratro.songpal.dsappli.param.BandNumber;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetAnalog;
import com.draratro.songpal.dsappli.transfer.DSTunerPresetDab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Preset ids the tuner browsers hand to the tuner screen and read back when a preset is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class TunerPresetIdTest {

    @Test
    public void dsappliPresetIdIsBandAndNumberAndParsesBack() {
        DsTunerContent fm = new DsTunerContent(new DSTunerPresetAnalog(BandNumber.FM, 3, 8750),
                DsTunerContent.fmContent);
        // An FM preset numbered 3 gives "1:3", and its title shows 8750 divided by 100 with two
        // decimals.
        assertEquals("1:3", fm.getUriString());
        assertEquals("87.50 MHz", fm.getTitle());
        assertArrayEquals(new int[]{1, 3}, DsTunerContent.parsePresetId(fm.getUriString()));

        // A DAB preset's title is its service name, not a frequency, and its band code in the id
        // is 4.
        DsTunerContent dab = new DsTunerContent(new DSTunerPresetDab(12, 0x1234L, "Radio One"),
                DsTunerContent.dabContent);
        assertEquals("Radio One", dab.getTitle());
        assertEquals("4:12", dab.getUriString());

        // A band written as a name instead of its number, or no id at all, parses to null rather
        // than throwing.
        assertNull(DsTunerContent.parsePresetId("FM:3"));
        assertNull(DsTunerContent.parsePresetId(null));
    }

    @Test
    public void cisPresetIdSplitsIntoIndexAndBandCode() {
        assertEquals(3, CisTunerContent.parseIndex("3_128"));
        assertEquals(128, CisTunerContent.parseTypeId("3_128"));
        // A non-numeric index gives -1, while an id with no underscore throws
        // IllegalArgumentException, so callers meet both outcomes.
        assertEquals(-1, CisTunerContent.parseIndex("x_128"));
        assertThrows(IllegalArgumentException.class, () -> CisTunerContent.parseIndex("3"));
        // FM values are divided by 100 and shown with two decimals (8750 gives 87.50); AM values
        // are shown unchanged.
        assertEquals("87.50", CisTunerContent.formatFrequency(8750, CisTunerContent.Type.FM));
        assertEquals("531", CisTunerContent.formatFrequency(531, CisTunerContent.Type.AM));
    }
}
