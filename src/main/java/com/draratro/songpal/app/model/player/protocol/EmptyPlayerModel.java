/*
 * Player model that adds nothing to DefaultPlayerModel and keeps all of its behavior.
 */
package com.draratro.songpal.app.model.player.protocol;

import com.draratro.songpal.app.model.device.DeviceModel;

public class EmptyPlayerModel extends DefaultPlayerModel {
    public EmptyPlayerModel(DeviceModel device, ChangeListener eventNotifier) {
        super(device, eventNotifier);
    }
}
