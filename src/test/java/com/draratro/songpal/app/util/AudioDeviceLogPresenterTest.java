/*
 * Checks how AudioDeviceLogPresenter turns the audio-device-logging EulaStatus reported by a
 * speaker into agreement state, setting-required state, EULA address and list text. Each case
 * builds the status from JSON through the EulaStatus converter, so the presenter sees the same
 * parsed object that a real response would produce. The cases cover exact values, other spellings,
 * a missing settingRequired key and a null status.
 */
package com.draratro.songpal.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EulaStatus;
import com.draratro.songpal.R;
import com.draratro.songpal.app.util.AudioDeviceLogPresenter.AudioDeviceLogAgreeState;
import com.draratro.songpal.app.util.AudioDeviceLogPresenter.AudioDeviceLogSettingRequiredState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The audio-device-log EULA state a speaker reports, as the setting screen shows it: agreed or
 * not, whether the user must set it, and the EULA address.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioDeviceLogPresenterTest {

    /**
     * Always sets the target, the agreement and a fixed URL; settingRequired is added only when it
     * is non-null, which lets a test leave the key out entirely.
     */
    private static EulaStatus reported(String agreement, String settingRequired) throws Exception {
        JSONObject json = new JSONObject()
                .put("target", "audioDeviceLogging")
                .put("agreement", agreement)
                .put("url", "http://127.0.0.1:18080/eula/audio-device-log.html");
        if (settingRequired != null) {
            json.put("settingRequired", settingRequired);
        }
        return EulaStatus.Converter.INSTANCE.fromJson(json);
    }

    @Test
    public void anAgreedStatusFromTheSpeakerShowsAgreeAndAsksForTheSetting() throws Exception {
        // "agreed" with "true" maps to AGREED and REQUIRED, and the text shown is the Agree list
        // item.
        AudioDeviceLogPresenter presenter = new AudioDeviceLogPresenter(reported("agreed", "true"));

        assertEquals(AudioDeviceLogAgreeState.AGREED, presenter.getAgreeState());
        assertEquals(AudioDeviceLogSettingRequiredState.REQUIRED, presenter.getSettingRequiredState());
        // The URL is passed through unchanged from the reported status.
        assertEquals("http://127.0.0.1:18080/eula/audio-device-log.html", presenter.getEulaUrl());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ListItem_Agree),
                presenter.getText());
    }

    @Test
    public void otherAnswersMapToNotAgreedUpdateOrUnknown() throws Exception {
        String notAgree = RuntimeEnvironment.getApplication().getString(R.string.ListItem_Not_Agree);

        // "notAgreed" with "false" maps to NOT_AGREED and NOT_REQUIRED, with the Not Agree text.
        AudioDeviceLogPresenter notAgreed = new AudioDeviceLogPresenter(reported("notAgreed", "false"));
        assertEquals(AudioDeviceLogAgreeState.NOT_AGREED, notAgreed.getAgreeState());
        assertEquals(AudioDeviceLogSettingRequiredState.NOT_REQUIRED, notAgreed.getSettingRequiredState());
        assertEquals(notAgree, notAgreed.getText());

        // "needUpdate" in both fields maps to NEED_UPDATE in both states, and the text is the same
        // Not Agree text.
        AudioDeviceLogPresenter update = new AudioDeviceLogPresenter(reported("needUpdate", "needUpdate"));
        assertEquals(AudioDeviceLogAgreeState.NEED_UPDATE, update.getAgreeState());
        assertEquals(AudioDeviceLogSettingRequiredState.NEED_UPDATE, update.getSettingRequiredState());
        assertEquals(notAgree, update.getText());

        // Values are matched exactly: another spelling is unknown and needs no setting.
        AudioDeviceLogPresenter odd = new AudioDeviceLogPresenter(reported("Agreed", "TRUE"));
        assertEquals(AudioDeviceLogAgreeState.UNKNOWN, odd.getAgreeState());
        assertEquals(AudioDeviceLogSettingRequiredState.NOT_REQUIRED, odd.getSettingRequiredState());
        // An unknown agreement yields an empty string, not either list item.
        assertEquals("", odd.getText());

        // With the settingRequired key absent, the setting is treated as not required.
        AudioDeviceLogPresenter noSetting = new AudioDeviceLogPresenter(reported("agreed", null));
        assertEquals(AudioDeviceLogSettingRequiredState.NOT_REQUIRED, noSetting.getSettingRequiredState());

        // A null status maps to UNKNOWN and NOT_REQUIRED, with no EULA URL.
        AudioDeviceLogPresenter none = new AudioDeviceLogPresenter(null);
        assertEquals(AudioDeviceLogAgreeState.UNKNOWN, none.getAgreeState());
        assertEquals(AudioDeviceLogSettingRequiredState.NOT_REQUIRED, none.getSettingRequiredState());
        assertNull(none.getEulaUrl());
    }
}
