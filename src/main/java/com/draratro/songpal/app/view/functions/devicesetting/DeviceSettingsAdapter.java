/*
 * Turns a list of settings tree items into rows for an Android list, choosing each row's layout
 * and filling its title, summary and trailing widget from the item and from playback, connection,
 * Alexa and flag state given at construction. Callers fill the adapter through addItem, which also
 * records one view type per distinct item level. The list then calls getView, which either
 * inflates the item's level as a layout resource or uses one of three default layouts held by a
 * ViewHolder. For default rows, getView clears the holder, then bindViewHolder picks summary text
 * by display type, and applyItemColors sets colours and clickable and enabled state. The item list
 * and the view type list are each guarded by locking on the list itself.
 */
package com.draratro.songpal.app.view.functions.devicesetting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.alexa.AlexaStatus;
import com.draratro.songpal.app.controller.devicesetting.IDevicesConnectionStateProvider;
import com.draratro.songpal.app.controller.devicesetting.MobileDeviceTreeItem;
import com.draratro.songpal.app.controller.devicesetting.TandemTreeItem;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.PpUsageItemSelectedEvent;
import com.draratro.songpal.app.storage.TVSoundBoosterPreference;
import com.draratro.songpal.app.util.AccessibilityUtil;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.TimeZoneUtil;
import com.draratro.songpal.app.view.functions.devicesetting.info.SettingsResourceUtils;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.databinding.PreferenceItemTvsbLayoutBinding;
import com.draratro.songpal.databinding.PreferenceItemTypeAFocusLayoutBinding;
import com.draratro.songpal.databinding.PreferenceItemTypeALayoutBinding;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Items with a non-zero level are drawn with that level as their own layout resource, while
 * level-zero items share the default layouts and are bound through ViewHolder.
 */
public class DeviceSettingsAdapter extends BaseAdapter {

    /**
     * Used for string and colour lookups and, when it is an AppCompatActivity, for showing the
     * sound booster dialog.
     */
    private final Context context;
    /**
     * Fixed at construction, so every default row that is not a sound booster row uses R.layout.w4
     * when true and R.layout.x4 when false.
     */
    private final boolean useFocusLayout;

    private LayoutInflater inflater;
    /**
     * May be null, in which case every playback-based check below returns false.
     */
    private PlaybackService playbackService;
    /**
     * May be null, in which case isConnectionStateReady returns false.
     */
    private IDevicesConnectionStateProvider connectionStateProvider;
    /**
     * May be null, in which case the Alexa language row hides its summary.
     */
    private AlexaStatus alexaStatus;

    /**
     * Passed to the SettingsResourceUtils lookups and chooses the summary of the OS wake row.
     */
    private boolean usoWakeEnabled = false;
    private boolean ghaEnabled = false;
    /**
     * Decides both the checked state and the summary visibility of the pairing management row.
     */
    private boolean pairingManagementEnabled = false;
    private boolean pairingStatus = false;

    /**
     * Shown as the summary of tandem battery rows and overrides any other summary text when not
     * null.
     */
    private String tandemText;
    private String tandemContentDescription;
    /**
     * Passed to SettingsResourceUtils when picking texts for check box rows while connected.
     */
    private String deviceName;

    /**
     * Rows in display order, guarded by locking on this list; addItem moves a re-added item to the
     * end instead of adding it twice.
     */
    private final List<TreeItem<? extends TreeItem, ? extends Presenter>> items
            = new ArrayList<>();

    /**
     * Distinct item levels in the order they were first added; an entry's index is the view type
     * that getItemViewType returns, and within this class entries are only ever appended.
     */
    private final List<Integer> viewTypeIds = new ArrayList<>();

    /**
     * Holds the title, summary and widget frame views of one default-layout row, kept as the row
     * view's tag so a recycled row is not looked up again.
     */
    static class ViewHolder {
        TextView titleView;
        TextView summaryView;
        LinearLayout widgetFrame;
        PreferenceItemTypeALayoutBinding typeABinding;
        PreferenceItemTypeAFocusLayoutBinding focusBinding;
        PreferenceItemTvsbLayoutBinding tvsbBinding;
        /**
         * The layout id chooses which generated binding to attach; only a holder made for
         * R.layout.v4 has a non-null tvsbBinding, which getView checks to avoid mixing that layout
         * with the others.
         */
        ViewHolder(View v, int layout) {
            if (layout == R.layout.x4) {
                typeABinding = PreferenceItemTypeALayoutBinding.bind(v);
                titleView = typeABinding.titleText;
                summaryView = typeABinding.summaryText;
                widgetFrame = typeABinding.widgetFrame;
            } else if (layout == R.layout.w4) {
                focusBinding = PreferenceItemTypeAFocusLayoutBinding.bind(v);
                titleView = focusBinding.titleText;
                summaryView = focusBinding.summaryText;
                widgetFrame = focusBinding.widgetFrame;
            } else if (layout == R.layout.v4) {
                tvsbBinding = PreferenceItemTvsbLayoutBinding.bind(v);
                titleView = tvsbBinding.titleText;
                summaryView = tvsbBinding.summaryText;
                widgetFrame = tvsbBinding.widgetFrame;
            } else {
                // Any other layout must provide the framework preference ids for title, summary
                // and widget frame.
                titleView = (TextView) v.findViewById(android.R.id.title);
                summaryView = (TextView) v.findViewById(android.R.id.summary);
                widgetFrame = (LinearLayout) v.findViewById(android.R.id.widget_frame);
            }
        }
    }

    DeviceSettingsAdapter(Context context, PlaybackService playbackService,
                          IDevicesConnectionStateProvider connectionStateProvider,
                          boolean usoWakeEna, AlexaStatus alexaStatus, boolean ghaEna, String tandemText, String tandemContentDescription,
                          boolean pairingManagementEna, boolean pairingStatus) {
        this(context, playbackService, connectionStateProvider, usoWakeEna, alexaStatus, ghaEna, tandemText, tandemContentDescription, pairingManagementEna, pairingStatus, false);
    }

    DeviceSettingsAdapter(Context context, PlaybackService playbackService,
                          IDevicesConnectionStateProvider connectionStateProvider,
                          boolean usoWakeEna, AlexaStatus alexaStatus, boolean ghaEna, String tandemText, String tandemContentDescription,
                          boolean pairingManagementEna, boolean pairingStatus, boolean useFocusLayout) {
        this(context, playbackService, connectionStateProvider, usoWakeEna, alexaStatus, ghaEna, tandemText, tandemContentDescription, pairingManagementEna, pairingStatus, useFocusLayout, "");
    }

    DeviceSettingsAdapter(Context context, PlaybackService playbackService,
                          IDevicesConnectionStateProvider connectionStateProvider,
                          boolean usoWakeEna, AlexaStatus alexaStatus, boolean ghaEna, String tandemText, String tandemContentDescription,
                          boolean pairingManagementEna, boolean pairingStatus, boolean useFocusLayout, String deviceName) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.playbackService = playbackService;
        this.connectionStateProvider = connectionStateProvider;
        this.usoWakeEnabled = usoWakeEna;
        this.alexaStatus = alexaStatus;
        this.ghaEnabled = ghaEna;
        this.tandemText = tandemText;
        this.tandemContentDescription = tandemContentDescription;
        this.pairingManagementEnabled = pairingManagementEna;
        this.pairingStatus = pairingStatus;
        this.useFocusLayout = useFocusLayout;
        this.deviceName = deviceName;
    }

    /**
     * Resets a recycled row before binding so that text and visibility left by a previous item do
     * not remain; bindViewHolder then shows the summary again.
     */
    private void clearViewHolder(ViewHolder holder) {
        holder.widgetFrame.setVisibility(View.GONE);
        holder.summaryView.setVisibility(View.GONE);

        holder.summaryView.setText("");
        holder.titleView.setText("");
    }

    // Compares ignoring half-width and full-width spaces
    private boolean matchesDefaultLabel(String title) {
        // A null title never matches, so callers may pass titles that are missing.
        if (title == null) return false;

        // Both the title and the resource string have all regular spaces and ideographic spaces
        // removed, so for example "Foo Bar" matches "FooBar".
        title = title.replaceAll(" ", "").replaceAll("　", "");
        String defaultString = SongPal.getContext().getString(R.string.M0);
        if (defaultString == null) return false;

        String defaultTitle = defaultString.replaceAll(" ", "").replaceAll("　", "");
        return title.equals(defaultTitle);
    }

    /**
     * Level zero marks an item drawn with the default layouts; any other level is used directly as
     * a layout resource id.
     */
    private boolean hasLayout(TreeItem<? extends TreeItem, ? extends Presenter> item) {
        return item.getLevel() != 0;
    }

    private boolean isSourceDirectOn() {
        return this.playbackService != null && (LPUtils.getSourceDirect(this.playbackService) == Const.SourceDirect.ON);
    }

    /**
     * True only when the item's level is not yet registered, so each level gets exactly one view
     * type.
     */
    private boolean isUniqueViewType(TreeItem<? extends TreeItem, ? extends Presenter> item) {
        synchronized (this.viewTypeIds) {
            return !this.viewTypeIds.contains(item.getLevel());
        }
    }

    private boolean isConnectionStateReady() {
        return this.connectionStateProvider != null && this.connectionStateProvider.isConnected();
    }

    private boolean isUsbDacOutput() {
        // True only when the current output reported by LPUtils equals Const.Output.USBDAC.
        return this.playbackService != null && LPUtils.getOutput(this.playbackService).equals(Const.Output.USBDAC);
    }

    private boolean isPlaybackReady() {
        return this.playbackService != null && this.playbackService.isUsbAudioDeviceConnected();
    }

    private boolean isPureDirectMode() {
        return this.playbackService != null && this.playbackService.getUsbPlayerMode() == Const.UsbPlayerMode.PURE_DIRECT;
    }

    private boolean isStandardOutput() {
        // Uses the preferred output, not the current output that isUsbDacOutput checks.
        return this.playbackService != null && LPUtils.getPreferredOutput(this.playbackService) == Const.Output.STANDARD;
    }

    /**
     * A recycled row can be reused only if its widget frame already holds the widget the item
     * needs: a CheckBox for check box types, an ImageView for edit dialog types, and anything for
     * other types.
     */
    private boolean isViewReusable(View currentView, TreeItem<? extends TreeItem, ? extends Presenter> item) {
        ViewHolder holder = (ViewHolder) currentView.getTag();

        // A row whose frame is empty is always inflated again, even for types that need no widget.
        if (holder.widgetFrame == null || holder.widgetFrame.getChildAt(0) == null || item == null) {
            return false;
        }

        switch (item.getDisplayType()) {
            case CHECK_BOX:
            case X_MOBILE_DEVICE_USE_OS_SETTING:
                return holder.widgetFrame.getChildAt(0) instanceof CheckBox;

            case EDIT_TEXT_DIALOG:
            case X_EDIT_MC_GROUP_NAME:
                return holder.widgetFrame.getChildAt(0) instanceof ImageView;

            default:
                return true;
        }
    }

    /**
     * The preference is set as soon as the dialog is scheduled, because showSoundBoosterDialog
     * returns true before the user has pressed its button.
     */
    private void onSoundBoosterClick(View view) {
        if(showSoundBoosterDialog()) {
            TVSoundBoosterPreference.Companion.setChecked(true);
        }
    }

    /**
     * Decides whether a disabled check box is forced off: false for items that are not
     * MobileDeviceTreeItem, the USB DAC state for the OS setting type, and true for every other
     * mobile device type.
     */
    private boolean isOsSettingEnabled(TreeItem<? extends TreeItem, ? extends Presenter> item) {
        if (item instanceof MobileDeviceTreeItem) {
            switch (item.getDisplayType()) {
                case X_MOBILE_DEVICE_USE_OS_SETTING:
                    return isUsbDacOutput();

                default:
                    break;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Only rows whose level is R.layout.t4 get this binding; the listener and check state are set
     * again on every call so a recycled row refers to its current item.
     */
    private void initPpUsageView(TreeItem<? extends TreeItem, ? extends Presenter> item, View v) {
        if (item.getLevel() == R.layout.t4) {
            ViewGroup layout = (ViewGroup) v.findViewById(R.id.Ae);
            layout.setOnClickListener(view -> {
                // The label is read at click time and a null label posts nothing.
                String key = item.getLabel();
                if (key != null) {
                    BusProvider.getBus().post(new PpUsageItemSelectedEvent(key));
                }
            });
            String checkString = inflater.getContext().getString((R.string.l0));
            AppCompatCheckBox checkbox = (AppCompatCheckBox) v.findViewById(R.id.ze);
            // The box is checked only when the value text exactly equals the R.string.l0 string.
            checkbox.setChecked(item.getValuePresenter().getText().equals(checkString));
        }
    }

    /**
     * Fills title and summary by display type; the switch sets a first summary, then a summary
     * presenter replaces it, and a tandem battery text replaces both, so the last matching rule
     * wins.
     */
    private void bindViewHolder(TreeItem<? extends TreeItem, ? extends Presenter> item, ViewHolder holder) {
        holder.titleView.setText(item.getTitlePresenter().getText());
        holder.summaryView.setVisibility(View.VISIBLE);

        switch (item.getDisplayType()) {
            case CHECK_BOX:
            case X_MOBILE_DEVICE_USE_OS_SETTING: {
                holder.widgetFrame.setVisibility(View.VISIBLE);

                // The frame is inflated with the check box layout only when it is empty or holds
                // another widget, which keeps one widget per frame.
                if (holder.widgetFrame.getChildCount() == 0
                        || !(holder.widgetFrame.getChildAt(0) instanceof CheckBox)) {
                    inflater.inflate(R.layout.J4, holder.widgetFrame);
                }

                CheckBox checkBox = (CheckBox) holder.widgetFrame.getChildAt(0);
                String onValue = inflater.getContext().getResources().getString(R.string.ik);

                String value = item.getValuePresenter().getText();
                // The value is lowercased with the English locale before comparing, so "ON" and
                // "On" both match an "on" resource, independent of the device locale; a null value
                // counts as off.
                boolean isOn = value != null ? value.toLowerCase(Locale.ENGLISH).equals(onValue) : false;

                // A row that cannot be selected keeps its check box but disables it, and it is
                // shown off whenever isOsSettingEnabled is true for that item.
                if (item.isSelectable()) {
                    checkBox.setEnabled(true);
                } else {
                    checkBox.setEnabled(false);
                    if (isOsSettingEnabled(item)) {
                        isOn = false;
                    }
                }
                checkBox.setChecked(isOn);

                // The summary text is picked by the first condition that holds, in this order:
                // title match, USB DAC with pure direct mode, a connected device, source direct
                // on, a non-null description for the item; with none, the summary is hidden.
                if (matchesDefaultLabel(item.getTitlePresenter().getText())) {
                    holder.summaryView.setMaxLines(10);
                    holder.summaryView.setText(SongPal.getContext().getString(R.string.N0));
                }
                else if (isUsbDacOutput() && isPureDirectMode()) {
                    holder.summaryView.setMaxLines(10);
                    String statusDescription = SettingsResourceUtils.getStatusDescription(
                            item.getTitlePresenter().getText(),
                            isSourceDirectOn(),
                            usoWakeEnabled,
                            ghaEnabled,
                            true,
                            true
                    );
                    holder.summaryView.setText(statusDescription);
                } else if (isConnectionStateReady()) {
                    holder.summaryView.setMaxLines(10);
                    holder.summaryView.setText(SettingsResourceUtils.getSummaryOrDescriptionForItem(
                            item.getTitlePresenter().getText(),
                            usoWakeEnabled,
                            ghaEnabled,
                            deviceName
                    ));
                } else if (isSourceDirectOn()){
                    holder.summaryView.setMaxLines(10);
                    holder.summaryView.setText(SettingsResourceUtils.getSummaryOrDescription(
                            item.getTitlePresenter().getText(),
                            usoWakeEnabled,
                            ghaEnabled
                    ));
                } else if (SettingsResourceUtils.getDescriptionForItem(item.getTitlePresenter().getText(),usoWakeEnabled,ghaEnabled,deviceName) != null){
                    holder.summaryView.setMaxLines(10);
                    holder.summaryView.setText(SettingsResourceUtils.getDescriptionForItem(item.getTitlePresenter().getText(),usoWakeEnabled,ghaEnabled,deviceName));
                } else {
                    holder.summaryView.setVisibility(View.GONE);
                }
            }
            break;

            case EDIT_TEXT_DIALOG:
            case X_EDIT_MC_GROUP_NAME: {
                holder.widgetFrame.setVisibility(View.VISIBLE);
                // These rows show their value as the summary and a trailing ImageView added the
                // same way as the check box.
                holder.summaryView.setText(item.getValuePresenter().getText());

                if (holder.widgetFrame.getChildCount() == 0
                        || !(holder.widgetFrame.getChildAt(0) instanceof ImageView)) {
                    inflater.inflate(R.layout.K4, holder.widgetFrame);
                }
            }
            break;

            case X_TIME_ZONE: {
                // Besides setting text, this marks the item checked exactly when it has a time
                // zone id, so the flag follows the value on each bind.
                String timeZoneId = item.getValuePresenter().getText();

                if (timeZoneId != null) {
                    holder.summaryView.setText(TimeZoneUtil.formatDisplayName(timeZoneId));
                    item.setChecked(true);
                } else {
                    holder.summaryView.setVisibility(View.GONE);
                    item.setChecked(false);
                }
            }
            break;

            case SOUND_FIELD_LIST: {
                // When the value equals the R.string.lk string the summary stays visible but
                // empty, as cleared by clearViewHolder.
                if (!inflater.getContext().getString(R.string.lk).equals(item.getValuePresenter().getText())) {
                    holder.summaryView.setText(item.getValuePresenter().getText());
                }
            }
            break;

            case X_VERTICAL_SLIDER:
            case X_HORIZONTAL_SLIDER: {
                String rate = item.getValuePresenter().getText();
                try {
                    // The value is cut to an int and positive values get a plus sign, so 5.7 shows
                    // "+5", 0.5 shows "+0", 0 shows "0" and -2.9 shows "-2".
                    double rateValue = Double.parseDouble(rate);
                    if (rateValue > 0) {
                        holder.summaryView.setText("+" + (int) rateValue);
                    }
                    else {
                        holder.summaryView.setText("" + (int) rateValue);
                    }
                } catch (NumberFormatException e) {
                    // Text that is not a number leaves the summary empty after clearing and only
                    // logs a warning.
                    SpLog.warn("DeviceSettingsAdapter", "Can't parse string : " + rate);
                }
            }
            break;

            case PICKER_INTEGER:
            case PICKER_DOUBLE:
            case SELECTION_DIALOG:
            case SELECTION_DIALOG_WITH_DIALOG:
            case X_SELECTION_LIST:
            case X_EQUALIZER_DIRECTORY:
            case X_SPEAKER_ACTION_CONTROL_SETTING:
            case X_ONE_TOUCH_PLAY:

                // A title matching R.string.M0 puts the R.string.N0 text on its own line above the
                // value.
                if (null != item.getTitlePresenter() &&
                        matchesDefaultLabel(item.getTitlePresenter().getText())) {
                    String prefix = SongPal.getContext().getString(R.string.N0) + "\n";
                    holder.summaryView.setText(prefix + item.getValuePresenter().getText());
                } else
                    holder.summaryView.setText(item.getValuePresenter().getText());
                break;

            case X_MOBILE_DEVICE_SOUND_DIRECTORY:
                // Both a connected device and the standard preferred output are needed before the
                // value is replaced.
                if (isConnectionStateReady() && isStandardOutput()) {
                    holder.summaryView.setText(SettingsResourceUtils.getSettingsTitle());
                } else {
                    holder.summaryView.setText(item.getValuePresenter().getText());
                }
                break;

            case X_MOBILE_DEVICE_EQUALIZER:
            case X_VPT_MODE:
                // Same order of checks as check box rows: USB DAC with pure direct first, then
                // connection, then source direct, else the item's value.
                if (isUsbDacOutput() && isPureDirectMode()) {
                    holder.summaryView.setText(SettingsResourceUtils.getSystemSettingsTitle());
                } else if (isConnectionStateReady()) {
                    holder.summaryView.setText(SettingsResourceUtils.getSoundSettingsTitle());
                } else if (isSourceDirectOn()) {
                    holder.summaryView.setText(SettingsResourceUtils.getSoundSettingsSummary());
                } else {
                    holder.summaryView.setText(item.getValuePresenter().getText());
                }
                break;

            // Unlike the equalizer rows, the connection state is not checked here.
            case X_MOBILE_DEVICE_CROSSFADE:
                if (isUsbDacOutput() && isPureDirectMode()) {
                    holder.summaryView.setText(SettingsResourceUtils.getSystemSettingsTitle());
                } else if (isSourceDirectOn()) {
                    holder.summaryView.setText(SettingsResourceUtils.getSoundSettingsSummary());
                } else {
                    holder.summaryView.setText(item.getValuePresenter().getText());
                }
                break;

            case DIRECTORY:
                // A description found for the title wins over the value; when both are empty the
                // summary is hidden.
                String description = SettingsResourceUtils.getDescription(item.getTitlePresenter().getText());
                if (!TextUtils.isEmpty(description)) {
                    holder.summaryView.setText(description);
                } else if (!TextUtils.isEmpty(item.getValuePresenter().getText())) {
                    holder.summaryView.setText(item.getValuePresenter().getText());
                } else {
                    holder.summaryView.setVisibility(View.GONE);
                }
                break;

            case X_ALEXA_SPEAKER_SETTING:
                holder.summaryView.setText(R.string.D);
                break;

            case X_ALEXA_CHANGE_LANGUAGE:

                // Only a registered status shows the token from alexaStatus as the summary.
                if (alexaStatus != null
                        && alexaStatus.getRegistrationStatus() == AlexaStatus.RegistrationStatus.REGISTERED) {
                    holder.summaryView.setText(alexaStatus.getRegistrationToken());
                } else {
                    holder.summaryView.setVisibility(View.GONE);
                }
                break;

            case X_ALEXA_LAUNCH_ALEXA_APP:
                holder.summaryView.setText(R.string.H);
                break;

            case X_NETWORK_SETTING:
                // The item is marked checked on every bind, whether or not its value is shown.
                if (item.isChangeable()) {
                    holder.summaryView.setText(item.getValuePresenter().getText());
                } else {
                    holder.summaryView.setVisibility(View.GONE);
                }
                item.setChecked(true);
                break;

            case X_NETWORK_SETTING_GHA:
                holder.summaryView.setText(R.string.v1);
                item.setChecked(true);
                break;

            case X_NETWORK_SETTING_GHA_OSUSOWAKE:
                // The text depends only on the usoWakeEnabled flag given at construction.
                if (usoWakeEnabled) {
                    holder.summaryView.setText(R.string.La);
                } else {
                    holder.summaryView.setText(R.string.Ka);
                }
                item.setChecked(true);
                break;

            case X_DIRECT_SELECT_SOUND_CALIBRATION:
                holder.summaryView.setText(R.string.Xd);
                break;

            case X_CHROMECAST_BUILT_IN_SETTINGS:
                holder.summaryView.setText(R.string.v1);
                break;

            case X_PAIRING_DEVICE_MANAGEMENT:
                // The row can be chosen while pairing management is enabled (the screen passes
                // whether the source is other than Bluetooth audio). Visibility is set explicitly
                // in both branches.
                item.setChecked(pairingManagementEnabled);
                if(pairingManagementEnabled) {
                    holder.summaryView.setText(R.string.ka);
                    holder.summaryView.setVisibility(View.VISIBLE);
                } else {
                    holder.summaryView.setVisibility(View.GONE);
                }
                break;

            case X_MOBILE_DEVICE_AUDIO_SOURCE_OUTPUT: {
                // While a USB audio device is connected, the text names the player mode, and it
                // stays empty for any mode other than pure direct or OS; with no such device it
                // shows R.string.Kb.
                StringBuffer summary = new StringBuffer();

                if (isPlaybackReady()) {
                    if (playbackService.getUsbPlayerMode() == Const.UsbPlayerMode.PURE_DIRECT) {
                        summary.append(context.getString(R.string.b2));
                    } else if (playbackService.getUsbPlayerMode() == Const.UsbPlayerMode.OS) {
                        summary.append(context.getString(R.string.a2));
                    }
                } else {
                    summary.append(context.getString(R.string.Kb));
                }

                holder.summaryView.setText(summary);
            }
            break;
            default:

                if (item.isChangeable()) {
                    holder.summaryView.setText(item.getValuePresenter().getText());
                } else {
                    holder.summaryView.setVisibility(View.GONE);
                }
                break;
        }

        // A summary presenter overrides whatever the switch chose, including a hidden summary.
        if (item.getSummaryPresenter() != null) {
            holder.summaryView.setVisibility(View.VISIBLE);
            holder.summaryView.setText(item.getSummaryPresenter().getText());
        }

        // Applied last, so a tandem battery row shows tandemText even over a summary presenter;
        // the content description is set only when one was given.
        if (item instanceof TandemTreeItem && ((TandemTreeItem) item).isBatteryInfo() && tandemText != null) {
            holder.summaryView.setVisibility(View.VISIBLE);
            holder.summaryView.setText(tandemText);

            if (tandemContentDescription != null) {
                holder.summaryView.setContentDescription(tandemContentDescription);
            }
        }
    }

    /**
     * Rows that can be selected but not changed use the R.color.g and R.color.h colours and are
     * made non-clickable; all other rows use R.color.r from the application context and are
     * clickable.
     */
    private void applyItemColors(TreeItem<? extends TreeItem, ? extends Presenter> item, ViewHolder holder, View view) {
        if (item.isSelectable() && !item.isChangeable()) {
            holder.titleView.setTextColor(ContextCompat.getColor(this.context, R.color.g));
            holder.summaryView.setTextColor(ContextCompat.getColor(this.context, R.color.h));
            view.setClickable(false);
        } else {
            holder.titleView.setTextColor(ContextCompat.getColor(SongPal.getContext(), R.color.r));
            holder.summaryView.setTextColor(ContextCompat.getColor(SongPal.getContext(), R.color.r));
            view.setClickable(true);
        }

        // A row is disabled only when it is neither selectable nor changeable and TalkBack is on;
        // otherwise such a row keeps whatever enabled state the view already had.
        if (item.isSelectable() || item.isChangeable()) {
            view.setEnabled(true);
        } else {
            if (AccessibilityUtil.isTalkBackEnabled(this.context)) {
                view.setEnabled(false);
            }
        }
    }

    private boolean showSoundBoosterDialog() {
        // Only an AppCompatActivity context can host the dialog, so any other context returns
        // false and the preference stays unchanged.
        if (this.context == null || !(this.context instanceof AppCompatActivity)) {
            return false;
        }

        final AppCompatActivity aca = (AppCompatActivity) this.context;
        // Posted to the UI thread, so the dialog may appear after this method has returned true.
        aca.runOnUiThread(() -> {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(aca);
                    builder.setMessage(R.string.Uh)
                            .setPositiveButton(R.string.N1,
                                    (final DialogInterface dialog, final int which) ->
                                            dialog.dismiss());
                    final Dialog alertDialog = builder.create();
                    // The dialog has no title and closes only through its positive button, because
                    // cancel and touch outside are both turned off.
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                });
        return true;
    }

    /**
     * Re-adding an item equal to one in the list moves it to the end; a new level is registered as
     * the next view type, so levels 0, t4, 0 give view types 0, 1, 0.
     */
    public void addItem(TreeItem<? extends TreeItem, ? extends Presenter> item) {
        synchronized (this.items) {
            if (this.items.contains(item)) {
                this.items.remove(item);
            }

            this.items.add(item);

            if (isUniqueViewType(item)) {
                // For level-zero items this stores 0, the same value as their level, so
                // getItemViewType finds it by level in both cases.
                int viewTypeId = (hasLayout(item) ? item.getLevel() : 0);
                this.viewTypeIds.add(Integer.valueOf(viewTypeId));
            }
        }
    }

    @Override
    public int getCount() {
        synchronized (this.items) {
            return this.items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (this.items) {
            return this.items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change when addItem moves an item.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        TreeItem<? extends TreeItem,  ? extends Presenter> item =
                (TreeItem<? extends TreeItem, ? extends Presenter>) getItem(position);

        synchronized (this.viewTypeIds) {
            return this.viewTypeIds.indexOf(item.getLevel());
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        TreeItem<? extends TreeItem,  ? extends Presenter> item =
                (TreeItem<? extends TreeItem, ? extends Presenter>) getItem(position);

        // Rows with a level use that level as a layout and skip the holder and summary binding
        // entirely.
        if (hasLayout(item)) {
            // Level layouts are inflated once. A recycled view has its click listener and check
            // box state bound again for the current item.
            if (view == null) {
                view = this.inflater.inflate(item.getLevel(), viewGroup, false);
                initPpUsageView(item, view);
            } else {
                initPpUsageView(item, view);
            }
            return view;
        }

        // R.layout.v4 is picked for the row whose title equals the R.string.Mh string, otherwise
        // R.layout.w4 or R.layout.x4 by useFocusLayout.
        int defaultLayoutId = R.layout.x4;
        if (this.context != null && this.context.getResources().getString(R.string.Mh).equals(item.getTitlePresenter().getText())) {
            defaultLayoutId = R.layout.v4;
        } else if (useFocusLayout) {
            defaultLayoutId = R.layout.w4;
        }

        ViewHolder holder = null;
        // A new row is inflated when there is no view to reuse, when its widget does not fit the
        // item, or when it has the R.layout.v4 binding and the new row should not, or the other
        // way round.
        if (view == null || !isViewReusable(view, item)
                || (((ViewHolder) view.getTag()).tvsbBinding != null) != (defaultLayoutId == R.layout.v4)) {
            view = this.inflater.inflate(defaultLayoutId, viewGroup, false);
            // The sound booster click listener is attached only at inflation, since a reused
            // R.layout.v4 row keeps it.
            if (defaultLayoutId == R.layout.v4) {
                View sound_booster = view.findViewById(R.id.D6);
                if(sound_booster != null) {
                    sound_booster.setOnClickListener(v -> onSoundBoosterClick(v));
                }
            }
            holder = new ViewHolder(view, defaultLayoutId);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The holder is cleared and then bound, and colours come last because they act on the
        // views set up by binding.
        if (item != null) {
            clearViewHolder(holder);
            bindViewHolder(item, holder);
            applyItemColors(item, holder, view);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        synchronized (this.viewTypeIds) {
            return this.viewTypeIds.size() > 0 ? this.viewTypeIds.size() : super.getViewTypeCount();
        }
    }
}
