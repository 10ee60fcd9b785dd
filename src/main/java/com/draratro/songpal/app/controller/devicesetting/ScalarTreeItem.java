/*
 * Wraps one SettingItem as a node in the device-settings tree, turning its type and label into a
 * display type, title, value text and option presenters for the UI. User choices come back through
 * applyPresenter, which picks a value, stores it in the item's help key, notifies listeners and
 * then, if an API translator is present, sends it to the device. Equalizer bands are sent together
 * with all sibling bands of the parent node. The label and flag maps are filled from outside
 * through setLabelMap and setFlagMap and are read by the sound-field and one-touch-play paths, so
 * they must be set before those items are shown or applied.
 */
package com.draratro.songpal.app.controller.devicesetting;

import com.draratro.mexi.webapi.GetGeneralSettingsCallback;
import com.draratro.mexi.webapi.Status;
import com.draratro.songpal.R;
import com.draratro.songpal.app.protocol.scalar.SettingItemApiTranslator;
import com.draratro.songpal.app.protocol.scalar.data.SettingItem;
import com.draratro.songpal.app.util.DirectExecutePresenter;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.EciaPresenter;
import com.draratro.songpal.app.util.FourFacePresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.util.TwoFacePresenter;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tree node whose children are also ScalarTreeItems and whose option presenters are
 * TwoFacePresenters or their FourFacePresenter subtype.
 */
public class ScalarTreeItem extends TreeItem<ScalarTreeItem, TwoFacePresenter> {

    private static final String TAG = ScalarTreeItem.class.getSimpleName();

    /**
     * Backing setting; its help key holds the current value, which setValue overwrites before any
     * device call is made.
     */
    private SettingItem settingItem;
    /**
     * Null for items built with the two-argument constructor; then setValue only updates locally,
     * and fetchSettings and executeDirect do nothing.
     */
    private SettingItemApiTranslator apiTranslator;
    /**
     * Option key to label; for sound-field items it maps a presenter's secondary text to the value
     * actually stored and sent, and findKeyByValue walks it in reverse.
     */
    private final Map<String, String> labelMap = new HashMap<>();
    /**
     * Per-option flag shown by one-touch-play presenters; a key that is absent reads as false.
     */
    private final Map<String, Boolean> flagMap = new HashMap<>();
    /**
     * Set through setChecked and combined with the setting's own enabled state in isSelectable.
     */
    private boolean enabled = true;
    /**
     * Null for the root; equalizer updates use it to reach the sibling bands.
     */
    private ScalarTreeItem scalarParent;

    /**
     * Node with a translator that starts collapsed.
     */
    ScalarTreeItem(ScalarTreeItem parent, SettingItem item,
                   SettingItemApiTranslator apiTranslator) {
        super(parent, false);
        this.scalarParent = parent;
        settingItem = item;
        this.apiTranslator = apiTranslator;
    }

    /**
     * Local-only node without a translator that starts expanded.
     */
    ScalarTreeItem(ScalarTreeItem parent, SettingItem item) {
        super(parent, true);
        this.scalarParent = parent;
        settingItem = item;
        apiTranslator = null;
    }

    /**
     * Node with a translator and a caller-chosen expansion state.
     */
    ScalarTreeItem(ScalarTreeItem parent, SettingItem item, SettingItemApiTranslator apiTranslator,
                   boolean isExpanded) {
        super(parent, isExpanded);
        this.scalarParent = parent;
        settingItem = item;
        this.apiTranslator = apiTranslator;
    }

    @Override
    public List<TwoFacePresenter> getPresenters() {
        List<TwoFacePresenter> list = new ArrayList<>();
        for (Map.Entry<String, String> e : settingItem.getOptions().entrySet()) {
            String value = e.getValue();
            if (TextUtils.isEmpty(value) || settingItem.getType() == SettingItem.Type.BOOLEAN) {
                value = e.getKey();
            }
            if (isOneTouchPlaySelection()) {
                list.add(new FourFacePresenter(value, getOneTouchPlayTitle(e.getKey()), getLabelForKey(e.getKey()), isFlagEnabled(e.getKey())));
            } else {
                list.add(new TwoFacePresenter(value, e.getKey()));
            }
        }
        return list;
    }

    /**
     * Lets the anonymous setter callbacks read the enclosing node's setting for their log lines.
     */
    private static SettingItem getSettingItemOf(ScalarTreeItem item) {
        return item.settingItem;
    }

    private static String getTag() {
        return TAG;
    }

    // Executes the setting item's API directly
    private void executeDirect() {
        // Without a translator nothing is sent; the callback only logs, while a NO_SUCH_METHOD
        // status returned at once by the call is logged with the sub-API.
        if (apiTranslator != null) {
            if (apiTranslator.setSettingItem(settingItem, new SettingItemApiTranslator.SetterCallback() {
                @Override
                public void onSuccess() {
                    SpLog.debug(getTag(), "Successfully execute " + getSettingItemOf(ScalarTreeItem.this)
                            .getDisplayName());
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    SpLog.warn(getTag(), "Failed to execute " + getSettingItemOf(ScalarTreeItem.this)
                            .getDisplayName());
                }
            }) == Status.NO_SUCH_METHOD) {
                SpLog.debug(TAG, "No such method found: " + settingItem.getSubApi());
            }
        }
    }

    /**
     * Only the three known keys get a localized title; any other key yields an empty string, not
     * null.
     */
    private String getOneTouchPlayTitle(String key) {
        ResourcePresenter presenter;
        switch (key) {
            case "onetouchplay-lastplayedplaylist":
                presenter = new ResourcePresenter(R.string.one_touch_play_last_played_playlist);
                break;
            case "onetouchplay-embeddedplaylist":
                presenter = new ResourcePresenter(R.string.one_touch_play_embedded_playlist);
                break;
            case "onetouchplay-favoriteplaylist":
                presenter = new ResourcePresenter(R.string.one_touch_play_favorite_playlist);
                break;
            default:
                return "";
        }
        return presenter.getText();
    }

    private boolean isFlagEnabled(String key) {
        if (flagMap.containsKey(key)) {
            return flagMap.get(key);
        } else {
            return false;
        }
    }

    /**
     * Stores the presenter's text as the help key and the presenter itself, so getValuePresenter
     * returns it for EULA types, then sets the node label to the EULA version; nothing is sent to
     * the device.
     */
    private void applyEciaPresenter(EciaPresenter presenter) {
        settingItem.setHelpKey(presenter.getText());
        settingItem.setPresenter(presenter);
        setLabel(presenter.getEulaVersion());
        notifyChanged();
    }

    private void applyFourFacePresenter(FourFacePresenter presenter) {
        String value;
        // One-touch items send the third label, which getPresenters filled from labelMap;
        // sound-field items map the secondary text through labelMap, which gives null when the key
        // is absent; all others send the option key.
        if (isOneTouchPlaySelection()) {
            value = presenter.getThirdLabel();
        } else {
            if (isSoundFieldFig()) {
                String soundFieldName = presenter.getSecondaryText();
                value = labelMap.get(soundFieldName);
            } else {
                value = presenter.getSecondaryText();
            }
        }
        setValue(value);
    }

    /**
     * The local update and notify run first, so the UI shows the new value even without a
     * translator or when the device call later fails; an error is only logged and the local value
     * is not restored.
     */
    private void setValue(String value) {
        settingItem.setHelpKey(value);
        notifyChanged();

        if (apiTranslator == null) {
            return;
        }

        ApiInfo info = settingItem.getSubApi();
        // Custom equalizer bands are sent as one batch, because every child of the parent is one
        // band of the same setting.
        if (scalarParent != null // not root item
                && info != null
                && "setCustomEqualizerSettings".equals(info.getName())) {
            // update all siblings (all bands of equalizer settings)
            List<SettingItem> allBandList = new ArrayList<>();
            // Holds the first child whose setting equals this node's setting, so it can be moved
            // to the end of the batch.
            SettingItem changedItem = null;
            List<ScalarTreeItem> allItems = scalarParent.getChildren();
            // Children are added in tree order, except the changed one, which is appended last;
            // with bands A, B and C where B changed, the list sent is A, C, B.
            for (ScalarTreeItem item : allItems) {
                if (changedItem == null
                        && item.getSettingItem() != null
                        && item.getSettingItem().equals(this.settingItem)) {
                    changedItem = item.getSettingItem();
                } else {
                    allBandList.add(item.getSettingItem());
                }
            }
            // If no child matches, only the other bands are sent.
            if (changedItem != null) {
                allBandList.add(changedItem);
            }

            apiTranslator.setSettingItems(allBandList, new SettingItemApiTranslator.SetterCallback() {
                @Override
                public void onSuccess() {
                    SpLog.debug(getTag(), "Successfully changed " + getSettingItemOf(ScalarTreeItem.this).getDisplayName()
                            + " to " + value + " and other equalizer settings");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    SpLog.warn(getTag(), "Failed to set " + getSettingItemOf(ScalarTreeItem.this).getDisplayName()
                            + " to " + value);
                }
            });

        } else {
            // only update specified setting (usual settings)
            apiTranslator.setSettingItemValue(settingItem, value, new SettingItemApiTranslator.SetterCallback() {
                @Override
                public void onSuccess() {
                    SpLog.debug(getTag(), "Successfully changed " + getSettingItemOf(ScalarTreeItem.this).getDisplayName()
                            + " to " + value);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    SpLog.warn(getTag(), "Failed to set " + getSettingItemOf(ScalarTreeItem.this).getDisplayName()
                            + " to " + value);
                }
            });
        }
    }

    /**
     * Same value choice as the four-face path, without the one-touch-play branch.
     */
    private void applyTwoFacePresenter(TwoFacePresenter presenter) {
        String value;
        if (isSoundFieldFig()) {
            String soundFieldName = presenter.getSecondaryText();
            value = labelMap.get(soundFieldName);
        } else {
            value = presenter.getSecondaryText();
        }
        setValue(value);
    }

    /**
     * Reverse lookup over labelMap; with duplicate values, the key returned depends on HashMap
     * iteration order, and null means no match.
     */
    private String findKeyByValue(String value) {
        for (Map.Entry<String, String> entry : labelMap.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public String getDisplayName() {
        // A label "x:DirectId:Foo" splits into three parts and yields "Foo"; "x:Foo", a different
        // middle part or a null label yields null.
        String[] labels = null;
        String label = settingItem.getLabel();
        if (label != null) {
            labels = label.split(":");
        }
        String name;
        if (labels != null && labels.length == 3 // expected form '<prefix>:DirectId:<name>'
                && labels[1].equals("DirectId")) {
            name = labels[2];
        } else {
            name = null;
        }
        return name;
    }

    @Override
    public Presenter getValuePresenter() {
        // The help key holds the current raw value; each type turns it into display text.
        switch (settingItem.getType()) {
            case BOOLEAN: {
                return new DirectPresenter(settingItem.getHelpKey());
            }
            case STRING:
                return new DirectPresenter(settingItem.getHelpKey());
            case INTEGER:
                // INTEGER values are passed through TextUtils.formatNumber before display.
                return new DirectPresenter(TextUtils.formatNumber(settingItem.getHelpKey()));
            case ENUM: {
                String value;
                // For sound-field items the help key holds the translated value, so it is mapped
                // back to its labelMap key before the option text is looked up.
                if (isSoundFieldFig()) {
                    String key = findKeyByValue(settingItem.getHelpKey());
                    value = key != null ? settingItem.getOptions().get(key) : null;
                } else {
                    value = settingItem.getOptions().get(settingItem.getHelpKey());
                }
                // When no option text is found, the raw help key is shown instead, with a warning.
                if (TextUtils.isEmpty(value)) {
                    SpLog.warn(TAG, "No text to display...");
                    return new DirectPresenter(settingItem.getHelpKey());
                }
                return new DirectPresenter(value);
            }
            case EULA:
            case EULA_WEB_LINK:
                return settingItem.getPresenter();
            case DIRECTORY:

                // With presets, returns the option presenter whose secondary text, the option key,
                // equals the current value, so the UI can show the preset's own text.
                if (isMultiSliderWithPreset()) {
                    for (TwoFacePresenter p : getPresenters()) {
                        if (p.getSecondaryText().equals(settingItem.getHelpKey())) {
                            return p;
                        }
                    }
                }

                return new DirectPresenter(settingItem.getHelpKey());

            default:
                return new DirectPresenter(settingItem.getHelpKey());
        }
    }

    @Override
    public Presenter getSummaryPresenter() {
        return null;
    }

    @Override
    public Presenter getTitlePresenter() {
        if (settingItem.getName().startsWith("sound-equalizer-custom-")) {
            Presenter presenter;
            try {
                // The display name is parsed as the band number, e.g. "1000" gives
                // EqualizerFreqPresenter(1000), while "1k" throws and falls back to an empty
                // title.
                int num = Integer.parseInt(settingItem.getDisplayName());
                presenter = new EqualizerFreqPresenter(num);
            } catch (NumberFormatException e) {
                // fallback
                SpLog.warn(TAG, "Fallback to empty string", e);
                presenter = new DirectPresenter("");
            }
            return presenter;
        } else if (settingItem.getName().startsWith("onetouchplay-help")) {
            // Pairs the display name with the item name so the help entry keeps its identifying
            // key.
            return new TwoFacePresenter(settingItem.getDisplayName(), settingItem.getName());
        } else if (!TextUtils.isEmpty(settingItem.getName())) {
            switch (settingItem.getName()) {
                case "system":
                    return new ResourcePresenter(R.string.setting_title_system);
                case "sound":
                    return new ResourcePresenter(R.string.setting_title_sound);
                case "speaker":
                    return new ResourcePresenter(R.string.setting_title_speaker);
                case "power":
                    return new ResourcePresenter(R.string.setting_title_power);
                case "clocktimer":
                    return new ResourcePresenter(R.string.setting_title_clock_timer);
                case "sound-equalizer":
                    return new ResourcePresenter(R.string.sound_equalizer);
                case "sound-equalizer-bass":
                case "sound-equqlizer-bass":
                    return new ResourcePresenter(R.string.sound_equalizer_bass);
                case "sound-equalizer-treble":
                    return new ResourcePresenter(R.string.sound_equalizer_treble);
                case "other":
                    return new ResourcePresenter(R.string.setting_title_other);
                case "xxxx_google_cast_root_xxxx":
                    return new ResourcePresenter(labelResId);
            }
        }

        // Names that match no case above fall through to the display name.
        if (!TextUtils.isEmpty(settingItem.getDisplayName())) {
            return new DirectPresenter(settingItem.getDisplayName());
        }

        SpLog.warn(TAG, "No title to display");
        return new DirectPresenter("");
    }

    @Override
    public DisplayType getDisplayType() {
        SpLog.debug(TAG, settingItem.getName() + " " + settingItem.getLabel() + " "
                + settingItem.getDisplayName() + " " + settingItem.getType());
        switch (settingItem.getType()) {
            case BOOLEAN:
                if (settingItem.getName().equals("system-update")) {
                    return DisplayType.X_FW_UPDATE;
                }
                return DisplayType.CHECK_BOX;
            case STRING: {
                String label = settingItem.getLabel();
                if (settingItem.getName().equals("system-timezone")) {
                    return DisplayType.X_TIME_ZONE;
                }
                // The replace removes "executableWithConfirmation:msgId:", so
                // "executableWithConfirmation:msgId:soundCalibrationStart" becomes
                // "soundCalibrationStart"; any other remainder, including a label lacking
                // "msgId:", gives READ_ONLY.
                if (label != null
                        && label.startsWith("executableWithConfirmation:")) {
                    String methodName = label.replace("executableWithConfirmation:msgId:", "");
                    switch (methodName) {
                        case "soundCalibrationStart":
                            return DisplayType.X_DIRECT_SELECT_SOUND_CALIBRATION;
                        default:
                            SpLog.warn(TAG, "unexpected item id: " + settingItem.getName());
                            return DisplayType.READ_ONLY;
                    }
                }
            }
            // Other STRING items are edited in a text dialog.
            return DisplayType.EDIT_TEXT_DIALOG;
            case INTEGER:
                // INTEGER items with no recognized label default to a vertical slider.
                if ("sliderVertical".equals(settingItem.getLabel())) {
                    return DisplayType.X_VERTICAL_SLIDER;
                } else if ("sliderHorizon".equals(settingItem.getLabel())) {
                    return DisplayType.X_HORIZONTAL_SLIDER;
                } else if ("picker".equals(settingItem.getLabel())) {
                    return DisplayType.PICKER_INTEGER;
                }

                return DisplayType.X_VERTICAL_SLIDER;
            case DOUBLE:
                if ("picker".equals(settingItem.getLabel())) {
                    return DisplayType.PICKER_DOUBLE;
                }
                return DisplayType.PICKER_DOUBLE;
            case ENUM:
                // ENUM items are split by label into the sound-field list, one-touch-play
                // selection or a plain selection dialog.
                if ("soundFieldFig".equals(settingItem.getLabel())) {
                    return DisplayType.SOUND_FIELD_LIST;
                }
                if ("oneTouchPlaySelection".equals(settingItem.getLabel())) {
                    return DisplayType.X_ONE_TOUCH_PLAY_SELECTION;
                } else {
                    return DisplayType.SELECTION_DIALOG;
                }
            case EULA:
                return DisplayType.CUSTOM_LAYOUT;
            case EULA_WEB_LINK:
                return DisplayType.X_ECIA_WEB_LINK;
            case FW_UPDATE:
                return DisplayType.X_FW_UPDATE;
            case CONCIERGE_DIAG:
                // Diagnostics items are told apart only by their item name; any other name is
                // shown read-only with a warning.
                if (settingItem.getName().equals("xxxx_internet_diagnostics_xxxx")) {
                    return DisplayType.X_INTERNET_DIAGNOSTICS;
                } else if (settingItem.getName().equals("xxxx_wifi_strength_diagnostics_xxxx")) {
                    return DisplayType.X_WIFI_STRENGTH_DIAGNOSTICS;
                } else {
                    SpLog.warn(TAG, "unexpected item id: " + settingItem.getName());
                    return DisplayType.READ_ONLY;
                }
            case ALEXA_INITIAL_SETUP:
                return DisplayType.X_ALEXA_INITIAL_SETUP;
            case ALEXA_THINGS_TO_TRY:
                return DisplayType.X_ALEXA_THINGS_TO_TRY;
            case ALEXA_CHANGE_LANGUAGE:
                return DisplayType.X_ALEXA_CHANGE_LANGUAGE;
            case ALEXA_CONCIERGE:
                return DisplayType.X_ALEXA_CHECKING_FRIENDLY_NAME;
            case ALEXA_PREFERRED_SPEAKER:
                return DisplayType.X_ALEXA_PREFERRED_SPEAKER;
            case ALEXA_MULTIROOM:
                return DisplayType.X_ALEXA_MULTIROOM;
            case ALEXA_SIGN_OUT:
                return DisplayType.X_ALEXA_SIGN_OUT;
            case ALEXA_LAUNCH_ALEXA_APP:
                return DisplayType.X_ALEXA_LAUNCH_ALEXA_APP;
            case CONCIERGE_DIRECT:
                return DisplayType.X_CONCIERGE_DIRECT;
            case WEB_LINK:
                return DisplayType.X_WEB_LINK;
            case CHROMECAST_BUILT_IN_SETTINGS:
                return DisplayType.X_CHROMECAST_BUILT_IN_SETTINGS;
            case SONY_360RA_SETTINGS:
                return DisplayType.X_SONY_360RA_SETTINGS;
            case DIRECTORY:
                // Both slider labels share the equalizer directory screen; the preset variant
                // differs only in getValuePresenter.
                if ("multiSlider".equals(settingItem.getLabel())
                        || "multiSliderWithPreset".equals(settingItem.getLabel())) {
                    return DisplayType.X_EQUALIZER_DIRECTORY;
                } else if ("lightingJogDialMinToOff".equals(settingItem.getLabel())
                        || "lightingJogDialMinNotOff".equals(settingItem.getLabel())) {
                    return DisplayType.X_LIGHTING_CONTROL;
                } else if ("hardwareKeyAssignment".equals(settingItem.getLabel())) {
                    return DisplayType.X_ONE_TOUCH_PLAY;
                }
                return DisplayType.DIRECTORY;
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
        return settingItem.getType() == SettingItem.Type.READ_ONLY;
    }

    @Override
    public void setChecked(boolean isChecked) {
        this.enabled = isChecked;
    }

    @Override
    public void applyPresenter(Presenter presenter) {
        if (presenter instanceof FourFacePresenter) {
            applyFourFacePresenter((FourFacePresenter) presenter);
        } else if (presenter instanceof TwoFacePresenter) {
            applyTwoFacePresenter((TwoFacePresenter) presenter);
        } else if (presenter instanceof EciaPresenter) {
            applyEciaPresenter((EciaPresenter) presenter);
        } else if (presenter instanceof DirectExecutePresenter) {
            executeDirect();
        }
    }

    public SettingItem getSettingItem() {
        return settingItem;
    }

    public boolean isItemEnabled() {
        return settingItem.isEnabled();
    }

    /**
     * True only for STRING, INTEGER and DOUBLE items.
     */
    public boolean hasSimpleValue() {

        switch (settingItem.getType()) {
            case STRING:
            case INTEGER:
            case DOUBLE:
                return true;
            default: return false;
        }
    }

    /**
     * Depends on the label alone, not on the item type.
     */
    public boolean isMultiSliderWithPreset() {
        return "multiSliderWithPreset".equals(settingItem.getLabel());
    }

    /**
     * Requires both the ENUM type and the matching label.
     */
    public boolean isOneTouchPlaySelection() {
        return settingItem.getType() == SettingItem.Type.ENUM
                && "oneTouchPlaySelection".equals(settingItem.getLabel());
    }

    /**
     * Requires both the ENUM type and the matching label; such items route values through
     * labelMap.
     */
    public boolean isSoundFieldFig() {
        return settingItem.getType() == SettingItem.Type.ENUM
                && "soundFieldFig".equals(settingItem.getLabel());
    }

    /**
     * Linear scan with the same result as a map lookup; null when the key is absent.
     */
    public String getLabelForKey(String key) {
        for (Map.Entry<String, String> entry : labelMap.entrySet()) {
            if (entry.getKey().equals(key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Without a translator it returns at once and the callback is never called.
     */
    public void fetchSettings(GetGeneralSettingsCallback callback) {
        if (apiTranslator == null) {
            return;
        }
        apiTranslator.getSettingItem(settingItem, callback);
    }

    /**
     * Copies the entries, so later changes to the caller's map have no effect; clearing first
     * makes each call a full replacement, not a merge.
     */
    public void setFlagMap(Map<String, Boolean> flagMap) {
        this.flagMap.clear();
        this.flagMap.putAll(flagMap);
    }

    /**
     * Full replacement of labelMap by a copy, as with setFlagMap.
     */
    public void setLabelMap(Map<String, String> labelMap) {
        this.labelMap.clear();
        this.labelMap.putAll(labelMap);
    }
}
