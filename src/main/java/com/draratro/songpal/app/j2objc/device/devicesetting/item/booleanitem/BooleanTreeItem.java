/*
 * Boolean device setting node in the settings tree: it reads status and parameter through the
 * synchronous API wrapper, localizes the unit when the status type is ENUM_STRING, and publishes a
 * combined BooleanTreeItemInformation through updateInformation. refresh replaces both halves at
 * once, while update replaces only the half matching the pushed object's type and keeps the other
 * from the last published value. setValue turns a flag into an ON/OFF command, unless the
 * capability is read-only. Every change also writes an action-log entry with a label from the
 * resource utilities.
 */
package com.draratro.songpal.app.j2objc.device.devicesetting.item.booleanitem;

import com.draratro.songpal.app.j2objc.actionlog.McLogger;
import com.draratro.songpal.app.j2objc.actionlog.param.AlSettingCategory;
import com.draratro.songpal.app.j2objc.actionlog.util.AlUtils;
import com.draratro.songpal.app.j2objc.device.devicesetting.SettingsResourceUtilsMc;
import com.draratro.songpal.app.j2objc.device.devicesetting.TreeItemCapability;
import com.draratro.songpal.app.j2objc.device.devicesetting.TreeItemMc;
import com.draratro.songpal.app.j2objc.information.DeviceSettingInformation;
import com.draratro.songpal.app.j2objc.tandem.McSyncApiWrapper;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.param.SetSettingsParamBoolean;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingBoolean;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadAbstraction;

public class BooleanTreeItem extends TreeItemMc {
    private static final String TAG = BooleanTreeItem.class.getSimpleName();
    /**
     * Guards the swap of the information field and its publication, so a refresh and a concurrent
     * update cannot interleave and lose one half of the combined state.
     */
    private final Object lock = new Object();
    private final SettingsResourceUtilsMc resourceUtils;

    private final McSyncApiWrapper apiWrapper;

    /**
     * Last published combined state; update reads the half it does not replace from here, so it
     * must never be null.
     */
    private BooleanTreeItemInformation information;
    private final McLogger logger;

    public BooleanTreeItem(Mc mc,
                           TreeItemMc parent,
                           final TreeItemCapability capability,
                           final ThreadAbstraction threadAbstraction,
                           final SettingsResourceUtilsMc resourceUtils,
                           final McLogger logger) {

        // The base class receives its own default information object, separate from the one stored
        // in the field below; both start at index -1.
        super(mc, parent, capability, new BooleanTreeItemInformation(), threadAbstraction);
        this.resourceUtils = resourceUtils;
        this.apiWrapper = McSyncApiWrapper.create(mc);
        this.information = new BooleanTreeItemInformation();
        this.logger = logger;
    }

    /**
     * Builds a copy that differs only in the unit, which is replaced by its localized text; the
     * index is carried over through getValue.
     */
    private BooleanStatusInformation localizeStatusInformation(final BooleanStatusInformation rawStatus) {
        return new BooleanStatusInformation(
                rawStatus.getValue(),
                rawStatus.getType(),
                resourceUtils.getUnitText(rawStatus.getUnit()),
                rawStatus.getAvailability(),
                rawStatus.getPreAction(),
                rawStatus.getPostAction());
    }

    /**
     * Both the cancel and the selection log entries carry the same label, derived from the newly
     * chosen flag.
     */
    private static void logBooleanSelection(McLogger logger, TreeItemMc treeItemMc, boolean selectedFlag, SettingsResourceUtilsMc resourceUtils) {
        AlSettingCategory category = AlUtils.toSettingCategory(treeItemMc);
        String name = treeItemMc.getCapability().getName();
        logger.logSettingCancel(category, name, resourceUtils.getBooleanLabel(selectedFlag));
        logger.logSettingSelection(category, name, resourceUtils.getBooleanLabel(selectedFlag));
    }

    /**
     * Logs the label of the parameter flag; refresh calls this with whatever parameter it ended up
     * with, including the default false when the capability has no parameter.
     */
    private static void logBooleanError(McLogger logger, TreeItemMc treeItemMc, BooleanParamInformation paramInfo, SettingsResourceUtilsMc resourceUtils) {
        AlSettingCategory category = AlUtils.toSettingCategory(treeItemMc);
        String name = treeItemMc.getCapability().getName();
        String booleanLabel = resourceUtils.getBooleanLabel(paramInfo.getFlag());
        logger.logSettingError(category, name, booleanLabel);
    }

    /**
     * Called only from update when a parameter arrives, labelling the entry with the new flag.
     */
    private static void logBooleanUpdate(McLogger logger, TreeItemMc treeItemMc, BooleanParamInformation paramInfo, SettingsResourceUtilsMc resourceUtils) {
        AlSettingCategory category = AlUtils.toSettingCategory(treeItemMc);
        String name = treeItemMc.getCapability().getName();
        String flagLabel = resourceUtils.getBooleanLabel(paramInfo.getFlag());
        logger.logSettingUpdate(category, name, flagLabel);
    }

    /**
     * Returns silently for read-only capabilities, so nothing is logged and no command is sent.
     * The shown state is not changed here; it changes only when the device reports back through
     * update or refresh.
     */
    public void setValue(final boolean flag) {
        if (getCapability().isReadOnly()) {
            return;
        }
        logBooleanSelection(this.logger, this, flag, this.resourceUtils);
        // sendCommand reports false when the command was not sent; that case is only logged at
        // debug level.
        if (!sendCommand(new SetSettingsParamBoolean.Factory()
                .buildPayload(getCapability().getId(), flag ? SettingBoolean.ON : SettingBoolean.OFF))) {
            SpLog.debug(TAG, "setValue(bool) command was cancelled. item id = " + getCapability().getId());
        }
    }


    /**
     * The API calls run outside the lock, so a slow device read does not block update; only the
     * final swap is synchronized.
     */
    @Override
    public void refresh() {
        BooleanStatusInformation statusInfo = apiWrapper.getBooleanStatusInformation(getCapability().getId());

        // A null status leaves the previously published information untouched.
        if (statusInfo == null) {
            return;
        }

        if (statusInfo.getType() == StringType.ENUM_STRING) {
            statusInfo = localizeStatusInformation(statusInfo);
        }

        // Without a parameter capability the default (-1, false) parameter is kept; with one, a
        // null read aborts the whole refresh, so the status just read is not published either.
        BooleanParamInformation paramInfo = new BooleanParamInformation();
        if (getCapability().hasParameter()) {
            paramInfo = apiWrapper.getBooleanParamInformation(getCapability().getId());
            if (paramInfo == null) {
                return;
            }
        }
        logBooleanError(this.logger, this, paramInfo, this.resourceUtils);
        // Status and parameter are replaced together, discarding anything update stored in
        // between.
        synchronized (lock) {
            information = new BooleanTreeItemInformation(getCapability().getId(), statusInfo, paramInfo);
            updateInformation(information);
        }
    }

    /**
     * Objects of other types are ignored. Example: a pushed BooleanParamInformation with flag true
     * keeps the current status and publishes it with the new parameter.
     */
    @Override
    public final void update(final DeviceSettingInformation info) {
        synchronized (lock) {
            if (info instanceof BooleanStatusInformation) {
                BooleanStatusInformation statusInfo = (BooleanStatusInformation) info;
                if (statusInfo.getType() == StringType.ENUM_STRING) {
                    statusInfo = localizeStatusInformation(statusInfo);
                }
                // Keeps the previous parameter, which is the default placeholder if neither
                // refresh nor a parameter update has run yet.
                information = new BooleanTreeItemInformation(getCapability().getId(), statusInfo, information.getParamInformation());
                updateInformation(information);
                return;
            }

            if (info instanceof BooleanParamInformation) {
                BooleanParamInformation paramInfo = (BooleanParamInformation) info;
                // Pushed parameters are stored as received, with no localization.
                information = new BooleanTreeItemInformation(getCapability().getId(), information.getStatusInformation(), paramInfo);
                logBooleanUpdate(this.logger, this, paramInfo, this.resourceUtils);
                updateInformation(information);
                return;
            }
        }
    }

    @Override
    public String getLogTag() {
        return TAG;
    }
}
