/*
 * Connects the settings tree to the local playback service. registerItems indexes every item below
 * the root by key. refreshItemTexts then writes each item's summary from the service's current
 * values. applySettingChange goes the other way: it turns a chosen summary string back into an
 * enum and writes it to the service. It then logs the change when the item sits under the sound
 * group or is the Direct mode item. The other methods answer state questions from the service and
 * the connection provider, for callers outside this file.
 */
package com.draratro.songpal.app.controller.devicesetting;

import android.content.Context;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * スマホ端末で利用するtreeの更新を担う責務のクラス。
 */
public class MobileDeviceTreeUpdater {

    // サービスから値を取得したり、値を設定するクラス
    private final PlaybackService playbackService;
    /**
     * Used only for the connected flag passed to the log helpers and returned by isConnected.
     */
    private final IDevicesConnectionStateProvider connectionStateProvider;

    /**
     * TreeItemのKeyからTreeItemを即座にとれるようにするためのmap。ルート以外の
     * 全アイテムを網羅する。
     */
    private final Map<String, MobileDeviceTreeItem> itemMap = new ConcurrentHashMap<>();

    /**
     * MobileDeviceTreeUpdaterを作成する。
     *
     * @param playbackService       ローカルプレーヤーサービス。楽曲の再生をコントロールする。
     * @param connectionStateProvider Localプレーヤーの接続状態を提供するインタフェース。
     */
    public MobileDeviceTreeUpdater(PlaybackService playbackService, IDevicesConnectionStateProvider connectionStateProvider) {
        this.playbackService = playbackService;
        this.connectionStateProvider = connectionStateProvider;
    }

    /**
     * GainのTextを取得する。
     *
     * @param gain DsdGain
     * @return GainのText
     */
    private String getDsdGainText(Const.DsdGain gain) {
        String summary = "";
        // Any other gain value leaves the summary as an empty string. Switching on a null enum
        // throws NullPointerException.
        switch (gain) {
            case GAIN_0DB:
                summary = getString(R.string.Ob);
                break;
            case GAIN_3DB:
                summary = getString(R.string.Ub);
                break;
        }
        return summary;
    }

    /**
     * FilterのTextを取得する。
     *
     * @param filter DsdFilter
     * @return FilterのText
     */
    private String getDsdFilterText(Const.DsdFilter filter) {
        String summary = "";
        // Only TYPE_A and TYPE_B give text. The resources match the filter options the tree
        // manager adds, so the summary shows as one of those choices.
        switch (filter) {
            case TYPE_A:
                summary = getString(R.string.ec);
                break;
            case TYPE_B:
                summary = getString(R.string.cc);
                break;
        }
        return summary;
    }

    /**
     * DsdModeのTextを取得する。
     *
     * @param mode DsdMode
     * @return DsdModeのText
     */
    private String getDsdModeText(Const.DsdMode mode) {
        String summary = "";
        // Uses the same three resources as the DSD output options, so the summary matches one of
        // the choices. An unlisted mode gives an empty string.
        switch (mode) {
            case PCM:
                summary = getString(R.string.Wb);
                break;
            case DOP:
                summary = getString(R.string.Sb);
                break;
            case NATIVE:
                summary = getString(R.string.Qb);
                break;
        }
        return summary;
    }

    /**
     * VptModeのTextを取得する。
     *
     * @param mode VptMode
     * @return VptModeのText
     */
    private String getVptModeText(Const.VptMode mode) {
        String summary = "";
        // OFF uses the same resource as the crossfade OFF summary. In applySettingChange, any text
        // other than the three named modes maps back to OFF.
        switch (mode) {
            case STUDIO:
                summary = getString(R.string.ug);
                break;
            case CLUB:
                summary = getString(R.string.sg);
                break;
            case CONCERT_HALL:
                summary = getString(R.string.tg);
                break;
            case OFF:
                summary = getString(R.string.a2);
                break;
        }
        return summary;
    }

    /**
     * 設定変更の記録を残す。Directモード、サウンドの設定の変更のみログ。
     *
     * @param changedItem 変更のあった項目
     */
    private void logSettingChange(MobileDeviceTreeItem changedItem) {
        // 変更項目のルート直下の祖先アイテムを取得
        MobileDeviceTreeItem rootParentItem = changedItem;
        // Climbs until the parent is the root, that is the item whose parent is null. Example: the
        // DSD filter leaf moves up to DSD playback, then to the output-setting item, and stops
        // there because the root's parent is null. For an item directly under the root, the loop
        // never runs.
        while (rootParentItem.getParent() != null && rootParentItem.getParent().getParent() != null) {
            rootParentItem = (MobileDeviceTreeItem) rootParentItem.getParent();
        }
        // 親アイテムのキーをもとにログを残す。通常の項目の場合はログをのこさない。
        final String key = rootParentItem.getSettingItem().getKey();
        // Only two first-level keys produce log entries. Everything under the output-setting
        // group, and the audio source output item, falls through to default.
        switch (key) {
            case "xxxx_direct_mode_md_xxxx":
            case "xxxx_sound_md_root_xxxx": {
                // サウンド設定変化時に呼んでおく。
                LocalPlayerLogHelper.logSoundSettingChanging(changedItem);
                // 設定完了時にもログを残す。
                LocalPlayerLogHelper.logSoundSettingReceived(changedItem);
            }
            break;
            default:
                // 他はログを残さない。
                break;
        }
    }

    /**
     * サウンド設定項目のテキストを更新する。
     *
     * @param soundItem サウンド設定項目
     */
    private void updateSoundRootText(MobileDeviceTreeItem soundItem) {
        Context context = SongPal.getContext();
        // The preferred output, not the actual output, chooses between the two summary texts. Any
        // value other than STANDARD takes the first text.
        Const.Output currentOutput = LPUtils.getPreferredOutput(playbackService);
        if (!Const.Output.STANDARD.equals(currentOutput)) {
            soundItem.getSettingItem().setSummary(getString(R.string.ji));
        } else {
            soundItem.getSettingItem().setSummary(getString(R.string.ki));
        }
    }

    /**
     * テキストリソースからテキストを取得する。
     *
     * @param resId テキストリソースのID
     */
    private String getString(int resId) {
        // Resolves through the application context on each call. The result is compared with
        // summaries by equals, so it must be the same localized text the tree manager used.
        final Context context = SongPal.getContext();
        return context.getString(resId);
    }

    /**
     * 全てのアイテムを登録する。
     *
     * @param rootItem ルートアイテム
     */
    void registerItems(MobileDeviceTreeItem rootItem) {
        // 再帰的にアイテムを登録。
        for (MobileDeviceTreeItem item : rootItem.getChildren()) {
            // Only the root's descendants are stored, never the root itself. Recursion happens
            // only for items that report children, so leaves end the descent.
            itemMap.put(item.getSettingItem().getKey(), item);
            if (item.hasChildren()) {
                registerItems(item);
            }
        }
    }

    /**
     * 現在Localモードに接続中かどうか。
     *
     * @return 接続中か否か。
     */
    boolean isConnected() {
        // Delegates directly to the provider given to the constructor.
        return connectionStateProvider.isConnected();
    }

    /**
     * PureDirect状態かどうか。
     *
     * @return PureDirectがONの状態か否か。
     */
    boolean isPureDirectEnabled() {
        // True only when all three hold: the actual output is USB DAC, source direct is not ON,
        // and the USB player mode is PURE_DIRECT.
        return isUsbDacOutput() && !isSourceDirectOn() && isPureDirectMode();
    }

    /**
     * DSD Output・GainとFilter設定を制限する必要があるかどうか。
     *
     * @return DSD Output・GainとFilterをUI上、制限する場合にはtrueを返す。制限しない場合にはfalseを返す。
     */
    boolean isDsdSettingRestricted() {
        // Not restricted when the service is prepared, or when USB DAC output and pure direct mode
        // hold together. Otherwise it returns true.
        return !(LPUtils.isPrepared(playbackService) ||
                (isUsbDacOutput() &&
                        isPureDirectMode()));
    }

    /**
     * SourceDirect状態かどうか。
     *
     * @return SourceDirectがONの状態化を表すboolean。
     */
    boolean isSourceDirectOn() {
        // Calls equals on the value from LPUtils, so a null result would throw here.
        return LPUtils.getSourceDirect(playbackService).equals(Const.SourceDirect.ON);
    }

    /**
     * 現在USB DAC出力に設定されているかどうか。
     *
     * @return USB_DAC Output状態化を表すboolean。
     */
    boolean isUsbDacOutput() {
        // Reads the actual output through getOutput, while isStandardOutput and the summaries use
        // the preferred output.
        return Const.Output.USBDAC.equals(LPUtils.getOutput(playbackService));
    }

    /**
     * 音源出力を有効に出来る状態か。
     *
     * @return 有効に出来る場合はtrue。
     */
    boolean isSourceOutputEnabled() {
        // Reads the same flag the tree manager used to enable the audio source output item, but
        // fresh on each call.
        return playbackService.isUsbAudioDeviceConnected();
    }

    /**
     * PureDirect状態か否か。
     *
     * @return PureDirectか否か。
     */
    boolean isPureDirectMode() {
        return playbackService.getUsbPlayerMode() == Const.UsbPlayerMode.PURE_DIRECT;
    }

    /**
     * 現在Standard出力に設定されているかどうか。
     *
     * @return Output状態化を表すboolean。
     */
    boolean isStandardOutput() {
        // Compares enum constants by identity, which works because enum constants are singletons.
        return LPUtils.getPreferredOutput(playbackService) == Const.Output.STANDARD;
    }

    /**
     * 全ての項目の表記を更新する。
     */
    void refreshItemTexts() {

        // 全項目をループでまわす。
        for (MobileDeviceTreeItem treeItem : itemMap.values()) {
            // 表示文字列の更新。
            switch (treeItem.getSettingItem().getKey()) {
                case "xxxx_direct_mode_md_xxxx": {
                    Const.Output currentOutput = LPUtils.getPreferredOutput(playbackService);
                    // STANDARD gives the text of R.string.ik. applySettingChange maps that same
                    // text back to STANDARD, so the two stay a round trip.
                    if (Const.Output.STANDARD.equals(currentOutput)) {
                        treeItem.getSettingItem().setSummary(getString(R.string.ik));
                    } else {
                        treeItem.getSettingItem().setSummary(getString(R.string.lk));
                    }
                }
                break;
                case "xxxx_sound_md_root_xxxx":
                    // Shares its logic with refreshSoundRoot, so both write the same text for the
                    // same preferred output.
                    updateSoundRootText(treeItem);
                    break;
                case "xxxx_equalizer_md_xxxx": {
                    Const.EqPreset currentEq = LPUtils.getEqPreset(playbackService);
                    treeItem.getSettingItem().setSummary(LPUtils.getEqPresetName(currentEq));
                }
                break;
                case "xxxx_vpt_md_xxxx": {
                    Const.VptMode currentMode = LPUtils.getVptMode(playbackService);
                    treeItem.getSettingItem().setSummary(getVptModeText(currentMode));
                }
                break;
                case "xxxx_crossfade_md_xxxx": {
                    if (LPUtils.isCrossfadeOn(playbackService)) {
                        // The number of seconds is joined directly to the unit text. For example,
                        // 5 seconds gives "5" followed by that resource's text.
                        treeItem.getSettingItem().setSummary(LPUtils.getCrossfadeTimeSeconds(playbackService) + getString(R.string.R1));
                    } else {
                        // OFF
                        treeItem.getSettingItem().setSummary(getString(R.string.a2));
                    }
                }
                break;
                case "xxxx_normalizer_md_xxxx": {
                    Const.NormalizerMode mode = LPUtils.getNormalizerMode(playbackService);
                    // Uses Locale.ENGLISH so the enum name lowercases the same way on every device
                    // locale. For example, ON becomes "on".
                    treeItem.getSettingItem().setSummary(mode.name().toLowerCase(Locale.ENGLISH));
                }
                break;
                case "xxxx_dsee_hx_md_xxxx": {
                    Const.DseeHxMode mode = LPUtils.getDseeHxMode(playbackService);
                    treeItem.getSettingItem().setSummary(mode.name().toLowerCase(Locale.ENGLISH));
                }
                break;
                case "xxxx_source_direct_md_xxxx": {
                    Const.SourceDirect sourceDirect = LPUtils.getSourceDirect(playbackService);
                    // Gives the lowercased enum name, like the normalizer and DSEE HX cases,
                    // rather than a resource text.
                    treeItem.getSettingItem().setSummary(sourceDirect.name().toLowerCase(Locale.ENGLISH));
                }
                break;
                case "xxxx_dsd_usb_output_md_xxxx": {
                    Const.DsdMode mode = LPUtils.getDsdMode(playbackService);
                    // Shown as one of the three DSD output option texts, or empty for an unlisted
                    // mode.
                    treeItem.getSettingItem().setSummary(getDsdModeText(mode));
                }
                break;
                case "xxxx_dsd_playback_filter_md_xxxx": {
                    Const.DsdFilter dsdFilter = LPUtils.getDsdFilter(playbackService);
                    treeItem.getSettingItem().setSummary(getDsdFilterText(dsdFilter));
                }
                break;
                case "xxxx_dsd_playback_gain_md_xxxx": {
                    Const.DsdGain dsdGain = LPUtils.getDsdGain(playbackService);
                    treeItem.getSettingItem().setSummary(getDsdGainText(dsdGain));
                }
                break;
                case "xxxx_dsd_playback_md_root_xxxx":
                    // Both group items get a fixed text that does not depend on service state.
                    treeItem.getSettingItem().setSummary(getString(R.string.Zb));
                    break;
                case "xxxx_output_setting_md_root_xxxx":
                    treeItem.getSettingItem().setSummary(getString(R.string.gc));
                    break;
            }
        }
    }

    /**
     * Localプレーヤーの設定状態をLogに反映する。
     */
    void logSettingsState() {
        // Passes whether the preferred output is STANDARD, together with the connection flag, to
        // the log helper.
        LocalPlayerLogHelper.logCrossfadeOutputSettings(playbackService,
                Const.Output.STANDARD.equals(LPUtils.getPreferredOutput(playbackService)), isConnected());
    }

    /**
     * 指定キーの設定値を設定適用する。
     *
     * @param settingItem 設定変更のあった項目。
     */
    void applySettingChange(MobileDeviceSettingItem settingItem) {
        // 出力先
        Const.Output output = Const.Output.LOCAL; // 初期値はLOCAL。
        // 変更ログを残すかどうかのフラグ
        boolean shouldLog = true;
        // 音源OutputごとのOnOff状態のログも残すかどうかのフラグ
        boolean shouldUpdateSource = false;
        // 選択値と比較する文字列
        final String currentStandardOutput = getString(R.string.ik);

        // Each branch reads the user's choice from the item's summary, maps it to an enum, writes
        // it through LPUtils, and decides whether to log. The enum defaults set before each
        // comparison are what gets written when the summary matches none of the expected texts.
        switch (settingItem.getKey()) {
            case "xxxx_direct_mode_md_xxxx":
                // The inverse of the Direct mode summary in refreshItemTexts: the text of
                // R.string.ik selects STANDARD, and any other text selects LOCAL.
                if (settingItem.getSummary().equals(currentStandardOutput)) {
                    output = Const.Output.STANDARD;
                } else {
                    output = Const.Output.LOCAL;
                }
                LPUtils.setOutput(playbackService, output);
                shouldLog = true;
                shouldUpdateSource = false;
                break;
            case "xxxx_dsd_usb_output_md_xxxx":
                // 選択肢に準拠した設定。
                Const.DsdMode dsdMode = Const.DsdMode.PCM; // 初期値はPCM。
                String dsdUsbOutputValue = settingItem.getSummary();
                // Example: a summary equal to the R.string.Sb text selects DOP. An unexpected text
                // keeps PCM.
                if (getString(R.string.Wb).equals(dsdUsbOutputValue)) {
                    dsdMode = Const.DsdMode.PCM;
                } else if (getString(R.string.Sb).equals(dsdUsbOutputValue)) {
                    dsdMode = Const.DsdMode.DOP;
                } else if (getString(R.string.Qb).equals(dsdUsbOutputValue)) {
                    dsdMode = Const.DsdMode.NATIVE;
                }
                LPUtils.setDsdMode(playbackService, dsdMode);
                shouldLog = true;
                shouldUpdateSource = false;
                break;
            case "xxxx_dsd_playback_filter_md_xxxx":
                // 選択肢に準拠した設定。
                Const.DsdFilter dsdFilter = Const.DsdFilter.TYPE_A; // 初期値はTYPE_A。
                String dsdFilterValue = settingItem.getSummary();
                if (getString(R.string.ec).equals(dsdFilterValue)) {
                    dsdFilter = Const.DsdFilter.TYPE_A;
                } else if (getString(R.string.cc).equals(dsdFilterValue)) {
                    dsdFilter = Const.DsdFilter.TYPE_B;
                }
                LPUtils.setDsdFilter(playbackService, dsdFilter);
                shouldLog = true;
                shouldUpdateSource = false;
                break;
            case "xxxx_dsd_playback_gain_md_xxxx":
                // 選択肢に準拠した設定。
                Const.DsdGain dsdGain = Const.DsdGain.GAIN_0DB; // 初期値はGAIN_0DB。
                String dsdGainValue = settingItem.getSummary();
                if (getString(R.string.Ob).equals(dsdGainValue)) {
                    dsdGain = Const.DsdGain.GAIN_0DB;
                } else if (getString(R.string.Ub).equals(dsdGainValue)) {
                    dsdGain = Const.DsdGain.GAIN_3DB;
                }
                LPUtils.setDsdGain(playbackService, dsdGain);
                shouldLog = true;
                shouldUpdateSource = false;
                break;
            case "xxxx_vpt_md_xxxx":
                // A summary equal to the VPT OFF text, or any other unrecognized text, keeps OFF.
                Const.VptMode vptMode = Const.VptMode.OFF; // 初期値はOFF.
                String vptString = settingItem.getSummary();
                if (getString(R.string.ug).equals(vptString)) {
                    vptMode = Const.VptMode.STUDIO;
                } else if (getString(R.string.sg).equals(vptString)) {
                    vptMode = Const.VptMode.CLUB;
                } else if (getString(R.string.tg).equals(vptString)) {
                    vptMode = Const.VptMode.CONCERT_HALL;
                }
                LPUtils.setVptMode(playbackService, vptMode);
                shouldLog = true;
                shouldUpdateSource = false;
                break;
            case "xxxx_source_direct_md_xxxx":
                // 音源OUTPUTごとにログを残したいのでフラグ。
                shouldUpdateSource = true;
                if (settingItem.getSummary().equals(currentStandardOutput)) {
                    LPUtils.setSourceDirect(playbackService, Const.SourceDirect.ON);
                } else {
                    LPUtils.setSourceDirect(playbackService, Const.SourceDirect.OFF);
                }
                shouldLog = true;
                break;
            case "xxxx_normalizer_md_xxxx":
                Const.NormalizerMode normalizerMode = Const.NormalizerMode.OFF;
                String normalizerString = settingItem.getSummary();
                if (normalizerString.equals(currentStandardOutput)) {
                    normalizerMode = Const.NormalizerMode.ON;
                }
                LPUtils.setNormalizerMode(playbackService, normalizerMode);
                shouldLog = true;
                shouldUpdateSource = false;
                break;
            case "xxxx_dsee_hx_md_xxxx":
                String dseeString = settingItem.getSummary();
                if (dseeString.equals(currentStandardOutput)) {
                    LPUtils.setDseeHxMode(playbackService, Const.DseeHxMode.ON);
                } else {
                    LPUtils.setDseeHxMode(playbackService, Const.DseeHxMode.OFF);
                }
                shouldLog = true;
                shouldUpdateSource = false;
                break;
            case "xxxx_crossfade_md_xxxx":
            // Nothing is written to the service here, only logged. These items are handled
            // elsewhere, and this call only records the change.
            case "xxxx_equalizer_md_xxxx":
                shouldLog = true;
                shouldUpdateSource = false;
                break;
            default:
                // Unknown keys, including the audio source output item, change nothing and produce
                // no log.
                shouldLog = false;
                shouldUpdateSource = false;
                break;
        }
        // 変更のあった項目を取得する。
        if (shouldLog) {
            // Logging needs the registered tree item, not just the setting, because
            // logSettingChange walks up its parents. If registerItems has not run, the lookup
            // gives null and nothing is logged.
            final MobileDeviceTreeItem changedItem = itemMap.get(settingItem.getKey());
            if (changedItem != null) {
                logSettingChange(changedItem);
                if (shouldUpdateSource) {
                    // 音源OutputごとにOnOff状態のログを残す。
                    LocalPlayerLogHelper.logSettingsByOutput(playbackService,
                            settingItem.getSummary().equals(currentStandardOutput), isConnected());
                }
            }
        }
    }

    /**
     * サウンド項目の表記を更新する。
     */
    void refreshSoundRoot() {
        // Refreshes only the sound group's summary. If the tree has not been registered yet, it
        // does nothing.
        final MobileDeviceTreeItem soundRootItem = itemMap.get("xxxx_sound_md_root_xxxx");
        if (soundRootItem != null) {
            updateSoundRootText(soundRootItem);
        }
    }
}
