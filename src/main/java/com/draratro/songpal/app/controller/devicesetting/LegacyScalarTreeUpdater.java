/*
 * Keeps the legacy scalar tree in sync with the values the device reports. The constructor walks
 * the tree once and indexes leaves by relative path into a sound map or an illumination map,
 * according to their get API. requestSettings queries each client whose map is non-empty. Each
 * response entry overwrites the matching item's value and options, logs the obtained setting and
 * notifies the item and its parent. Targets with no indexed item are ignored, and the index is
 * never rebuilt, so only leaves present at construction are refreshed.
 */
package com.draratro.songpal.app.controller.devicesetting;

import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.service.audio.v1_0.GetSoundSettingsCallback;
import com.draratro.scalar.webapi.service.audio.v1_0.common.struct.Candidate;
import com.draratro.scalar.webapi.service.audio.v1_0.common.struct.SoundSettings;
import com.draratro.scalar.webapi.service.audio.v1_0.common.struct.SoundTarget;
import com.draratro.scalar.webapi.service.illumination.v1_0.GetIlluminationSettingsCallback;
import com.draratro.scalar.webapi.service.illumination.v1_0.common.struct.IlluminationSettings;
import com.draratro.scalar.webapi.service.illumination.v1_0.common.struct.IlluminationTarget;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.j2objc.actionlog.param.AlSettingCategory;
import com.draratro.songpal.app.protocol.scalar.data.LegacySettingItem;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.util.SpLog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class LegacyScalarTreeUpdater {
    private static final String TAG = "LegacyScalarTreeUpdater";

    private static String getTag() {
        return TAG;
    }

    private final LegacyScalarTreeItem rootItem;
    private final RemoteDeviceLog log;
    /**
     * Keys are relative paths, matched against the target field of responses; if two leaves share
     * a path, the later put replaces the earlier one and only that leaf is updated.
     */
    private final Map<String, LegacyScalarTreeItem> soundItems = new HashMap<>();
    private final Map<String, LegacyScalarTreeItem> illuminationItems = new HashMap<>();

    LegacyScalarTreeUpdater(final LegacyScalarTreeItem rootItem, RemoteDeviceLog log) {
        this.rootItem = rootItem;
        this.log = log;
        indexItem(this.rootItem);
    }

    /**
     * Only leaves are indexed. A leaf without a get API or relative path, or with any other get
     * API, never receives device values.
     */
    private void indexItem(LegacyScalarTreeItem item) {
        if (item.hasChildren()) {
            for (LegacyScalarTreeItem child : item.getChildren()) {
                indexItem(child);
            }
        } else {
            LegacySettingItem settingItem = item.getSettingItem();
            ApiInfo getApi = settingItem.getGetApi();
            String relativePath = settingItem.getRelativePath();

            if (getApi == null || relativePath == null) return;

            if (getApi.equals(LegacySettingItem.GET_SOUND_SETTINGS_API)) {
                soundItems.put(relativePath, item);
            } else if (getApi.equals(LegacySettingItem.GET_ILLUMINATION_SETTINGS_API)) {
                illuminationItems.put(relativePath, item);
            }
        }
    }

    /**
     * The direct parent is notified too, so a header row built from its children redraws;
     * ancestors above the parent are not notified.
     */
    private void notifyItemChanged(final LegacyScalarTreeItem item) {
        item.setChanged();
        item.notifyObservers();

        final TreeItem headerTreeItem = item.getParent();
        if (headerTreeItem != null) {
            headerTreeItem.setChanged();
            headerTreeItem.notifyObservers();
        }
    }

    /**
     * Items outside any category root are not logged, and nothing is sent when log is null. The
     * value text comes from the item's value presenter, which resolves titles against the options
     * present at that moment; in requestSettings those are still the previous options, because
     * replaceOptions runs after this call.
     */
    private void logSettingChange(final TreeItem item) {
        TreeItem root = AlUtils.findCategoryRoot(item);
        if (root == null) {
            return;
        }
        AlSettingCategory category = AlUtils.toSettingCategory(root, item);
        if (log != null) {
            String settingName = item.getTitlePresenter().getText();
            String settingValue = item.getValuePresenter().getText();
            log.sendObtainedAudioDeviceSettingLog(category, settingName, settingValue);
        }
    }

    void requestSettings(final Scalar scalar) {
        // Each client is queried only when it exists and some item needs it. The sound and
        // illumination requests are independent, so either can finish first or fail alone.
        if (soundItems.size() != 0 && scalar.getAudioClient() != null) {
            scalar.getAudioClient().getSoundSettings(new SoundTarget(), new GetSoundSettingsCallback() {
                @Override
                public void onError(int statusCode, String errorMessage) {
                    SpLog.warn(getTag(), "Failed to get sound settings " + Status.fromCode(statusCode));
                }

                @Override
                public void onSoundSettingsReceived(SoundSettings[] soundSettings) {
                    // A null array is routed to onError with ILLEGAL_RESPONSE, so it is logged
                    // like any other failure.
                    if (soundSettings == null) {
                        onError(Status.ILLEGAL_RESPONSE.getCode(), "fallback");
                        return;
                    }

                    for (SoundSettings settings : soundSettings) {
                        LegacyScalarTreeItem item = soundItems.get(settings.target);
                        if (item != null) {
                            item.getSettingItem().setValue(settings.currentValue);
                            logSettingChange(item);
                            // LinkedHashMap keeps candidates in device order for the presenter
                            // list; a repeated candidate value keeps its first position but takes
                            // the last title.
                            Map<String, String> options = new LinkedHashMap<>();
                            for (Candidate candidate : settings.candidates) {
                                options.put(candidate.value, candidate.title);
                            }
                            item.getSettingItem().replaceOptions(options);
                            notifyItemChanged(item);
                        }
                    }
                }
            });
        }

        if (illuminationItems.size() != 0 && scalar.getIlluminationClient() != null) {
            scalar.getIlluminationClient().getIlluminationSettings(new IlluminationTarget(), new GetIlluminationSettingsCallback() {
                @Override
                public void onError(int statusCode, String errorMessage) {
                    SpLog.warn(getTag(), "Failed to get illumination settings " + Status.fromCode(statusCode));
                }

                @Override
                public void receiveIlluminationSettings(IlluminationSettings[] illuminationSettings) {
                    // Same null handling as the sound response.
                    if (illuminationSettings == null) {
                        onError(Status.ILLEGAL_RESPONSE.getCode(), "fallback");
                        return;
                    }

                    for (IlluminationSettings settings : illuminationSettings) {
                        LegacyScalarTreeItem item = illuminationItems.get(settings.target);
                        if (item != null) {
                            item.getSettingItem().setValue(settings.currentValue);
                            logSettingChange(item);
                            Map<String, String> options = new LinkedHashMap<>();
                            for (com.draratro.scalar.webapi.service.illumination.v1_0.common.struct.Candidate candidate : settings.candidates) {
                                options.put(candidate.value, candidate.title);
                            }
                            item.getSettingItem().replaceOptions(options);
                            notifyItemChanged(item);
                        }
                    }
                }
            });
        }
    }
}
