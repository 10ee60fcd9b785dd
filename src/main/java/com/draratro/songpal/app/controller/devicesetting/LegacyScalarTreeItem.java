/*
 * Tree node wrapping one LegacySettingItem from the device's legacy scalar settings tree. It turns
 * the item's option map into presenters for the settings screen and shows the current value by its
 * option title. For leaves, applyPresenter pushes a chosen value to the device through the audio
 * or illumination client, whichever matches the item's set API. Directory nodes are built without
 * a Scalar, so a change applied to them stays local. Selectability combines the item's own enabled
 * state with a local flag set through setChecked.
 */
package com.draratro.songpal.app.controller.devicesetting;

import com.draratro.mexi.orb.client.audio.AudioClient;
import com.draratro.mexi.orb.client.illumination.IlluminationClient;
import com.draratro.mexi.webapi.EmptyCallback;
import com.draratro.scalar.webapi.service.audio.v1_0.common.struct.SoundSettingsValue;
import com.draratro.scalar.webapi.service.illumination.v1_0.common.struct.IlluminationSettingsValue;
import com.draratro.songpal.app.protocol.scalar.data.LegacySettingItem;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.TwoFacePresenter;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class LegacyScalarTreeItem extends TreeItem<LegacyScalarTreeItem, TwoFacePresenter> {
    private static final String TAG = "LegacyScalarTreeItem";

    private static String getTag() {
        return TAG;
    }

    private final LegacySettingItem settingItem;
    private final Scalar scalar;
    /**
     * Starts true and is changed only by setChecked; isSelectable ANDs it with
     * settingItem.isEnabled().
     */
    private boolean enabled = true;

    /**
     * Constructor for leaf item.
     */
    public LegacyScalarTreeItem(final LegacyScalarTreeItem parent, LegacySettingItem settingItem, Scalar scalar) {
        super(parent, false);
        this.scalar = scalar;
        this.settingItem = settingItem;
    }

    /**
     * Constructor for directory item.
     */
    public LegacyScalarTreeItem(final LegacyScalarTreeItem parent, LegacySettingItem settingItem) {
        super(parent, true);
        this.scalar = null;
        this.settingItem = settingItem;
    }

    @Override
    public List<TwoFacePresenter> getPresenters() {
        List<TwoFacePresenter> presenters = new ArrayList<>();
        for (Map.Entry<String, String> entry : settingItem.getOptions().entrySet()) {
            presenters.add(new TwoFacePresenter(entry.getValue(), entry.getKey()));
        }
        return presenters;
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public Presenter getValuePresenter() {
        Map<String, String> options = settingItem.getOptions();

        if (options != null) {
            String title = options.get(settingItem.getValue());
            if (title != null) {
                return new DirectPresenter(title);
            }
        }

        return new DirectPresenter(settingItem.getValue());
    }

    @Override
    public Presenter getSummaryPresenter() {
        return null;
    }

    @Override
    public Presenter getTitlePresenter() {
        return new DirectPresenter(settingItem.getTitle());
    }

    @Override
    public TreeItem.DisplayType getDisplayType() {
        switch (settingItem.getType()) {
            case DIRECTORY:
                return DisplayType.DIRECTORY;
            case WEB_LINK:
                return DisplayType.X_WEB_LINK;
            case EULA_WEB_LINK:
                return DisplayType.X_ECIA_WEB_LINK;
            case STRING:
                return DisplayType.EDIT_TEXT_DIALOG;
            case ENUM:
                return ("soundField".equals(settingItem.getRelativePath())) ?
                        DisplayType.SOUND_FIELD_LIST : DisplayType.SELECTION_DIALOG;
            case BOOLEAN:
                return DisplayType.CHECK_BOX;
            default:
                return DisplayType.READ_ONLY;
        }
    }

    @Override
    public boolean isSelectable() {
        return settingItem.isEnabled() && enabled;
    }

    @Override
    public boolean isChangeable() {
        return (settingItem.getSetApi() == null) && !hasChildren();
    }

    @Override
    public void setChecked(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void applyPresenter(Presenter presenter) {
        if (presenter instanceof TwoFacePresenter) {
            final TwoFacePresenter twoFacePresenter = (TwoFacePresenter) presenter;
            settingItem.setValue(twoFacePresenter.getSecondaryText());
            notifyChanged();

            ApiInfo setApi = settingItem.getSetApi();
            if (scalar == null || setApi == null) return;

            // The set API recorded on the item selects the client; any other set API changes only
            // the local value. The target is the item's relative path, the same key the updater
            // uses to match device responses.
            if (setApi.equals(LegacySettingItem.SET_SOUND_SETTINGS_API)) {
                AudioClient audioClient = scalar.getAudioClient();
                if (audioClient == null) return;
                SoundSettingsValue soundSettingValue = new SoundSettingsValue();
                soundSettingValue.target = settingItem.getRelativePath();
                soundSettingValue.value = twoFacePresenter.getSecondaryText();

                audioClient.setSoundSettings(soundSettingValue, new EmptyCallback() {
                    @Override
                    public void onSuccess() {
                        // Reads the title through the outer item because this runs later, inside
                        // the client's callback.
                        SpLog.debug(getTag(), "Successfully changed " + getSettingItemOf(LegacyScalarTreeItem.this).getTitle() + " to " + twoFacePresenter.getSecondaryText());
                    }

                    @Override
                    public void onError(int statusCode, String errorMessage) {
                        SpLog.warn(getTag(), "Failed to set " + getSettingItemOf(LegacyScalarTreeItem.this).getTitle() + " to " + twoFacePresenter.getSecondaryText());
                    }
                });

            } else if (setApi.equals(LegacySettingItem.SET_ILLUMINATION_SETTINGS_API)) {
                IlluminationClient illuminationClient = scalar.getIlluminationClient();
                if (illuminationClient == null) return;
                IlluminationSettingsValue value = new IlluminationSettingsValue();
                value.target = settingItem.getRelativePath();
                value.value = twoFacePresenter.getSecondaryText();

                illuminationClient.setIlluminationSettings(value, new EmptyCallback() {
                    @Override
                    public void onSuccess() {
                        SpLog.debug(getTag(), "Successfully changed " + getSettingItemOf(LegacyScalarTreeItem.this).getTitle() + " to " + twoFacePresenter.getSecondaryText());
                    }

                    @Override
                    public void onError(int statusCode, String errorMessage) {
                        SpLog.warn(getTag(), "Failed to set " + getSettingItemOf(LegacyScalarTreeItem.this).getTitle() + " to " + twoFacePresenter.getSecondaryText());
                    }
                });
            }
        }
    }

    /**
     * Static accessor that the anonymous callbacks use to reach the outer item's setting item for
     * log messages.
     */
    static LegacySettingItem getSettingItemOf(final LegacyScalarTreeItem item) {
        return item.getSettingItem();
    }

    LegacySettingItem getSettingItem() {
        return settingItem;
    }
}
