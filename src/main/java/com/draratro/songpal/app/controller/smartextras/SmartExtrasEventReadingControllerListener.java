package com.draratro.songpal.app.controller.smartextras;

/**
 * SmartExtrasEventReadingControllerのListener
 */
public interface SmartExtrasEventReadingControllerListener {

    /**
     * 読み上げイベントが変わったことを通知する
     */
    void onEventChanged();

    /**
     * 読み上げが完了したことを通知する
     */
    void onReadingCompleted();

    /**
     * デバイスの機能が終了したことを通知する
     */
    void onFunctionInactivated();
}
