/*
 * Builds the device-settings tree for a device driven through Scalar and keeps it in step with the
 * device. The constructor mirrors the device model's settings tree into ScalarTreeItem nodes with
 * buildTreeItem. It then appends entries built here, such as directories, web links and action
 * rows, only when the device's services, feature flags or activation status call for them. Rows
 * that read or write a device value are bound to the shared SettingItemApiTranslator, and the rest
 * get a null translator. Once the tree is complete, a ScalarTreeUpdater is created over it,
 * attached to the scalar notification listener and asked for initial values; refresh later reuses
 * that updater.
 */
package com.draratro.songpal.app.controller.devicesetting;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.protocol.scalar.SettingItemApiTranslator;
import com.draratro.songpal.app.protocol.scalar.data.SettingItem;
import com.draratro.songpal.app.util.TwoFacePresenter;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.scalar.FeatureName;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.scalar.Service;
import com.draratro.songpal.util.SpLog;

/**
 * TreeManager over ScalarTreeItem nodes. No method here adds nodes after the constructor returns,
 * so getRootItem hands back one fixed root for the manager's life.
 */
class ScalarTreeManager implements TreeManager<ScalarTreeItem, TwoFacePresenter> {
    private static final String TAG = ScalarTreeManager.class.getSimpleName();

    /**
     * Getter and setter used by the cast directory's share-usage toggle; the version-number row
     * names the same getter. Support for the getter on the SYSTEM service also decides whether the
     * cast directory is added at all.
     */
    private static final ApiInfo wuTangInfoApi = new ApiInfo("getWuTangInfo", "1.0");
    private static final ApiInfo setWuTangInfoApi = new ApiInfo("setWuTangInfo", "1.0");
    /**
     * Used only as a capability probe: the diagnostics rows are added when the SYSTEM service
     * supports it.
     */
    private static final ApiInfo conciergeDataApi = new ApiInfo("getConciergeData", "1.0");
    /**
     * Shared getter named by every addAlexaSettings row that has an API; none of those rows has a
     * setter.
     */
    private static final ApiInfo alexaRegistrationStatusApi = new ApiInfo("getAlexaRegistrationStatus", "1.0");
    /**
     * Version 1.1 on both EULA descriptors; the getter is probed on APP_CONTROL to gate both EULA
     * entries, and both entries name this getter and the setter below.
     */
    private static final ApiInfo eulaStatusApi = new ApiInfo("getEulaStatus", "1.1");
    private static final ApiInfo setEulaStatusApi = new ApiInfo("setEulaStatus", "1.1");

    /**
     * Left null when the device tree has no children; refresh checks for null before using it.
     */
    private final ScalarTreeUpdater updater;
    /**
     * One translator over the device's Scalar, shared by every bound tree item and by the
     * updater's fetch and refresh calls.
     */
    private final SettingItemApiTranslator apiTranslator;
    /**
     * Built from the device model's tree with a null parent; app-built entries are appended to it
     * after the device's own children.
     */
    private final ScalarTreeItem rootItem;
    private final DeviceModel deviceModel;

    ScalarTreeManager(final DeviceModel deviceModel, final RemoteDeviceLog deviceLog) {
        this.deviceModel = deviceModel;
        // Every capability check below reads from this Scalar, so the device must already carry
        // one when the manager is built.
        final Scalar scalar = deviceModel.getDevice().getScalar();

        apiTranslator = new SettingItemApiTranslator(scalar);

        // Root item
        rootItem = buildTreeItem(null, deviceModel.getSettingsTree().getSettingItem());
        // Checked before any app-built entry is added, so only the device's own tree counts,
        // including any IP address row buildTreeItem appended. An empty tree skips all extra
        // entries, listener registration and the initial fetch.
        if (rootItem.getChildren().size() == 0) {
            updater = null; // Do not register listener if it does not have anything to update.
            return; // Nothing to show on device setting view, finished
        }
        // Extra entries are appended in a fixed order: cast directory, chromecast row,
        // addAlexaSettings directory, 360ra row, diagnostics rows, then the EULA link and audio
        // device log directory. Moving a block changes where it appears among the root's children.
        if (scalar.getServiceHolders().get(Service.SYSTEM)
                .supportsApi(wuTangInfoApi)) {
            SpLog.debug(TAG, "Add C4A setting item for supported device");
            rootItem.addChild(createGoogleCastItem());
        }

        // Requires both the model feature and a NOT_ACTIVATED status, so a device with the feature
        // that has another activation status gets no row.
        if(deviceModel.hasModelFeature(DeviceModel.ModelFeature.CHROMECAST_BUILT_IN) && deviceModel.getGoogleHomeAppActivationStatus() == DeviceModel.GoogleHomeAppActivationStatus.NOT_ACTIVATED) {
            addChromecastSettings(rootItem);
        }

        if (scalar.isAlexaSupported()) {
            SpLog.debug(TAG, "Add alexa setting item for supported device");
            addAlexaSettings(rootItem);
        }

        // Needs both the support flag and at least one service provider app; support with an empty
        // app list adds nothing.
        if (scalar.isSony360RaSupported() && !scalar.getServiceProviderApps().isEmpty()) {
            addSony360raSettings(rootItem);
        }

        if (scalar.getServiceHolders().get(Service.SYSTEM)
                .supportsApi(conciergeDataApi)) {
            SpLog.debug(TAG, "Add concierge diagnostics setting item for supported device");
            addConciergeDiagnostics(rootItem);
        }

        // The APP_CONTROL holder is null-checked before supportsApi is called. When it passes, two
        // entries are added: the EULA link and then the audio device log directory.
        if (scalar.getServiceHolders().get(Service.APP_CONTROL) != null && scalar.getServiceHolders().get(Service.APP_CONTROL)
                .supportsApi(eulaStatusApi)) {
            addEulaWebLink(rootItem);
            rootItem.addChild(createAudioDeviceLogItem());
        }

        // Created only after every app-built entry is attached, so the updater is given the final
        // tree.
        updater = new ScalarTreeUpdater(rootItem, deviceLog);
        // Without a scalar listener the updater is not attached to notifications, but the initial
        // fetch below still runs.
        if (deviceModel.getNotificationListeners().getScalarListener() != null) {
            deviceModel.getNotificationListeners().getScalarListener()
                    .setTreeUpdater(updater);
        }
        // Fetches through the same translator the bound items hold, as the last step of
        // construction.
        updater.fetchInitialSettings(apiTranslator, deviceModel);
    }

    /**
     * Adds one action row under the root with no get/set API and a null translator.
     */
    private void addSony360raSettings(final ScalarTreeItem rootItem) {
        SettingItem initialSetup = SettingItem.createItem(
                "xxxx_sony_360ra_settings_xxxx",
                getString(R.string.G5),
                null, // Do not support get/set
                null, // Do not support get/set
                null, // Do not support get/set
                null, // Do not support get/set
                true);
        initialSetup.setType(SettingItem.Type.SONY_360RA_SETTINGS);
        ScalarTreeItem initialSetupItem = new ScalarTreeItem(rootItem, initialSetup, null);
        rootItem.addChild(initialSetupItem);
    }

    /**
     * Builds a directory under parent whose rows depend on the device's feature flags. Things to
     * try, the concierge row, initial setup, sign out, terms and privacy are always added.
     * Multiroom needs ALEXA_MRM, change language needs ALEXA_MASTER, and preferred speaker needs
     * ALEXA_FOLLOWER with ALEXA_MRM. A master device with MRM but not follower gets eight rows,
     * and a device with none of the flags gets six.
     */
    private void addAlexaSettings(final ScalarTreeItem parent) {
        // Folder

        SettingItem alexaSettings = SettingItem.createDirectory(
                "xxxx_alexa_setup_xxxx",
                getString(R.string.L),
                true);
        alexaSettings.setType(SettingItem.Type.DIRECTORY);
        ScalarTreeItem alexaTreeItem = new ScalarTreeItem(parent, alexaSettings);
        parent.addChild(alexaTreeItem);

        // Things to try
        SettingItem alexaThingsToTry = SettingItem.createItem(
                "xxxx_alexa_things_to_try_xxxx",
                getString(R.string.K),
                Service.SYSTEM.getWebName(),
                alexaRegistrationStatusApi,
                null, // Do not support set
                null,
                false);
        alexaThingsToTry.setType(SettingItem.Type.ALEXA_THINGS_TO_TRY);
        ScalarTreeItem alexaThingsToTryItem = new ScalarTreeItem(alexaTreeItem, alexaThingsToTry, null);
        alexaTreeItem.addChild(alexaThingsToTryItem);

        // Read again here; every feature check below treats a null Scalar as having no features.
        Scalar scalar = deviceModel.getDevice().getScalar();
        // concierge
        SettingItem alexaConcierge;
        // Both branches build the same key and type and differ only in the label resource, so only
        // the shown text depends on ALEXA_MASTER; a null Scalar takes the else branch.
        if (scalar != null && scalar.hasFeature(FeatureName.ALEXA_MASTER)) {
            alexaConcierge = SettingItem.createItem(
                    "xxxx_alexa_check_change_name_xxxx",
                    getString(R.string.F),
                    Service.SYSTEM.getWebName(),
                    alexaRegistrationStatusApi,
                    null, // Do not support set
                    null,
                    false);
            alexaConcierge.setType(SettingItem.Type.ALEXA_CONCIERGE);
        } else {
            alexaConcierge = SettingItem.createItem(
                    "xxxx_alexa_check_change_name_xxxx",
                    getString(R.string.E),
                    Service.SYSTEM.getWebName(),
                    alexaRegistrationStatusApi,
                    null, // Do not support set
                    null,
                    false);
            alexaConcierge.setType(SettingItem.Type.ALEXA_CONCIERGE);
        }
        ScalarTreeItem alexaConciergeItem = new ScalarTreeItem(alexaTreeItem, alexaConcierge, null);
        alexaTreeItem.addChild(alexaConciergeItem);

        // Needs both flags; a device with ALEXA_MRM alone gets the multiroom row below but not
        // this one.
        if (scalar != null && scalar.hasFeature(FeatureName.ALEXA_FOLLOWER) && scalar.hasFeature(FeatureName.ALEXA_MRM)) {
            // preferred speaker
            SettingItem preferredSpeaker = SettingItem.createItem(
                    "xxxx_alexa_preferred_speaker_xxxx",
                    getString(R.string.j),
                    Service.SYSTEM.getWebName(),
                    alexaRegistrationStatusApi,
                    null, // Do not support set
                    null,
                    false);
            preferredSpeaker.setType(SettingItem.Type.ALEXA_PREFERRED_SPEAKER);
            ScalarTreeItem preferredSpeakerItem = new ScalarTreeItem(alexaTreeItem, preferredSpeaker, null);
            alexaTreeItem.addChild(preferredSpeakerItem);
        }

        // multiroom
        if (scalar != null && scalar.hasFeature(FeatureName.ALEXA_MRM)) {
            SettingItem multiroom = SettingItem.createItem(
                    "xxxx_alexa_multiroom_xxxx",
                    getString(R.string.t),
                    Service.SYSTEM.getWebName(),
                    alexaRegistrationStatusApi,
                    null, // Do not support set
                    null,
                    false);
            multiroom.setType(SettingItem.Type.ALEXA_MULTIROOM);
            ScalarTreeItem multiroomItem = new ScalarTreeItem(alexaTreeItem, multiroom, null);
            alexaTreeItem.addChild(multiroomItem);
        }

        // change language
        if (scalar != null && scalar.hasFeature(FeatureName.ALEXA_MASTER)) {
            SettingItem changeLanguage = SettingItem.createItem(
                    "xxxx_alexa_change_language_xxxx",
                    getString(R.string.C),
                    Service.SYSTEM.getWebName(),
                    alexaRegistrationStatusApi,
                    null, // Do not support set
                    null,
                    false);
            changeLanguage.setType(SettingItem.Type.ALEXA_CHANGE_LANGUAGE);
            ScalarTreeItem changeLanguageItem = new ScalarTreeItem(alexaTreeItem, changeLanguage, null);
            alexaTreeItem.addChild(changeLanguageItem);
        }

        // initial setup
        SettingItem initialSetup = SettingItem.createItem(
                "xxxx_alexa_initial_setup_xxxx",
                getString(R.string.G),
                null, // Do not support get/set
                null, // Do not support get/set
                null, // Do not support get/set
                null, // Do not support get/set
                true);
        // Like terms and privacy below, this row names no API and gets a null translator, so it is
        // an action row, not a fetched value.
        initialSetup.setType(SettingItem.Type.ALEXA_INITIAL_SETUP);
        ScalarTreeItem initialSetupItem = new ScalarTreeItem(alexaTreeItem, initialSetup, null);
        alexaTreeItem.addChild(initialSetupItem);

        // sign out
        SettingItem signOut = SettingItem.createItem(
                "xxxx_alexa_sign_out_xxxx",
                getString(R.string.J),
                Service.SYSTEM.name(),
                alexaRegistrationStatusApi,
                null, // Do not support set
                null,
                false);
        // Sign out names the registration-status getter like the earlier rows, with the service
        // given as Service.SYSTEM.name().
        signOut.setType(SettingItem.Type.ALEXA_SIGN_OUT);
        ScalarTreeItem signOutItem = new ScalarTreeItem(alexaTreeItem, signOut, null);
        alexaTreeItem.addChild(signOutItem);

        // Terms of service
        SettingItem termOfServices = SettingItem.createItem(
                "xxxx_alexa_terms_of_service_xxxx",
                getString(R.string.ck),
                null, // Do not support get/set
                null, // Do not support get/set
                null, // Do not support get/set
                null, // Do not support get/set
                true);
        // Terms and privacy share this type, so only their keys and labels tell them apart.
        termOfServices.setType(SettingItem.Type.ALEXA_LAUNCH_ALEXA_APP);
        ScalarTreeItem termOfServicesItem = new ScalarTreeItem(alexaTreeItem, termOfServices, null);
        alexaTreeItem.addChild(termOfServicesItem);

        // Privacy policy
        SettingItem privacyPolicy = SettingItem.createItem(
                "xxxx_alexa_privacy_policy_xxxx",
                getString(R.string.Yj),
                null, // Do not support get/set
                null, // Do not support get/set
                null, // Do not support get/set
                null, // Do not support get/set
                true);
        privacyPolicy.setType(SettingItem.Type.ALEXA_LAUNCH_ALEXA_APP);
        ScalarTreeItem privacyPolicyItem = new ScalarTreeItem(alexaTreeItem, privacyPolicy, null);
        alexaTreeItem.addChild(privacyPolicyItem);
    }

    /**
     * Stores the URL as the child's label before attaching it; the toggle and version rows pass
     * null, so their label is set to null.
     */
    private void addLinkedItem(ScalarTreeItem parent, ScalarTreeItem child, String url) {
        child.setLabel(url);
        parent.addChild(child);
    }

    /**
     * Adds one row with no get/set API and a null translator; the constructor adds it only for the
     * NOT_ACTIVATED case.
     */
    private void addChromecastSettings(final ScalarTreeItem rootItem) {
        SettingItem initialSetup = SettingItem.createItem(
                "xxxx_chromecast_built_int_settings_xxxx",
                getString(R.string.w1),
                null,
                null,
                null,
                null,
                true);
        initialSetup.setType(SettingItem.Type.CHROMECAST_BUILT_IN_SETTINGS);
        ScalarTreeItem initialSetupItem = new ScalarTreeItem(rootItem, initialSetup, null);
        rootItem.addChild(initialSetupItem);
    }

    /**
     * Adds two rows of the same CONCIERGE_DIAG type, internet before wifi; only their keys and
     * labels tell them apart.
     */
    private void addConciergeDiagnostics(final ScalarTreeItem rootTreeItem) {
        SettingItem internetDiagnostics = SettingItem.createItem(
                "xxxx_internet_diagnostics_xxxx",
                getString(R.string.l6),
                null,
                null,
                null,
                null,
                true);
        SettingItem wifiDiagnostics = SettingItem.createItem(
                "xxxx_wifi_strength_diagnostics_xxxx",
                getString(R.string.m6),
                null,
                null,
                null,
                null,
                true);
        // Both types are set before the rows are wrapped, so each ScalarTreeItem is built around
        // an already typed SettingItem.
        internetDiagnostics.setType(SettingItem.Type.CONCIERGE_DIAG);
        wifiDiagnostics.setType(SettingItem.Type.CONCIERGE_DIAG);
        rootTreeItem.addChild(new ScalarTreeItem(rootTreeItem, internetDiagnostics, null));
        rootTreeItem.addChild(new ScalarTreeItem(rootTreeItem, wifiDiagnostics, null));
    }

    private void addEulaWebLink(final ScalarTreeItem rootTreeItem) {
        // The label formats resource W9 with the resolved P1 string as its argument. The row names
        // the same get/set APIs and target as the audio device log switch but gets a null
        // translator.
        SettingItem eulaWebLink = SettingItem.createItem(
                "audio_device_log_link",
                getFormattedString(
                        R.string.W9,
                        R.string.P1),
                "appControl",
                eulaStatusApi,
                setEulaStatusApi,
                "audioDeviceActionLog",
                true);
        eulaWebLink.setType(SettingItem.Type.EULA_WEB_LINK);
        ScalarTreeItem eulaWebLinkItem = new ScalarTreeItem(rootTreeItem, eulaWebLink, null);
        rootTreeItem.addChild(eulaWebLinkItem);
    }

    /**
     * Returns a directory with eight children in a fixed order: learn, cast-ready apps, share
     * usage, privacy, open source licenses, version number, terms and privacy policy. Only the
     * share-usage toggle is bound to apiTranslator; the web link rows carry their URL in the
     * label.
     */
    private ScalarTreeItem createGoogleCastItem() {
        // Root item for googlecast
        SettingItem rootItem = SettingItem.createDirectory(
                "xxxx_google_cast_root_xxxx",
                "" /* Name for title displaying is not necessary */,
                true);
        // The local SettingItem named rootItem shadows the field, so this.rootItem is needed to
        // make the manager's root the parent. The constructor then adds the returned directory to
        // that root.
        ScalarTreeItem rootTreeItem = new ScalarTreeItem(this.rootItem, rootItem);

        // Weblink Item: Learn how to cast
        SettingItem learnHowToCash = SettingItem.createItem(
                "xxxx_learn_how_to_cast_xxxx",
                getString(R.string.Xj),
                null,
                null,
                null,
                null,
                true);
        learnHowToCash.setType(SettingItem.Type.WEB_LINK);
        ScalarTreeItem learnHowToCashTreeItem = new ScalarTreeItem(rootTreeItem, learnHowToCash, null);
        addLinkedItem(rootTreeItem, learnHowToCashTreeItem,
                "https://www.google.com/cast/learn/audio/?partner=Sony&webview=true");

        // Weblink Item: Cast ready apps
        SettingItem castReadyApps = SettingItem.createItem(
                "xxxx_cast_ready_apps_xxxx",
                getString(R.string.Wj),
                null,
                null,
                null,
                null,
                true);
        castReadyApps.setType(SettingItem.Type.WEB_LINK);
        ScalarTreeItem castReadyAppsTreeItem = new ScalarTreeItem(rootTreeItem, castReadyApps, null);
        addLinkedItem(rootTreeItem, castReadyAppsTreeItem,
                "https://www.google.com/cast/apps/?device=audio&partner=Sony&webview=true");

        // Boolean item: Share usage data
        SettingItem shareUsage = SettingItem.createItem(
                "googlecast-shareusagedata",
                getString(R.string.Zj),
                Service.SYSTEM.getWebName(),
                wuTangInfoApi,
                setWuTangInfoApi,
                "privacySetting",
                true);
        // Boolean toggle read through wuTangInfoApi and written through setWuTangInfoApi on the
        // privacySetting target, using the shared translator.
        shareUsage.setType(SettingItem.Type.BOOLEAN);
        ScalarTreeItem shareUsageTreeItem = new ScalarTreeItem(rootTreeItem, shareUsage, apiTranslator);
        addLinkedItem(rootTreeItem, shareUsageTreeItem, null);

        // Weblink Item: Privacy
        SettingItem privacy = SettingItem.createItem(
                "xxxx_privacy_xxxx",
                getString(R.string.Vj),
                null,
                null,
                null,
                null,
                true);
        privacy.setType(SettingItem.Type.WEB_LINK);
        ScalarTreeItem privacyTreeItem = new ScalarTreeItem(rootTreeItem, privacy, null);
        addLinkedItem(rootTreeItem, privacyTreeItem,
                "https://support.google.com/googlecast/answer/6076570");

        // Web Item: Open source licenses
        SettingItem openSourceLicenses = SettingItem.createItem(
                "xxxx_open_source_licenses_xxxx",
                getString(R.string.bk),
                null,
                null,
                null,
                null,
                true);
        openSourceLicenses.setType(SettingItem.Type.WEB_LINK);
        ScalarTreeItem openSourceLicensesTreeItem = new ScalarTreeItem(rootTreeItem, openSourceLicenses, null);
        addLinkedItem(rootTreeItem, openSourceLicensesTreeItem,
                "https://support.google.com/googlecast/answer/6121012");

        // Read only item: Version number
        SettingItem versionNumber = SettingItem.createItem(
                "googlecast-versionnumber",
                getString(R.string.dk),
                Service.SYSTEM.getWebName(),
                wuTangInfoApi,
                null, // Do not support set
                "currentVersion",
                false);
        // Names wuTangInfoApi with the currentVersion target, no setter, and a null translator.
        versionNumber.setType(SettingItem.Type.READ_ONLY);
        ScalarTreeItem versionNumberTreeItem = new ScalarTreeItem(rootTreeItem, versionNumber, null);
        addLinkedItem(rootTreeItem, versionNumberTreeItem, null);

        // Weblink Item: Terms of Service
        SettingItem termOfService = SettingItem.createItem(
                "xxxx_terms_of_service_xxxx",
                getString(R.string.ck),
                null,
                null,
                null,
                null,
                true);
        termOfService.setType(SettingItem.Type.WEB_LINK);
        ScalarTreeItem termOfServiceTreeItem = new ScalarTreeItem(rootTreeItem, termOfService, null);
        addLinkedItem(rootTreeItem, termOfServiceTreeItem,
                "https://www.google.com/policies/terms/");

        // Weblink Item: Privacy Policy
        SettingItem privacyPolicy = SettingItem.createItem(
                "xxxx_privacy_policy_xxxx",
                getString(R.string.Yj),
                null,
                null,
                null,
                null,
                true);
        privacyPolicy.setType(SettingItem.Type.WEB_LINK);
        ScalarTreeItem privacyPolicyTreeItem = new ScalarTreeItem(rootTreeItem, privacyPolicy, null);
        addLinkedItem(rootTreeItem, privacyPolicyTreeItem,
                "https://www.google.com/policies/privacy/");

        return rootTreeItem;
    }

    /**
     * Builds a directory holding a single EULA switch that reads and writes the
     * audioDeviceActionLog target on appControl.
     */
    private ScalarTreeItem createAudioDeviceLogItem() {
        SettingItem rootItem = SettingItem.createDirectory(
                "audio_device_log_setting_root",
                getString(R.string.E9),
                true);
        rootItem.setType(SettingItem.Type.DIRECTORY);
        // Uses this.rootItem for the parent because the local rootItem shadows the field.
        ScalarTreeItem rootTreeItem = new ScalarTreeItem(this.rootItem, rootItem);

        // EULA item: audio device log confirm status
        SettingItem switchStatusItem = SettingItem.createItem(
                "audio_device_log_confirm_status",
                getString(R.string.E9),
                "appControl",
                eulaStatusApi,
                setEulaStatusApi,
                "audioDeviceActionLog",
                true);
        switchStatusItem.setType(SettingItem.Type.EULA);
        ScalarTreeItem switchStatusTreeItem =
                new ScalarTreeItem(rootTreeItem, switchStatusItem, apiTranslator);
        // The switch is given a layout resource through setLevel.
        switchStatusTreeItem.setLevel(R.layout.t4);
        rootTreeItem.addChild(switchStatusTreeItem);

        return rootTreeItem;
    }

    /**
     * Walks the SettingItem tree depth-first, building each node's children before returning it.
     * Nodes with children become directory items, and leaves become items bound to apiTranslator.
     * Given a directory with three leaves whose name equals Service.SYSTEM's web name, it returns
     * a node with four children, the last being the IP address row.
     */
    private ScalarTreeItem buildTreeItem(final ScalarTreeItem parent, final SettingItem settingItem) {
        if (settingItem.hasChildren()) {
            final ScalarTreeItem treeItem;

            // The match is an exact, case-sensitive label comparison; only this directory kind
            // uses the four-argument constructor with the translator and the true flag.
            if ("multiSliderWithPreset".equals(settingItem.getLabel())) {
                // Multi slider with preset is bound to the api translator
                treeItem = new ScalarTreeItem(parent, settingItem, apiTranslator, true);
            } else {
                treeItem = new ScalarTreeItem(parent, settingItem);
            }

            // Each child is built with treeItem as its parent and added in source order, so device
            // order is kept.
            for (SettingItem item : settingItem.getChildren()) {
                treeItem.addChild(buildTreeItem(treeItem, item));
            }

            // Add metainfo
            if (treeItem.getSettingItem().getName().equals(Service.SYSTEM.getWebName())) {
                treeItem.addChild(new ScalarTreeItem(treeItem, createIpAddressItem(), null));
            }

            return treeItem;
        }

        // Every leaf from the device tree is bound to the shared translator, unlike the app-built
        // rows that pass null.
        return new ScalarTreeItem(parent, settingItem, apiTranslator);
    }

    /**
     * Read-only IP address row with no get/set API; buildTreeItem wraps it with a null translator.
     */
    private SettingItem createIpAddressItem() {
        SettingItem item = SettingItem.createItem(
                "xxxx_ip_address_xxxx",
                getString(R.string.K5),
                null,
                null,
                null,
                null,
                false);
        item.setType(SettingItem.Type.READ_ONLY);
        return item;
    }

    /**
     * Resolves through the application-wide context from SongPal, so it works without an Activity.
     */
    private String getString(final int resId) {
        return SongPal.getContext().getString(resId);
    }

    /**
     * The second resource is resolved first and passed as the single format argument to the first.
     */
    private String getFormattedString(final int format, final int stringResId) {
        return SongPal.getContext().getString(format, getString(stringResId));
    }

    /**
     * Does nothing when the constructor found an empty tree; otherwise it refreshes settings
     * through the translator before updating the device info items.
     */
    @Override
    public void refresh() {
        if (updater != null) {
            updater.refreshSettingsFromDevice(apiTranslator, deviceModel);
            updater.updateDeviceInfoItems(deviceModel);
        }
    }

    /**
     * Returns the same root built in the constructor, even when that root has no children.
     */
    @Override
    public ScalarTreeItem getRootItem() {
        return rootItem;
    }
}
