/*
 * Enumerates the event names the action log can record, each paired with the snake_case label that
 * getLabel returns. Three static converters turn other app values into an event. fromPlayState
 * handles a local player state, fromPlaylistOperation handles an operation together with the kind
 * of list it touched, and fromPlaylistType handles list property events. Each converter returns
 * null when no event matches, so callers must check the result before using it.
 */
package com.draratro.songpal.app.actionlog;

import com.draratro.songpal.localplayer.playbackservice.Const;

public enum AlEventName {
    DISPLAYED_SCREEN_PLAYER("displayed_screen_player"),
    PAUSED_RECEIVED_PLAYER("paused_received_player"),
    PLAYING_RECEIVED_PLAYER("playing_received_player"),
    FF_RECEIVED_PLAYER("ff_received_player"),
    REW_RECEIVED_PLAYER("rew_received_player"),
    PAUSED_FF_RECEIVED_PLAYER("paused_ff_received_player"),
    PAUSED_REW_RECEIVED_PLAYER("paused_rew_received_player"),
    /**
     * The OBTAINED events mirror the six RECEIVED play states above one for one, and only the
     * OBTAINED set is returned by fromPlayState.
     */
    PAUSED_OBTAINED_PLAYER("paused_obtained_player"),
    PLAYING_OBTAINED_PLAYER("playing_obtained_player"),
    FF_OBTAINED_PLAYER("ff_obtained_player"),
    REW_OBTAINED_PLAYER("rew_obtained_player"),
    PAUSED_FF_OBTAINED_PLAYER("paused_ff_obtained_player"),
    PAUSED_REW_OBTAINED_PLAYER("paused_rew_obtained_player"),
    PAUSE_PLAYER("pause_player"),
    PLAY_PLAYER("play_player"),
    NEXT_TRACK_PLAYER("next_track_player"),
    PREVIOUS_TRACK_PLAYER("previous_track_player"),
    GO_FORWARD_PLAYER("go_forward_player"),
    GO_BACK_PLAYER("go_back_player"),
    SEEK_TO_PLAYER("seek_to_player"),
    LAUNCHED_EXTERNAL_APP_PLAYER("launched_external_app_player"),
    TRACK_CHANGED_PLAYER("track_changed_player"),
    PLAYING_MUSIC_META_PLAYER("playing_music_meta_player"),
    SELECTED_THIS_MOBILE("selected_this_mobile"),
    SELECTED_DASHBOARD_PANEL_PLAYER("selected_dashboard_panel_player"),
    SOUND_SETTING_RECEIVED_PLAYER("sound_setting_received_player"),
    SOUND_SETTING_OBTAINED_PLAYER("sound_setting_obtained_player"),
    SOUND_SETTING_CHANGING_PLAYER("sound_setting_changing_player"),
    NUMBER_OF_TRACKS_PLAYER("number_of_tracks_player"),
    SELECTED_MINI_PLAYER_PLAYER("selected_mini_player_player"),
    SELECTED_PAUSE_PLAYER("selected_pause_player"),
    SELECTED_PLAY_PLAYER("selected_play_player"),
    SELECTED_NEXT_PLAYER("selected_next_player"),
    SELECTED_PREVIOUS_PLAYER("selected_previous_player"),
    SELECTED_GO_FORWARD_PLAYER("selected_go_forward_player"),
    SELECTED_GO_BACK_PLAYER("selected_go_back_player"),
    SELECTED_PAUSE_ON_MINI_PLAYER_PLAYER("selected_pause_on_mini_player_player"),
    SELECTED_PLAY_ON_MINI_PLAYER_PLAYER("selected_play_on_mini_player_player"),
    SELECTED_NEXT_ON_MINI_PLAYER_PLAYER("selected_next_on_mini_player_player"),
    SELECTED_PREVIOUS_ON_MINI_PLAYER_PLAYER("selected_previous_on_mini_player_player"),
    SELECTED_UI_PLAYER("selected_ui_player"),
    SELECTED_TAB_PLAYER("selected_tab_player"),
    NUMBER_OF_PLAYLISTS("number_of_playlists"),
    PLAYLIST_PROPERTY("playlist_property"),
    PLAYLIST_TRACK_ORDER_CHANGED("playlist_track_order_changed"),
    PLAYLIST_TRACKS_ADDED("playlist_tracks_added"),
    PLAYLIST_TRACKS_DELETED("playlist_tracks_deleted"),
    PLAYLIST_NAME_EDITED("playlist_name_edited"),
    PLAYLIST_CREATED("playlist_created"),
    PLAYLIST_DELETED("playlist_deleted"),
    DISPLAYED_DIALOG("displayed_dialog"),
    /**
     * The BTMC and BTBC groups mirror each other one for one, fifteen events each, and differ only
     * in the suffix of the label.
     */
    DISPLAYED_SCREEN_BTMC("displayed_screen_btmc"),
    SELECTED_UI_BTMC("selected_ui_btmc"),
    LAUNCHED_EXTERNAL_APP_BTMC("launched_external_app_btmc"),
    PLAYING_MUSIC_META_BTMC("playing_music_meta_btmc"),
    DISCOVERED_BTMC("discovered_btmc"),
    SELECTED_DASHBOARD_PANEL_BTMC("selected_dashboard_panel_btmc"),
    GROUPING_BTMC("grouping_btmc"),
    GROUPED_BTMC("grouped_btmc"),
    UNGROUPING_BTMC("ungrouping_btmc"),
    UNGROUPED_BTMC("ungrouped_btmc"),
    UPDATED_BTMC("updated_btmc"),
    SELECTED_BTMC("selected_btmc"),
    BEGINNING_FEATURES_SETUP_BTMC("beginning_features_setup_btmc"),
    FINISHED_FEATURE_SETUP_BTMC("finished_feature_setup_btmc"),
    PLAYING_STATUS_BTMC("playing_status_btmc"),
    DISPLAYED_SCREEN_BTBC("displayed_screen_btbc"),
    SELECTED_UI_BTBC("selected_ui_btbc"),
    LAUNCHED_EXTERNAL_APP_BTBC("launched_external_app_btbc"),
    PLAYING_MUSIC_META_BTBC("playing_music_meta_btbc"),
    DISCOVERED_BTBC("discovered_btbc"),
    SELECTED_DASHBOARD_PANEL_BTBC("selected_dashboard_panel_btbc"),
    GROUPING_BTBC("grouping_btbc"),
    GROUPED_BTBC("grouped_btbc"),
    UNGROUPING_BTBC("ungrouping_btbc"),
    UNGROUPED_BTBC("ungrouped_btbc"),
    UPDATED_BTBC("updated_btbc"),
    SELECTED_BTBC("selected_btbc"),
    BEGINNING_FEATURES_SETUP_BTBC("beginning_features_setup_btbc"),
    FINISHED_FEATURE_SETUP_BTBC("finished_feature_setup_btbc"),
    PLAYING_STATUS_BTBC("playing_status_btbc"),
    DISPLAYED_DIALOG_AUDIO_DEVICE("displayed_dialog_audio_device"),
    PLAYQUEUE_TRACK_ORDER_CHANGED("playqueue_track_order_changed"),
    PLAYQUEUE_TRACKS_ADDED("playqueue_tracks_added"),
    PLAYQUEUE_TRACKS_DELETED("playqueue_tracks_deleted"),
    AUDIO_DEVICE_SETTING_RECEIVED("audio_device_setting_received"),
    AUDIO_DEVICE_SETTING_OBTAINED("audio_device_setting_obtained"),
    AUDIO_DEVICE_SETTING_CHANGING("audio_device_setting_changing"),
    FAVORITE_PROPERTY("favorite_property"),
    FAVORITE_TRACK_ORDER_CHANGED("favorite_track_order_changed"),
    FAVORITE_TRACKS_ADDED("favorite_tracks_added"),
    FAVORITE_TRACKS_DELETED("favorite_tracks_deleted"),
    DETECTED_INFORMATION_TO_USERS("detected_information_to_users"),
    READ_INFORMATION_TO_USERS("read_information_to_users"),
    CLOSED_INFORMATION_TO_USERS("closed_information_to_users"),
    AUDIO_DEVICE_SUPPORTED_FEATURE("audio_device_supported_feature"),
    APPLICATION_SETTING_RECEIVED("application_setting_received"),
    APPLICATION_SETTING_OBTAINED("application_setting_obtained"),
    APPLICATION_SETTING_CHANGING("application_setting_changing"),
    /**
     * These constant names leave out the suffix their labels carry: FEATURE_STARTED logs
     * "feature_started_audio_device".
     */
    FEATURE_STARTED("feature_started_audio_device"),
    FEATURE_FINISHED("feature_finished_audio_device"),
    READ_QUESTIONNAIRE("read_questionnaire"),
    ANSWER_QUESTIONNAIRE("answer_questionnaire"),
    CLOSE_QUESTIONNAIRE("close_questionnaire"),
    RECEIVED_PAS_ECIA_LOG_AUDIO_DEVICE("received_pas_ecia_log_audio_device"),
    RECEIVED_HAS_ECIA_LOG_AUDIO_DEVICE("received_has_ecia_log_audio_device");

    private final String label;

    AlEventName(final String label) {
        this.label = label;
    }

    /**
     * This getter is package-private, so code outside actionlog can choose a constant but cannot
     * read its label.
     */
    String getLabel() {
        return label;
    }

    /**
     * For example, PLAYING becomes PLAYING_OBTAINED_PLAYER, logged as "playing_obtained_player". A
     * null playState throws NullPointerException at the switch.
     */
    public static AlEventName fromPlayState(Const.PlayState playState) {
        switch (playState) {
            case PAUSED:
                return PAUSED_OBTAINED_PLAYER;
            case PLAYING:
                return PLAYING_OBTAINED_PLAYER;
            case FF:
                return FF_OBTAINED_PLAYER;
            case REW:
                return REW_OBTAINED_PLAYER;
            case PAUSED_FF:
                return PAUSED_FF_OBTAINED_PLAYER;
            case PAUSED_REW:
                return PAUSED_REW_OBTAINED_PLAYER;
            // Any other play state has no OBTAINED event and yields null.
            default:
                return null;
        }
    }

    /**
     * プレイリスト操作から、AlEventName への変換を行います。
     * @param operation - プレイリスト操作
     * @param playlistType - プレイリスト種類
     * @return AlEventName。プレイリスト操作が定義されていない場合、null を返します。
     */
    public static AlEventName fromPlaylistOperation(
            AlPlaylistOperation operation, AlPlaylistType playlistType) {
        // Only three operations depend on playlistType; for the rest it is ignored. A null
        // operation throws NullPointerException at the switch. A null playlistType matches no ==
        // test and falls through to the generic PLAYLIST_* event.
        switch (operation) {
            case TRACK_ORDER_CHANGED:
                // PLAYQUEUE and FAVORITELIST each get their own reorder event. Any other type,
                // such as PLAYLIST, falls through to the playlist event below.
                if (playlistType == AlPlaylistType.PLAYQUEUE) {
                    return PLAYQUEUE_TRACK_ORDER_CHANGED;
                } else if (playlistType == AlPlaylistType.FAVORITELIST) {
                    return FAVORITE_TRACK_ORDER_CHANGED;
                }
                return PLAYLIST_TRACK_ORDER_CHANGED;
            case TRACKS_ADDED:
                // There is no play-queue branch here, so TRACKS_ADDED on a PLAYQUEUE yields
                // PLAYLIST_TRACKS_ADDED. PLAYQUEUE_TRACKS_ADDED comes only from the two positional
                // add operations below.
                if (playlistType == AlPlaylistType.FAVORITELIST) {
                    return FAVORITE_TRACKS_ADDED;
                }
                return PLAYLIST_TRACKS_ADDED;
            // Both positional add operations produce the same PLAYQUEUE_TRACKS_ADDED whatever
            // playlistType is, so the log does not record whether tracks went to the end or to
            // next.
            case TRACKS_ADDED_TO_END:
                return PLAYQUEUE_TRACKS_ADDED;
            case TRACKS_ADDED_TO_NEXT:
                return PLAYQUEUE_TRACKS_ADDED;
            // This uses the same three-way split as reordering: PLAYQUEUE, then FAVORITELIST, then
            // the playlist event for anything else.
            case TRACKS_DELETED:
                if (playlistType == AlPlaylistType.PLAYQUEUE) {
                    return PLAYQUEUE_TRACKS_DELETED;
                } else if (playlistType == AlPlaylistType.FAVORITELIST) {
                    return FAVORITE_TRACKS_DELETED;
                }
                return PLAYLIST_TRACKS_DELETED;
            // Naming, creation and deletion yield the PLAYLIST_* events whatever playlistType is,
            // even for FAVORITELIST.
            case NAME_EDITED:
                return PLAYLIST_NAME_EDITED;
            case CREATED:
                return PLAYLIST_CREATED;
            case DELETED:
                return PLAYLIST_DELETED;
            default:
                return null;
        }
    }

    /**
     * Selects the property event for a list kind: FAVORITELIST gives FAVORITE_PROPERTY
     * ("favorite_property") and PLAYLIST gives PLAYLIST_PROPERTY. A null playlistType throws
     * NullPointerException at the switch.
     */
    public static AlEventName fromPlaylistType(AlPlaylistType playlistType) {
        switch (playlistType) {
            case FAVORITELIST:
                return FAVORITE_PROPERTY;
            case PLAYLIST:
                return PLAYLIST_PROPERTY;
            case PLAYQUEUE:
                // プレイキューはプロパティのログなし
                return null;
            default:
                // Any other list type also yields null, so PLAYQUEUE and unmatched kinds return
                // the same result.
                return null;
        }
    }
}
