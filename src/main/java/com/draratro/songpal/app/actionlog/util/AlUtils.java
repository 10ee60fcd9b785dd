/*
 * Converts app-side values into action-log parameter enums and builds the device or group objects
 * that action-log events target. The converted values are dashboard panels, playlist operations,
 * play states, function sources, media codecs and formats, player settings and setting-tree
 * positions. Most converters are stateless switches. The parse methods instead compare
 * user-visible text with localized strings read through the application context from SongPal, so
 * their results depend on the current locale. findCategoryRoot yields the kind of top-level tree
 * item that toSettingCategory takes as its categoryRoot, and target creation walks the Foundation
 * registries of a FoundationService, returning null when a link is missing.
 */
package com.draratro.songpal.app.actionlog.util;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.BtBcGroupLog;
import com.draratro.songpal.app.actionlog.BtMcGroupLog;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.McGroupLog;
import com.draratro.songpal.app.actionlog.MrGroupLog;
import com.draratro.songpal.app.actionlog.PartyConnectGroupLog;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.StereoPairGroupLog;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.controller.devicesetting.ScalarTreeItem;
import com.draratro.songpal.app.controller.devicesetting.TandemTreeItem;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.j2objc.actionlog.param.AlDashboardPanel;
import com.draratro.songpal.app.j2objc.actionlog.param.AlEventName;
import com.draratro.songpal.app.j2objc.actionlog.param.AlFunctionSource;
import com.draratro.songpal.app.j2objc.actionlog.param.AlMediaFile;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerOutput;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerSettingCategory;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerSettingCheckBoxTypeValue;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerSettingEqValue;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerSettingItem;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerSettingVptValue;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerState;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlaylistOperation;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlaylistType;
import com.draratro.songpal.app.j2objc.actionlog.param.AlSettingCategory;
import com.draratro.songpal.app.missions.connection.btaudio.BluetoothConnectionUtil;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.model.player.protocol.DlnaPlayerModel;
import com.draratro.songpal.app.protocol.scalar.data.SettingItem;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.SpeakerDevice;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.provider.MediaFile;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;

/**
 * Holds only static methods and one constant tag, so there is no shared mutable state between
 * calls.
 */
public class AlUtils {
    /**
     * Tag for the warnings and debug lines from findCategoryRoot and the log factory methods;
     * toSettingCategoryFromPresenter writes under its own tag instead.
     */
    private static final String logTag = "AlUtils";

    /**
     * Climbs parents until it reaches the item whose parent is the tree's top item. Example with
     * top > A > B > C, starting at C: B has parent A, so it moves to B; A has parent top, so it
     * moves to A; top has no parent, so it stops and A is returned. An item with no parent, or
     * whose parent has no parent, is returned unchanged. A null argument fails on the first
     * getParent call.
     */
    public static TreeItem findCategoryRoot(final TreeItem treeItem) {
        TreeItem categoryRoot = treeItem;
        while (categoryRoot.getParent() != null && categoryRoot.getParent().getParent() != null) {
            categoryRoot = categoryRoot.getParent();
        }
        // When the found item's title comes from the resource TreeItem.labelResId, null is
        // returned instead of the item; the debug message names that category, and callers then
        // have no category to log. Only a ResourcePresenter title can trigger this; any other
        // presenter type keeps the item.
        if (categoryRoot.getTitlePresenter() instanceof  ResourcePresenter
         && ((ResourcePresenter)categoryRoot.getTitlePresenter()).getResourceId() == TreeItem.labelResId) {
            SpLog.debug(logTag, "categoryRoot == Google Cast. We MUST NOT send logs related to GoogleCast.");
            categoryRoot = null;
        }
        return categoryRoot;
    }

    /**
     * USBDAC output wins over Bluetooth: it yields USB_DAC whatever isConnected is. Any other
     * output maps to BLUETOOTH_DEVICE when a connection was reported and to THIS_MOBILE_SPEAKER
     * otherwise.
     */
    private static AlPlayerOutput toPlayerOutput(final Const.Output output, final boolean isConnected) {
        if (Const.Output.USBDAC == output) {
            return AlPlayerOutput.USB_DAC;
        }
        else {
            return isConnected? AlPlayerOutput.BLUETOOTH_DEVICE : AlPlayerOutput.THIS_MOBILE_SPEAKER;
        }
    }

    /**
     * Callback for checkPlayerOutput; it receives the already mapped log value, never the raw
     * output or Bluetooth flag.
     */
    public interface PlayerOutputListener {
        void onOutput(@NonNull final AlPlayerOutput playerOutput);
    }

    /**
     * The output is reported through the listener, not returned, because the Bluetooth state is
     * only known once BluetoothConnectionUtil calls onResult. The check uses the application
     * context from SongPal.
     */
    public static void checkPlayerOutput(@NonNull final Const.Output output,
                                         @NonNull final PlayerOutputListener listener) {
        BluetoothConnectionUtil.BluetoothConnectionCheckListener btListener = new BluetoothConnectionUtil.BluetoothConnectionCheckListener() {
            @Override
            public void onResult(boolean isConnected) {
                // output is captured from the call that started the check, so the Bluetooth result
                // is combined with the output passed at that time, not with whatever output is
                // current when onResult runs.
                listener.onOutput(toPlayerOutput(output, isConnected));
            }
        };
        BluetoothConnectionUtil.checkConnection(SongPal.getContext(), btListener);
    }

    /**
     * Several panel types collapse onto one log value: LOCAL_CONTENTS_PUSH and LOCAL_PLAYER both
     * become MOBILE_CONTENT, and HDMI plus HDMI1 to HDMI4 all become INPUT_HDMI. INVALID_TYPE and
     * any type not listed give UNKNOWN, so the result is never null. A null panelType throws
     * NullPointerException at the switch, as any enum switch does.
     */
    @NonNull
    public static AlDashboardPanel toDashboardPanel(final DashboardPanelType panelType) {
        switch (panelType) {
            case INVALID_TYPE:
                return AlDashboardPanel.UNKNOWN;
            case HOME_NETWORK:
                return AlDashboardPanel.HOME_NETWORK; // ホームネットワーク
            case APP_SHORTCUT:
                return AlDashboardPanel.MOBILE_APP; // モバイルA アプリ
            case LOCAL_CONTENTS_PUSH:
                return AlDashboardPanel.MOBILE_CONTENT; // モバイルB コンテンツ
            case LOCAL_PLAYER:
                return AlDashboardPanel.MOBILE_CONTENT; // モバイルB コンテンツ
            case SETTINGS:
                return AlDashboardPanel.SETTINGS; // 設定パネル
            case CD:
                return AlDashboardPanel.SOURCE_DISC; // ソース Disc
            case USB:
                return AlDashboardPanel.SOURCE_USB; // ソース USB
            case IPHONE:
                return AlDashboardPanel.SOURCE_IPOD; // ソース iPod
            case TUNER:
                return AlDashboardPanel.SOURCE_TUNER; // ソース Tuner
            case FM:
                return AlDashboardPanel.SOURCE_FM; // ソース FM
            case AM:
                return AlDashboardPanel.SOURCE_AM; // ソース AM
            case DAB:
                return AlDashboardPanel.SOURCE_DAB; // ソース DAB
            case SXM:
                return AlDashboardPanel.SOURCE_SIRIUS_XM; // ソース Sirius XM
            case BT_PHONE:
                return AlDashboardPanel.SOURCE_BT_PHONE; // ソース Bluetooth
            case WALKMAN:
                return AlDashboardPanel.SOURCE_WALKMAN; // ソース Walkman
            case AUDIO_IN:
                return AlDashboardPanel.INPUT_AUDIO_IN; // 入力 Audio In
            case USB_DAC:
                return AlDashboardPanel.INPUT_USB_AUDIO; // 入力 USB Audio
            case DISC:
                return AlDashboardPanel.INPUT_BD_DVD; // 入力 BD/DVD
            case GAME:
                return AlDashboardPanel.INPUT_GAME; // 入力 Game
            case SAT_CATV:
                return AlDashboardPanel.INPUT_SAT_CATV; // 入力 Sat/CATV
            case VIDEO:
                return AlDashboardPanel.INPUT_VIDEO; // 入力 Video
            case TV:
                return AlDashboardPanel.INPUT_TV; // 入力 TV
            case HDMI:
            case HDMI1:
            case HDMI2:
            case HDMI3:
            case HDMI4:
                return AlDashboardPanel.INPUT_HDMI; // 入力 HDMI
            case ANALOG:
                return AlDashboardPanel.INPUT_ANALOG; // 入力 Analog
            case COAXIAL:
                return AlDashboardPanel.INPUT_COAXIAL; // 入力 Coaxial
            case OPTICAL:
                return AlDashboardPanel.INPUT_OPTICAL; // 入力 Optical
            case SOURCE:
                return AlDashboardPanel.INPUT_SOURCE; // 入力 ソース
            case MUSIC_SERVICE:
                return AlDashboardPanel.MUSIC_SERVICE_OTHER; // その他の音楽サービス
            case RADIKO:
                return AlDashboardPanel.MUSIC_SERVICE_RADIKO; // Radiko
            case DJ_PLUGIN:
                return AlDashboardPanel.DJ_PLUGIN; // DJプラグイン
            case EV_PLUGIN:
                return AlDashboardPanel.EV_PLUGIN; // EVプラグイン
            case QUINCY_PLUGIN:
                return AlDashboardPanel.QUINCY_PLUGIN; // Quincyプラグイン
            case MDR_PLUGIN:
                return AlDashboardPanel.MDR_PLUGIN; // MDRプラグイン
            case USB_VIDEO:
                return AlDashboardPanel.USB_VIDEO; // USB video
            case USB_A_INPUT:
                return AlDashboardPanel.USB_A_INPUT; // USB A入力
            case APP_SHORTCUT_SPOTIFY:
                return AlDashboardPanel.SPOTIFY; // モバイルA Spotifyショートカット
            case MEDIA_BOX:
                return AlDashboardPanel.INPUT_MEDIA_BOX; // メディアボックス

            default:
                return AlDashboardPanel.UNKNOWN;
        }
    }

    /**
     * The event chosen depends on the operation and, for three operations, also on the list type.
     * Example: TRACK_ORDER_CHANGED with PLAYQUEUE gives PLAYQUEUE_TRACK_ORDER_CHANGED, with
     * FAVORITELIST gives FAVORITE_TRACK_ORDER_CHANGED, and with any other type gives
     * PLAYLIST_TRACK_ORDER_CHANGED. Operations not listed throw IllegalArgumentException rather
     * than falling back to a default event.
     */
    @NonNull
    public static AlEventName toPlaylistEventName(@NonNull final AlPlaylistOperation operation, @NonNull final AlPlaylistType playlistType) {
        switch (operation) {
            case NAME_EDITED:
                return AlEventName.PLAYLIST_NAME_EDITED; // プレイリスト名前編集

            case CREATED:
                return AlEventName.PLAYLIST_CREATED; // プレイリスト作成

            case DELETED:
                return AlEventName.PLAYLIST_DELETED; // プレイリスト削除

            case TRACK_ORDER_CHANGED:
                if (playlistType == AlPlaylistType.PLAYQUEUE) {
                    return AlEventName.PLAYQUEUE_TRACK_ORDER_CHANGED; // 再生キュー : トラック 順番変更
                } else if (playlistType == AlPlaylistType.FAVORITELIST) {
                    return AlEventName.FAVORITE_TRACK_ORDER_CHANGED;  // お気に入り : トラック 順番変更
                } else {
                    return AlEventName.PLAYLIST_TRACK_ORDER_CHANGED; // プレイリスト : トラック 順番変更
                }

            // Only FAVORITELIST is singled out here; every other type, PLAYQUEUE included, gives
            // PLAYLIST_TRACKS_ADDED.
            case TRACKS_ADDED:
                if (playlistType == AlPlaylistType.FAVORITELIST) {
                    return AlEventName.FAVORITE_TRACKS_ADDED; // お気に入り : トラック追加
                } else {
                    return AlEventName.PLAYLIST_TRACKS_ADDED;  // プレイリスト : トラック追加
                }

            // Both queue insert operations give the same PLAYQUEUE_TRACKS_ADDED event and ignore
            // playlistType, so the logged event does not distinguish adding at the end from adding
            // next.
            case TRACKS_ADDED_TO_END:
                return AlEventName.PLAYQUEUE_TRACKS_ADDED;  // 再生キュー : トラック追加

            case TRACKS_ADDED_TO_NEXT:
                return AlEventName.PLAYQUEUE_TRACKS_ADDED;  // 再生キュー : トラック追加

            case TRACKS_DELETED:
                // Same three-way split as TRACK_ORDER_CHANGED: queue first, then favorites, then
                // every remaining type treated as a playlist.
                if (playlistType == AlPlaylistType.PLAYQUEUE) {
                    return AlEventName.PLAYQUEUE_TRACKS_DELETED;    // 再生キュー : トラック 削除
                } else if (playlistType == AlPlaylistType.FAVORITELIST) {
                    return AlEventName.FAVORITE_TRACKS_DELETED;      // お気に入り : トラック 削除
                } else {
                    return AlEventName.PLAYLIST_TRACKS_DELETED;      // プレイリスト : トラック 削除
                }

            default:
                throw new IllegalArgumentException("Invalid AlPlaylistOperation !!");
        }
    }

    /**
     * Only PLAYLIST and FAVORITELIST have a property event; any other type, such as PLAYQUEUE,
     * returns null, so callers must check the result before logging with it.
     */
    @Nullable
    public static AlEventName toPropertyEventName(@NonNull final AlPlaylistType playlistType) {
        switch (playlistType) {
            case PLAYLIST:
                return AlEventName.PLAYLIST_PROPERTY; // プレイリストプロパティ

            case FAVORITELIST:
                return AlEventName.FAVORITE_PROPERTY; // お気に入りプロパティ

            default:
                return null;
        }
    }

    /**
     * Covers the six listed states, and any other PlayState throws IllegalArgumentException.
     * toPlayerStateReceive maps the same six states but returns UNKNOWN for the rest instead of
     * throwing.
     */
    @NonNull
    public static AlEventName toPlayStateEventName(@NonNull final Const.PlayState playState) {
        switch (playState) {
            case PAUSED:
                return AlEventName.PAUSED_OBTAINED_PLAYER; // 再生状態 一時停止

            case PLAYING:
                return AlEventName.PLAYING_OBTAINED_PLAYER; // 再生状態 再生中

            case FF:
                return AlEventName.FF_OBTAINED_PLAYER; // 再生状態 早送り

            case REW:
                return AlEventName.REW_OBTAINED_PLAYER; // 再生状態 巻き戻し

            case PAUSED_FF:
                return AlEventName.PAUSED_FF_OBTAINED_PLAYER; // 再生状態 早送り時一時停止

            case PAUSED_REW:
                return AlEventName.PAUSED_REW_OBTAINED_PLAYER; // 再生状態 巻き戻し時一時停止

            default:
                throw new IllegalArgumentException("Invalid PlayState !!");
        }
    }

    /**
     * Passes HomeNetworkType.NONE, so a HOME_NETWORK source converted here always becomes UNKNOWN;
     * callers that know the home-network kind need toFunctionSourceWithHomeNetwork to get a
     * specific value.
     */
    public static AlFunctionSource toFunctionSource(FunctionSource.Type type) {
        return toFunctionSourceWithHomeNetwork(type, DlnaPlayerModel.HomeNetworkType.NONE);
    }

    /**
     * homeNetworkType is read only when type is HOME_NETWORK; for every other type it is ignored
     * and may even be null without harm. HDMI and HDMI1 to HDMI4 collapse onto INPUT_HDMI, and
     * types with no case give UNKNOWN.
     */
    public static AlFunctionSource toFunctionSourceWithHomeNetwork(FunctionSource.Type type, DlnaPlayerModel.HomeNetworkType homeNetworkType) {

        AlFunctionSource alFunctionSource;
        switch (type) {
            case OTHER:
                alFunctionSource = AlFunctionSource.OTHER;
                break;
            case CD:
                alFunctionSource = AlFunctionSource.SOURCE_DISC;
                break;
            case USB:
                alFunctionSource = AlFunctionSource.SOURCE_USB;
                break;
            case IPHONE:
                alFunctionSource = AlFunctionSource.SOURCE_IPOD;
                break;
            case TUNER:
                alFunctionSource = AlFunctionSource.SOURCE_TUNER;
                break;
            case FM:
                alFunctionSource = AlFunctionSource.SOURCE_FM;
                break;
            case AM:
                alFunctionSource = AlFunctionSource.SOURCE_AM;
                break;
            case DAB:
                alFunctionSource = AlFunctionSource.SOURCE_DAB;
                break;
            case SXM:
                alFunctionSource = AlFunctionSource.SOURCE_SIRIUS_XM;
                break;
            case BT_PHONE:
                alFunctionSource = AlFunctionSource.SOURCE_BT_PHONE;
                break;
            case HOME_NETWORK:
                // Example: HOME_NETWORK with MOBILE_CONTENTS gives MOBILE_CONTENT, while
                // HOME_NETWORK with NONE gives UNKNOWN, which is the result toFunctionSource
                // produces for this type. A null homeNetworkType throws here.
                switch (homeNetworkType) {
                    case NONE:
                        alFunctionSource = AlFunctionSource.UNKNOWN;
                        break;
                    case HOMENETWORK:
                        alFunctionSource = AlFunctionSource.HOME_NETWORK;
                        break;
                    case MOBILE_CONTENTS:
                        alFunctionSource = AlFunctionSource.MOBILE_CONTENT;
                        break;
                    case OTHER_MOBILE_CONTENTS:
                        alFunctionSource = AlFunctionSource.OTHER_MOBILE_CONTENTS;
                        break;
                    default:
                        alFunctionSource = AlFunctionSource.SOURCE_DISC;
                        break;
                }
                break;
            case WALKMAN:
                alFunctionSource = AlFunctionSource.SOURCE_WALKMAN;
                break;
            case AUDIO_IN:
                alFunctionSource = AlFunctionSource.INPUT_AUDIO_IN;
                break;
            case USB_DAC:
                alFunctionSource = AlFunctionSource.INPUT_USB_AUDIO;
                break;
            case DISC:
                alFunctionSource = AlFunctionSource.INPUT_BD_DVD;
                break;
            case GAME:
                alFunctionSource = AlFunctionSource.INPUT_GAME;
                break;
            case SAT_CATV:
                alFunctionSource = AlFunctionSource.INPUT_SAT_CATV;
                break;
            case VIDEO:
                alFunctionSource = AlFunctionSource.INPUT_VIDEO;
                break;
            case TV:
                alFunctionSource = AlFunctionSource.INPUT_TV;
                break;
            case HDMI:
            case HDMI1:
            case HDMI2:
            case HDMI3:
            case HDMI4:
                alFunctionSource = AlFunctionSource.INPUT_HDMI;
                break;
            case ANALOG:
                alFunctionSource = AlFunctionSource.INPUT_ANALOG;
                break;
            case BT_AUDIO:
                alFunctionSource = AlFunctionSource.INPUT_BT_AUDIO;
                break;
            case COAXIAL:
                alFunctionSource = AlFunctionSource.INPUT_COAXIAL;
                break;
            case OPTICAL:
                alFunctionSource = AlFunctionSource.INPUT_OPTICAL;
                break;
            case SOURCE_OFF:
                alFunctionSource = AlFunctionSource.INPUT_SOURCE_OFF;
                break;
            case SOURCE:
                alFunctionSource = AlFunctionSource.INPUT_SOURCE;
                break;
            case AIR_PLAY:
                alFunctionSource = AlFunctionSource.INPUT_AIR_PLAY;
                break;
            case MUSIC_SERVICE:
                alFunctionSource = AlFunctionSource.MUSIC_SERVICE_OTHER;
                break;
            case RADIKO:
                alFunctionSource = AlFunctionSource.MUSIC_SERVICE_RADIKO;
                break;
            case USB_VIDEO:
                alFunctionSource = AlFunctionSource.USB_VIDEO;
                break;
            case USB_A_INPUT:
                alFunctionSource = AlFunctionSource.USB_A_INPUT;
                break;
            case SPOTIFY:
                alFunctionSource = AlFunctionSource.SPOTIFY;
                break;
            case TA:
                alFunctionSource = AlFunctionSource.TA;
                break;
            case ALARM:
                alFunctionSource = AlFunctionSource.ALARM;
                break;
            case TEL_INTERRUPT:
                alFunctionSource = AlFunctionSource.TEL_INTERRUPT;
                break;
            case ALEXA:
                alFunctionSource = AlFunctionSource.ALEXA;
                break;
            case S_CAST:
                alFunctionSource = AlFunctionSource.SCAST;
                break;
            case GOOGLE_CAST:
                alFunctionSource = AlFunctionSource.GOOGLE_CAST;
                break;
            case MEDIA_BOX:
                alFunctionSource = AlFunctionSource.MEDIA_BOX;
                break;
            default:
                alFunctionSource = AlFunctionSource.UNKNOWN;
                break;
        }
        return alFunctionSource;
    }

    /**
     * Package-private. The eight listed codecs map across by name, and any other codec becomes
     * UNKNOWN; a null codec throws at the switch.
     */
    static AlMediaFile.Codec toMediaFileCodec(MediaFile.Codec codec) {

        AlMediaFile.Codec alMediaFileCodec;
        switch (codec) {
            case MP3:
                alMediaFileCodec = AlMediaFile.Codec.MP3;
                break;
            case AACLC:
                alMediaFileCodec = AlMediaFile.Codec.AACLC;
                break;
            case HEAAC:
                alMediaFileCodec = AlMediaFile.Codec.HEAAC;
                break;
            case PCM:
                alMediaFileCodec = AlMediaFile.Codec.PCM;
                break;
            case WMA:
                alMediaFileCodec = AlMediaFile.Codec.WMA;
                break;
            case FLAC:
                alMediaFileCodec = AlMediaFile.Codec.FLAC;
                break;
            case ALAC:
                alMediaFileCodec = AlMediaFile.Codec.ALAC;
                break;
            case DSD:
                alMediaFileCodec = AlMediaFile.Codec.DSD;
                break;
            default:
                alMediaFileCodec = AlMediaFile.Codec.UNKNOWN;
                break;
        }
        return alMediaFileCodec;
    }

    /**
     * Same pattern as toMediaFileCodec, for container formats: eight formats map across by name,
     * all others become UNKNOWN, and null throws.
     */
    static AlMediaFile.Format toMediaFileFormat(MediaFile.Format format) {

        AlMediaFile.Format alMediaFileFormat;
        switch (format) {
            case MP3:
                alMediaFileFormat = AlMediaFile.Format.MP3;
                break;
            case MP4:
                alMediaFileFormat = AlMediaFile.Format.MP4;
                break;
            case WAV:
                alMediaFileFormat = AlMediaFile.Format.WAV;
                break;
            case WMA:
                alMediaFileFormat = AlMediaFile.Format.WMA;
                break;
            case FLAC:
                alMediaFileFormat = AlMediaFile.Format.FLAC;
                break;
            case AIFF:
                alMediaFileFormat = AlMediaFile.Format.AIFF;
                break;
            case DSF:
                alMediaFileFormat = AlMediaFile.Format.DSF;
                break;
            case DSDIFF:
                alMediaFileFormat = AlMediaFile.Format.DSDIFF;
                break;
            default:
                alMediaFileFormat = AlMediaFile.Format.UNKNOWN;
                break;
        }
        return alMediaFileFormat;
    }

    /**
     * Turns a displayed label back into a category by comparing it with the localized strings, so
     * text must be exactly the string shown in the UI, not a resource key. No match returns null,
     * which callers must check. A null text throws NullPointerException at the first equals.
     * Checks run in the written order, so the first equal string wins.
     */
    @CheckResult
    public static AlPlayerSettingCategory parsePlayerSettingCategory(String text) {
        // The context is fetched and the strings are read on every call, not cached, so
        // comparisons use the strings of the configuration current at call time.
        Context context = SongPal.getContext();
        if (text.equals(context.getString(R.string.player_setting_sound))) {
            return AlPlayerSettingCategory.SOUND;
        }
        if (text.equals(context.getString(R.string.player_setting_direct_mode))) {
            return AlPlayerSettingCategory.DIRECT_MODE;
        }
        if (text.equals(context.getString(R.string.player_setting_output))) {
            return AlPlayerSettingCategory.OUTPUT_SETTING;
        }
        if (text.equals(context.getString(R.string.player_setting_dsd_playback))) {
            return AlPlayerSettingCategory.DSD_PLAYBACK;
        }
        return null;
    }

    /**
     * Matches only the shared on and off labels; any other text, including different wording for
     * the same state, returns null.
     */
    @CheckResult
    public static AlPlayerSettingCheckBoxTypeValue parseCheckBoxValue(String text) {
        Context context = SongPal.getContext();
        if (text.equals(context.getString(R.string.common_on))) {
            return AlPlayerSettingCheckBoxTypeValue.ON;
        }
        if (text.equals(context.getString(R.string.common_off))) {
            return AlPlayerSettingCheckBoxTypeValue.OFF;
        }
        return null;
    }

    @NonNull
    public static AlPlayerSettingCheckBoxTypeValue toCheckBoxValue(boolean on) {
        return (on)? AlPlayerSettingCheckBoxTypeValue.ON : AlPlayerSettingCheckBoxTypeValue.OFF;
    }

    /**
     * Two presets are renamed on the way: POPS becomes POP and HEAVY becomes ROCK; the rest map by
     * name. Presets not listed throw IllegalArgumentException.
     */
    @NonNull
    public static AlPlayerSettingEqValue toEqValue(@NonNull final Const.EqPreset eqPreset) {
        switch (eqPreset) {
            case OFF:
                return AlPlayerSettingEqValue.OFF; // オフ

            case JAZZ:
                return AlPlayerSettingEqValue.JAZZ; // ジャズ

            case POPS:
                return AlPlayerSettingEqValue.POP; // ポップ

            case SOUL:
                return AlPlayerSettingEqValue.SOUL; // ソウル

            case HEAVY:
                return AlPlayerSettingEqValue.ROCK; // ロック

            case BASS_BOOST:
                return AlPlayerSettingEqValue.BASS_BOOST; // バスブースト

            case USER1:
                return AlPlayerSettingEqValue.USER_DEFINED1; // ユーザー定義1

            case USER2:
                return AlPlayerSettingEqValue.USER_DEFINED2; // ユーザー定義2

            case CUSTOM:
                return AlPlayerSettingEqValue.CUSTOM; // カスタム

            case UNIQUE:
                return AlPlayerSettingEqValue.UNIQUE; // ユニーク

            case TREBLE_BOOST:
                return AlPlayerSettingEqValue.TREBLE_BOOST; // トレブルブースト

            case EASY_LISTENING:
                return AlPlayerSettingEqValue.EASY_LISTENING; // イージーリスニング

            default:
                throw new IllegalArgumentException("Invalid EqPreset !!");
        }
    }

    /**
     * Text-based counterpart of toEqValue, compared with the localized equalizer labels in the
     * order written; if two labels ever read the same in some locale, the earlier check wins.
     * Unmatched text returns null.
     */
    @CheckResult
    public static AlPlayerSettingEqValue parseEqValue(String text) {
        Context context = SongPal.getContext();
        if (text.equals(context.getString(R.string.eq_off))) {
            return AlPlayerSettingEqValue.OFF;
        }
        if (text.equals(context.getString(R.string.eq_rock))) {
            return AlPlayerSettingEqValue.ROCK;
        }
        if (text.equals(context.getString(R.string.eq_pop))) {
            return AlPlayerSettingEqValue.POP;
        }
        if (text.equals(context.getString(R.string.eq_jazz))) {
            return AlPlayerSettingEqValue.JAZZ;
        }
        if (text.equals(context.getString(R.string.eq_unique))) {
            return AlPlayerSettingEqValue.UNIQUE;
        }
        if (text.equals(context.getString(R.string.eq_soul))) {
            return AlPlayerSettingEqValue.SOUL;
        }
        if (text.equals(context.getString(R.string.eq_easy_listening))) {
            return AlPlayerSettingEqValue.EASY_LISTENING;
        }
        if (text.equals(context.getString(R.string.eq_bass_boost))) {
            return AlPlayerSettingEqValue.BASS_BOOST;
        }
        if (text.equals(context.getString(R.string.eq_treble_boost))) {
            return AlPlayerSettingEqValue.TREBLE_BOOST;
        }
        if (text.equals(context.getString(R.string.eq_custom))) {
            return AlPlayerSettingEqValue.CUSTOM;
        }
        if (text.equals(context.getString(R.string.eq_user1))) {
            return AlPlayerSettingEqValue.USER_DEFINED1;
        }
        if (text.equals(context.getString(R.string.eq_user2))) {
            return AlPlayerSettingEqValue.USER_DEFINED2;
        }
        return null;
    }

    /**
     * The direct-mode label is also matched as a category in parsePlayerSettingCategory, so the
     * same text yields a category or an item depending on which parser is called. Unmatched text
     * returns null, and null text throws.
     */
    @CheckResult
    public static AlPlayerSettingItem parsePlayerSettingItem(String text) {
        Context context = SongPal.getContext();
        if (text.equals(context.getString(R.string.player_setting_direct_mode))) {
            return AlPlayerSettingItem.DIRECT_MODE;
        }
        if (text.equals(context.getString(R.string.player_setting_equalizer))) {
            return AlPlayerSettingItem.EQUALIZER;
        }
        if (text.equals(context.getString(R.string.player_setting_vpt))) {
            return AlPlayerSettingItem.VPT;
        }
        if (text.equals(context.getString(R.string.player_setting_dynamic_normalizer))) {
            return AlPlayerSettingItem.DYNAMIC_NORMALIZER;
        }
        if (text.equals(context.getString(R.string.player_setting_source_direct))) {
            return AlPlayerSettingItem.SOURCE_DIRECT;
        }
        if (text.equals(context.getString(R.string.player_setting_dsee_hx))) {
            return AlPlayerSettingItem.DSEE_HX;
        }
        if (text.equals(context.getString(R.string.player_setting_dsd_usb_output))) {
            return AlPlayerSettingItem.DSD_USB_OUTPUT;
        }
        if (text.equals(context.getString(R.string.player_setting_dop_output_muting))) {
            return AlPlayerSettingItem.DOP_OUTPUT_MUTTING;
        }
        if (text.equals(context.getString(R.string.player_setting_dsd_playback_filter))) {
            return AlPlayerSettingItem.DSD_PLAYBACK_FILTER;
        }
        if (text.equals(context.getString(R.string.player_setting_dsd_playback_gain))) {
            return AlPlayerSettingItem.DSD_PLAYBACK_GAIN;
        }
        if (text.equals(context.getString(R.string.player_setting_crossfade))) {
            return AlPlayerSettingItem.CROSSFADE;
        }
        return null;
    }

    /**
     * The four listed modes map by name; any other mode throws IllegalArgumentException.
     */
    @NonNull
    public static AlPlayerSettingVptValue toVptValue(@NonNull final Const.VptMode vptMode) {
        switch (vptMode) {
            case CLUB:
                return AlPlayerSettingVptValue.CLUB; // クラブ

            case STUDIO:
                return AlPlayerSettingVptValue.STUDIO; // スタジオ

            case CONCERT_HALL:
                return AlPlayerSettingVptValue.CONCERT_HALL; // コンサートホール

            case OFF:
                return AlPlayerSettingVptValue.OFF; // オフ

            default:
                throw new IllegalArgumentException("Invalid VptMode !!");
        }
    }

    /**
     * Text-based counterpart of toVptValue; unmatched text returns null and null text throws at
     * the first equals.
     */
    @CheckResult
    public static AlPlayerSettingVptValue parseVptValue(String text) {
        Context context = SongPal.getContext();
        if (text.equals(context.getString(R.string.vpt_off))) {
            return AlPlayerSettingVptValue.OFF;
        }
        if (text.equals(context.getString(R.string.vpt_studio))) {
            return AlPlayerSettingVptValue.STUDIO;
        }
        if (text.equals(context.getString(R.string.vpt_club))) {
            return AlPlayerSettingVptValue.CLUB;
        }
        if (text.equals(context.getString(R.string.vpt_concert_hall))) {
            return AlPlayerSettingVptValue.CONCERT_HALL;
        }
        return null;
    }

    /**
     * Never throws for an unlisted state: anything outside the six listed states becomes UNKNOWN.
     * A null playState still throws at the switch.
     */
    @NonNull
    public static AlPlayerState.Receive toPlayerStateReceive(@NonNull Const.PlayState playState) {
        switch (playState) {
            case PAUSED:
                return AlPlayerState.Receive.PAUSED; // 一時停止

            case PLAYING:
                return AlPlayerState.Receive.PLAYING; // 再生中

            case FF:
                return AlPlayerState.Receive.FF; // 早送り

            case REW:
                return AlPlayerState.Receive.REW; // 巻き戻し

            case PAUSED_FF:
                return AlPlayerState.Receive.PAUSED_FF; // 早送り時一時停止

            case PAUSED_REW:
                return AlPlayerState.Receive.PAUSED_REW; // 巻き戻し時一時停止

            default:
                return AlPlayerState.Receive.UNKNOWN; // 保留中など
        }
    }

    /**
     * Resolves the category in three passes. A TandemTreeItem root with a setting item and
     * identifier is classified by its assortment. If that yields nothing, the root's title
     * presenter decides. Finally refineSettingCategory may replace UNKNOWN by looking at the
     * parent. Example: a TandemTreeItem with assortment SYSTEM_LIGHTING gives LIGHTING_CONTROL
     * without the presenter being read. categoryRoot must not be null, because the fallback calls
     * getTitlePresenter on it, so a null from findCategoryRoot has to be filtered out before
     * calling.
     */
    public static AlSettingCategory toSettingCategory(TreeItem categoryRoot, TreeItem parent) {
        AlSettingCategory category = null;

        // All three checks guard the chained calls: && stops before a null setting item or
        // identifier would be dereferenced on the next line.
        if (categoryRoot instanceof TandemTreeItem && ((TandemTreeItem) categoryRoot).getSettingItem() != null &&
                ((TandemTreeItem) categoryRoot).getSettingItem().getIdentifier() != null) {
            TdmSettingItemIdentifier.Assortment assortment = ((TandemTreeItem) categoryRoot).getSettingItem().getIdentifier().getAssortment();
            // Assortments without a case leave category null, which sends the lookup on to the
            // presenter below.
            switch (assortment) {
                case ROOT_SOUND:
                    category = AlSettingCategory.SOUND;
                    break;
                case SYSTEM_DISPLAY:
                    category = AlSettingCategory.DISPLAY;
                    break;
                case SYSTEM_SPEAKER_SETUP:
                    category = AlSettingCategory.SPEAKER;
                    break;
                case SYSTEM_CLOCK_TIMER:
                    category = AlSettingCategory.CLOCK_TIMER;
                    break;
                case SYSTEM_POWER_STATUS:
                    category = AlSettingCategory.POWER_STATUS;
                    break;
                case SYSTEM_SYSTEM:
                    category = AlSettingCategory.SYSTEM;
                    break;
                case SYSTEM_LIGHTING:
                    category = AlSettingCategory.LIGHTING_CONTROL;
                    break;
                // These two assortments log under differently named categories: speaker action
                // control as PARTY_BOOSTER and whole-system setup as OTHER.
                case SYSTEM_SPEAKER_ACTION_CONTROL:
                    category = AlSettingCategory.PARTY_BOOSTER;
                    break;
                case SYSTEM_WHOLE_SYSTEM_SETUP:
                    category = AlSettingCategory.OTHER;
                    break;
                default:
                    break;
            }
        }

        // Assortment が取れたときには無視する、
        // 取れない時には Presenter から判定
        if (category == null) {
            category = toSettingCategoryFromPresenter(categoryRoot.getTitlePresenter());
        }

        category = refineSettingCategory(category, parent);
        return category;
    }

    /**
     * Never returns null, which refineSettingCategory depends on when it calls equals on the
     * result. A null presenter, or one that is not a ResourcePresenter, gives UNKNOWN. A
     * ResourcePresenter id that matches none of the listed category strings gives OTHER. Example:
     * a title from setting_category_app gives SONGPAL_SETTING.
     */
    private static AlSettingCategory toSettingCategoryFromPresenter(Presenter presenter) {
        final String tag = "SettingCategory";
        AlSettingCategory category = AlSettingCategory.UNKNOWN;

        if (presenter == null ) {
            SpLog.debug(tag,"category == null");
            return AlSettingCategory.UNKNOWN;
        }
        else if (presenter instanceof ResourcePresenter) {
            int id =  ((ResourcePresenter) presenter).getResourceId();
            if (id == R.string.setting_category_system) {
                category = AlSettingCategory.SYSTEM;
            }
            else if (id == R.string.setting_category_sound) {
                category = AlSettingCategory.SOUND;
            }
            else if (id == R.string.setting_category_speaker) {
                category = AlSettingCategory.SPEAKER;
            }
            else if (id == R.string.setting_category_display) {
                category = AlSettingCategory.DISPLAY;
            }
            else if (id == R.string.setting_category_clock_timer) {
                category = AlSettingCategory.CLOCK_TIMER;
            }
            else if (id == R.string.setting_category_power_status) {
                category = AlSettingCategory.POWER_STATUS;
            }
            else if (id == R.string.setting_category_about) {
                category = AlSettingCategory.ABOUT;
            }
            else if (id == R.string.setting_category_app) {
                category = AlSettingCategory.SONGPAL_SETTING;
            }
            else if (id == R.string.setting_category_party_booster) {
                category = AlSettingCategory.PARTY_BOOSTER;
            }
            else if (id == R.string.setting_category_lighting) {
                category = AlSettingCategory.LIGHTING_CONTROL;
            }
            else if (id == R.string.setting_category_other) {
                category = AlSettingCategory.OTHER;
            }
            else {
                category = AlSettingCategory.OTHER;
            }
        }
        else {
            SpLog.debug(tag,"category != ResourcePresenter");
            return AlSettingCategory.UNKNOWN;
        }

        return category;
    }

    /**
     * Only an UNKNOWN category can change; any other value passes through untouched. Whenever
     * category is UNKNOWN, parent and its display type must be non-null, because both are
     * dereferenced.
     */
    private static AlSettingCategory refineSettingCategory(AlSettingCategory category, TreeItem parent) {
        // categoryRootの判定だけでは分からなかった部分の判定はここにいれる
        if (category.equals(AlSettingCategory.UNKNOWN)) {
            // Checked first: a parent shown as the one-touch-play selection makes the category
            // PUSH_AND_PLAY whatever the parent's item type is.
            if (parent.getDisplayType().equals(TreeItem.DisplayType.X_ONE_TOUCH_PLAY_SELECTION)) {
                category = AlSettingCategory.PUSH_AND_PLAY;
            }
            else if (parent instanceof ScalarTreeItem) {
                SettingItem item = ((ScalarTreeItem) parent).getSettingItem();
                if (item != null) {
                    // LED揺らぎ調整の項目は照明カテゴリとして扱う
                    final String LED_FLUCTUATION_ADJUSTMENT = "led-fluctuation-adjustment";
                    // With the constant on the left of equals, a setting item without a name just
                    // leaves the category as UNKNOWN.
                    String name = item.getName();
                    if (LED_FLUCTUATION_ADJUSTMENT.equals(name)) {
                        category = AlSettingCategory.LIGHTING_CONTROL;
                    }
                }
            }
        }
        return category;
    }


    /**
     * Each link of service, device id, foundation and registered device is checked; a missing link
     * logs a warning and returns null, so callers must handle a null result. Only the plain device
     * log is built here, never a group log; createTargetLog handles group membership.
     */
    public static RemoteDeviceLog createRemoteDeviceLog(FoundationService foundationService, DeviceId deviceId) {

        if (foundationService == null) {
            SpLog.warn(logTag, "createRemoteDeviceLog: service == null");
            return null;
        }
        if (deviceId == null) {
            SpLog.warn(logTag, "createRemoteDeviceLog: deviceId == null");
            return null;
        }
        Foundation foundation = foundationService.getFoundation();
        if (foundation == null) {
            SpLog.warn(logTag, "createRemoteDeviceLog: foundation == null");
            return null;
        }

        SpeakerDevice device = foundation.getDeviceRegistry().getDevice(deviceId);
        if (device == null) {
            SpLog.warn(logTag, "createRemoteDeviceLog: device == null");
            return null;
        }

        return new RemoteDeviceLog(device);
    }

    /**
     * Same as createRemoteDeviceLog, with the FoundationService held by LoggerWrapper; if that
     * service is null, the result is null after a warning.
     */
    public static RemoteDeviceLog createRemoteDeviceLogForId(DeviceId deviceId) {
        return createRemoteDeviceLog(LoggerWrapper.getFoundationService(), deviceId);
    }

    /**
     * Picks the most specific log target for a device id. Group membership is checked first: an
     * MrGroup found by the device id wins, then an McGroup registered under that id, and only then
     * the device itself. For a device, its Tandem capabilities choose among the group-style logs.
     * A device without Tandem, or whose capabilities match no branch, gets a plain
     * RemoteDeviceLog. A missing service, id, foundation or device gives null.
     */
    public static TargetLog createTargetLog(FoundationService foundationService, DeviceId deviceId) {

        if (foundationService == null) {
            SpLog.warn(logTag, "createTargetLog: service == null");
            return null;
        }

        if (deviceId == null) {
            SpLog.warn(logTag, "createTargetLog: deviceId == null");
            return null;
        }

        Foundation foundation = foundationService.getFoundation();
        if (foundation == null) {
            SpLog.warn(logTag, "createTargetLog: foundation == null");
            return null;
        }

        // Because the group lookups come before the device lookup, an id that belongs to a group
        // yields a group log even when the device is registered as well.
        MrGroup mrGroup = foundation.getMrGroupRegistry().findGroupByDeviceId(deviceId);
        if (mrGroup != null) {
            SpLog.debug(logTag, "createTargetLog: create MrGroupLog");
            return new MrGroupLog(mrGroup, foundation);
        }

        // Unlike the MrGroup search above, this is a direct registry lookup keyed by the device
        // id.
        McGroup mcGroup = foundation.getMcGroupRegistry().getGroup(deviceId);
        if (mcGroup != null) {
            SpLog.debug(logTag, "createTargetLog: create McGroupLog");
            return new McGroupLog(mcGroup, foundation);
        }

        Device device = foundation.getDeviceRegistry().getDevice(deviceId);
        if (device == null) {
            SpLog.warn(logTag, "createTargetLog: device == null");
            return null;
        }

        // Fetched before the capability checks but passed only to the BtMcGroupLog and
        // StereoPairGroupLog branches; the other branches do not use it.
        BtMcGroupModel btMcGroupModel = foundationService.getBtMcGroupModel(deviceId);

        Tandem tandem = device.getTandem();
        device.getMc();
        // Capabilities are tested in a fixed order, so a device reporting several of them gets the
        // first match: BtMcGroup, then stereo pair, then wireless party chain, then party connect.
        // The editable and non-editable variants of stereo pair and party connect lead to the same
        // log type.
        if (tandem != null) {
            if (tandem.getCapability().isBtMcGroup()) {
                SpLog.debug(logTag, "createTargetLog: create BtMcGroupLog");
                return BtMcGroupLog.create(foundation, btMcGroupModel, device);

            } else if (tandem.getCapability().isBtStereoPair() || tandem.getCapability().isBtStereoPairNonEditable()) {
                SpLog.debug(logTag, "createTargetLog: create StereoPairGroupLog");
                return StereoPairGroupLog.create(foundation, btMcGroupModel, device);

            } else if (tandem.getCapability().isWirelessPartyChain()) {
                SpLog.debug(logTag, "createTargetLog: create BtBcGroupLog");
                return new BtBcGroupLog(device);

            } else if (tandem.getCapability().isBtPartyConnect() || tandem.getCapability().isBtPartyConnectNonEditable()) {
                SpLog.debug(logTag, "createTargetLog: create PartyConnectGroupLog");
                return new PartyConnectGroupLog(device);
            }
        }

        SpLog.debug(logTag, "createTargetLog: create RemoteDeviceLog");
        return new RemoteDeviceLog(device);
    }

    /**
     * Convenience form of createTargetLog that takes the FoundationService from LoggerWrapper,
     * with the same null results when any link is missing.
     */
    public static TargetLog createTargetLogForId(DeviceId deviceId) {
        return createTargetLog(LoggerWrapper.getFoundationService(), deviceId);
    }
}
