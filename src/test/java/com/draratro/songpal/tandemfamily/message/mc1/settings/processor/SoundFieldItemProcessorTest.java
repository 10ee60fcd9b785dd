/*
 * Builds a sound field item that ends right after its identifier-to-pre-action part, so no
 * candidate count follows. It checks that hasValidCandidates refuses the item instead of reading
 * past its end.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.processor;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part.ProcessorFromIdentifierToPreaction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

/** Checking a received sound field item's candidate list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoundFieldItemProcessorTest {

    @Test
    public void itemEndingBeforeItsCandidateCountIsRefused() {
        // Layout: one 0x00 byte, the sound field function type code, then the part written for
        // identifier 1 with the raw string "Field", available and no pre-action.
        ByteArrayOutputStream item = new ByteArrayOutputStream();
        item.write(0x00);
        item.write(FunctionType.DEVICE_SETTING_SOUND_FIELD.getCode());
        ProcessorFromIdentifierToPreaction.write(item, 1, StringType.RAW_STRING, "Field",
                Availability.AVAILABLE, SettingPreAction.NONE);

        // The array stops where the candidate count would begin, so the check must answer false.
        assertFalse(SoundFieldItemProcessor.hasValidCandidates(item.toByteArray()));
    }
}
