/*
 * A callback for getSoundSettings. onCompleted receives a list of SoundSetting objects, each
 * holding Candidate objects.
 */
package com.draratro.scalar.webapi.client.api.audio.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;

import java.util.List;

public interface GetSoundSettings$GetSoundSettingsListener extends BaseListener {

    void onCompleted(List list);
}
