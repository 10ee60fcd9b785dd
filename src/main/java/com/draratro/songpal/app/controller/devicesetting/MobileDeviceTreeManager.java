/*
 * Builds the fixed settings tree for the phone's own player and hands it out through getRootItem.
 * The constructor builds the tree top down: a hidden root, then a sound group, an output-setting
 * group with a nested DSD playback group, a Direct mode leaf and an audio source output leaf, in
 * that order. Each item gets the same MobileDeviceTreeUpdater and its parent. The updater then
 * indexes every item below the root and fills in their summary texts from the playback service.
 * refresh does nothing, so texts change only through the updater.
 */
package com.draratro.songpal.app.controller.devicesetting;

import android.content.Context;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.devicesetting.MobileDeviceSettingItem.Type;
import com.draratro.songpal.app.util.TwoFacePresenter;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;

/**
 * スマホ端末のDevice Settingを構成するtreeを作成する。また状態を更新する。
 * refreshメソッドはスマホ端末では不要。（外部から何か状態変化を検知して更新する必要はない。）
 */
public class MobileDeviceTreeManager implements TreeManager<MobileDeviceTreeItem, TwoFacePresenter> {

    /**
     * Shared by every item in the tree. It holds the key-to-item map that registerItems fills, and
     * it reads and writes the service state behind each summary.
     */
    private final MobileDeviceTreeUpdater treeUpdater;
    private MobileDeviceTreeItem rootItem; // treeのルート。子ツリーを追加されて、内部アイテム構造が動的に構成される。

    /**
     * The order matters: all children must be attached before registerItems walks the tree, and
     * registerItems must run before refreshItemTexts, because refreshItemTexts only visits items
     * already in the updater's map. With an empty map no summary would be set.
     */
    MobileDeviceTreeManager(PlaybackService playbackService, IDevicesConnectionStateProvider connectionStateProvider) {
        // 各種状態を保持。
        treeUpdater = new MobileDeviceTreeUpdater(playbackService, connectionStateProvider);
        // rootのアイテムを作成。
        MobileDeviceSettingItem rootSettingItem = MobileDeviceSettingItem.create("___root___id____",
                "root", false, Type.SOUND);
        // The root is built with a null parent and is never put into the updater's map, because
        // registerItems starts from the root's children. Its key is therefore never matched by any
        // switch in the updater. The final true is passed for every item that is given children;
        // leaves get false.
        rootItem = new MobileDeviceTreeItem(treeUpdater, null, rootSettingItem, true);

        // サウンド（親アイテム）
        // 子アイテムも作成される。
        rootItem.addChild(createSoundItem()); // (SOUND)

        // 出力設定(親アイテム)
        // 子アイテムも作成される
        rootItem.addChild(createOutputSettingItem());

        // Directモード
        addDirectModeItem();
        // 音源出力
        addAudioSourceOutputItem(playbackService);

        // アイテムを登録し、各項目のテキストを更新。
        treeUpdater.registerItems(rootItem);
        // Sets each registered item's summary from the current service state. Keys with no case
        // there, such as the audio source output item, keep whatever summary they were created
        // with.
        treeUpdater.refreshItemTexts();
    }

    /**
     * 音源出力の子アイテムを追加。
     *
     * @param playbackService サービス
     */
    private void addAudioSourceOutputItem(PlaybackService playbackService) {
        // Read once, when the tree is built. Nothing here re-reads it later, because refresh is
        // empty.
        boolean isAvailable = playbackService.isUsbAudioDeviceConnected();
        MobileDeviceSettingItem sourceOutputSetting = MobileDeviceSettingItem.create("xxxx_audio_source_output_xxxx",
                getString(R.string.gd), isAvailable, Type.AUDIO_SOURCE_OUTPUT_SETTING);
        // A leaf directly under the root. The updater's logging walk stops at this item itself, so
        // a change to it is never logged, since its key is not in that switch.
        rootItem.addChild(new MobileDeviceTreeItem(treeUpdater, rootItem, sourceOutputSetting, false));
    }

    /**
     * Directモードの子アイテム（OSの設定を使用ボタン）を追加。
     */
    private void addDirectModeItem() {
        MobileDeviceSettingItem directModeSetting = MobileDeviceSettingItem.create("xxxx_direct_mode_md_xxxx",
                getString(R.string.ei), true, Type.USE_OS_SETTING);
        // A leaf directly under the root. logSettingChange lists its key, so changes to it are
        // logged.
        rootItem.addChild(new MobileDeviceTreeItem(treeUpdater, rootItem, directModeSetting, false));
    }

    /**
     * 出力設定の親アイテムを作成。
     *
     * @return 親アイテム。
     */
    private MobileDeviceTreeItem createOutputSettingItem() {
        // 親アイテム
        MobileDeviceSettingItem baseOutputSetting = MobileDeviceSettingItem.createDirectory("xxxx_output_setting_md_root_xxxx",
                getString(R.string.jc), true);
        // Parent for the DSD output choice and the DSD playback subgroup. Its key falls into the
        // default branch of logSettingChange, so changes inside this branch are not logged.
        MobileDeviceTreeItem outputItem = new MobileDeviceTreeItem(treeUpdater, rootItem, baseOutputSetting, true);

        // 子アイテムを作成。 DSD Output (USB SELECTION_LIST)
        MobileDeviceSettingItem dsdUsbOutputSetting = MobileDeviceSettingItem.create("xxxx_dsd_usb_output_md_xxxx",
                getString(R.string.Nb), true, Type.SELECTION_LIST);
        // Options are added as the texts of these resources. applySettingChange later compares the
        // chosen summary against the same three resources to pick PCM, DOP or NATIVE, so the two
        // lists must stay in step.
        dsdUsbOutputSetting.addOption(getString(R.string.Wb));
        dsdUsbOutputSetting.addOption(getString(R.string.Sb));
        dsdUsbOutputSetting.addOption(getString(R.string.Qb));
        outputItem.addChild(new MobileDeviceTreeItem(treeUpdater, outputItem, dsdUsbOutputSetting, false));

        // DSD Playback (分類)
        MobileDeviceSettingItem dsdSubCategory = MobileDeviceSettingItem.createDirectory("xxxx_dsd_playback_md_root_xxxx",
                getString(R.string.Yb), true);
        // 分類項目も親
        MobileDeviceTreeItem dsdPlaybackSettingItem = new MobileDeviceTreeItem(treeUpdater, outputItem, dsdSubCategory, true);
        // The subgroup goes one level deeper, so its leaves sit three levels below the root.
        // logSettingChange still climbs from them up to the output-setting item.
        outputItem.addChild(dsdPlaybackSettingItem);//親に追加

        // 子アイテムを作成。 DSD Filter (SELECTION_LIST)
        MobileDeviceSettingItem dsdFilterSetting = MobileDeviceSettingItem.create("xxxx_dsd_playback_filter_md_xxxx",
                getString(R.string.ac), true, Type.SELECTION_LIST);
        dsdFilterSetting.addOption(getString(R.string.ec));
        dsdFilterSetting.addOption(getString(R.string.cc));
        // The filter options match the strings getDsdFilterText and applySettingChange use for
        // TYPE_A and TYPE_B.
        dsdPlaybackSettingItem.addChild(new MobileDeviceTreeItem(treeUpdater, dsdPlaybackSettingItem, dsdFilterSetting, false));

        // 子アイテムを作成。 DSD Gain (SELECTION_LIST)
        MobileDeviceSettingItem dsdGainSetting = MobileDeviceSettingItem.create("xxxx_dsd_playback_gain_md_xxxx",
                getString(R.string.bc), true, Type.SELECTION_LIST);
        dsdGainSetting.addOption(getString(R.string.Ob));
        dsdGainSetting.addOption(getString(R.string.Ub));
        // The gain options match the strings used for GAIN_0DB and GAIN_3DB in the updater.
        dsdPlaybackSettingItem.addChild(new MobileDeviceTreeItem(treeUpdater, dsdPlaybackSettingItem, dsdGainSetting, false));

        return outputItem;
    }


    /**
     * サウンドメニューの親アイテムを作成。
     *
     * @return 親アイテム。
     */
    private MobileDeviceTreeItem createSoundItem() {
        // 項目に対応した設定の項目を宣言
        MobileDeviceSettingItem soundSetting = MobileDeviceSettingItem.create("xxxx_sound_md_root_xxxx",
                getString(R.string.ii), true, Type.SOUND);
        // Its key is listed in logSettingChange, so a change to any of the leaves below is logged.
        // refreshSoundRoot looks this item up by the same key.
        MobileDeviceTreeItem soundItem = new MobileDeviceTreeItem(treeUpdater, rootItem, soundSetting, true);

        // 子アイテムを作成（Source Direct)
        MobileDeviceSettingItem sourceDirectSetting = MobileDeviceSettingItem.create("xxxx_source_direct_md_xxxx",
                getString(R.string.hc), true, Type.BOOLEAN);
        soundItem.addChild(new MobileDeviceTreeItem(treeUpdater, soundItem, sourceDirectSetting, false));

        // 子アイテムを作成。 クロスフェード
        MobileDeviceSettingItem crossfadeSetting = MobileDeviceSettingItem.create("xxxx_crossfade_md_xxxx",
                getString(R.string.Zd), true, Type.CROSSFADE);

        soundItem.addChild(new MobileDeviceTreeItem(treeUpdater, soundItem, crossfadeSetting, false));

        // 子アイテムを作成。 イコライザ
        MobileDeviceSettingItem equalizerSetting = MobileDeviceSettingItem.create("xxxx_equalizer_md_xxxx",
                getString(R.string.fe), true, Type.EQUALIZER);

        soundItem.addChild(new MobileDeviceTreeItem(treeUpdater, soundItem, equalizerSetting, false));

        // 子アイテムを作成。 VPT
        MobileDeviceSettingItem vptSetting = MobileDeviceSettingItem.create("xxxx_vpt_md_xxxx",
                getString(R.string.rg), true, Type.VPT);

        soundItem.addChild(new MobileDeviceTreeItem(treeUpdater, soundItem, vptSetting, false));

        // 子アイテムを作成。 ノーマライザー
        MobileDeviceSettingItem normalizerSetting = MobileDeviceSettingItem.create("xxxx_normalizer_md_xxxx",
                getString(R.string.de), true, Type.BOOLEAN);
        soundItem.addChild(new MobileDeviceTreeItem(treeUpdater, soundItem, normalizerSetting, false));

        // 子アイテムを作成。 DSEE HX
        MobileDeviceSettingItem dseeSetting = MobileDeviceSettingItem.create("xxxx_dsee_hx_md_xxxx",
                getString(R.string.ce), true, Type.BOOLEAN);
        soundItem.addChild(new MobileDeviceTreeItem(treeUpdater, soundItem, dseeSetting, false));

        return soundItem;
    }

    /**
     * Looks up the text through the application context on each call. The texts become both labels
     * and selectable option values.
     */
    private String getString(int resId) {
        Context context = SongPal.getContext();
        return context.getString(resId);
    }

    @Override
    public TreeItem<MobileDeviceTreeItem, TwoFacePresenter> getRootItem() {
        // Returns the root built in the constructor. Its children are fixed after construction.
        return rootItem;
    }

    @Override
    public void refresh() {
        // スマホ端末では不要
    }
}
