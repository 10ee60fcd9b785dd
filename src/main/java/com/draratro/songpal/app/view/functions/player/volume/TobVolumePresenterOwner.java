package com.draratro.songpal.app.view.functions.player.volume;

import com.draratro.songpal.app.j2objc.presenter.volume.VolCtrlContract;

/**
 * デバイスのPresenterを所有しているクラスのインタフェース定義。
 */
public interface TobVolumePresenterOwner {

    /**
     * 指定した View とデバイスの紐付け
     * @param view View
     */
    void attachView(VolCtrlContract.View view, boolean showDeviceName);
}
