/*
 * Enumerates dialog targets, each paired with the fixed camelCase label that getLabel returns.
 * Labels are logged exactly as written, for example "selectPlayList".
 */
package com.draratro.songpal.app.actionlog;

public enum AlDisplayedDialogTarget {
    MENU("menu"),
    SELECT_PLAYLIST("selectPlayList"),
    // 再生リスト名の編集
    EDIT_PLAYLIST_NAME("editPlaylistName"),
    // 再生リストの削除
    DELETE_PLAYLIST("deletePlaylist"),
    DEVICE_BT_UPDATE_ENTER_ERROR("deviceBtUpdateEnterError"),
    // ダウンロードエラー
    DEVICE_BT_UPDATE_DOWNLOAD_ERROR("deviceBtUpdateDownloadError"),
    // 転送エラー
    DEVICE_BT_UPDATE_TRANSFER_ERROR("deviceBtUpdateTransferError"),
    // 実行エラー
    DEVICE_BT_UPDATE_EXECUTE_ERROR("deviceBtUpdateExecuteError");

    private final String label;

    AlDisplayedDialogTarget(final String label) {
        this.label = label;
    }

    /**
     * This getter is package-private, so only code in the actionlog package can read the label.
     */
    String getLabel() {
        return label;
    }
}
