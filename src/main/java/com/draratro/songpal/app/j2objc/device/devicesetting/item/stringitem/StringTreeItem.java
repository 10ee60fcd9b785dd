/*
 * String device setting node in the settings tree, built like the boolean one: refresh reads
 * status and parameter through the synchronous API wrapper, update handles one pushed half, and
 * both publish an immutable StringTreeItemInformation under a lock. Unlike the boolean item, the
 * parameter text is also localized when its type is ENUM_STRING, both on refresh and on pushed
 * updates. setValue sends the given text with the string type of the last stored parameter. Every
 * change writes an action-log entry labelled with the text itself.
 */
package com.draratro.songpal.app.j2objc.device.devicesetting.item.stringitem;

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
import com.draratro.songpal.tandemfamily.message.mc1.settings.param.SetSettingsParamString;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadAbstraction;

public class StringTreeItem extends TreeItemMc {
    private static final String TAG = StringTreeItem.class.getSimpleName();
    /**
     * Serializes the swap and publication of the information field between refresh and update.
     */
    private final Object lock = new Object();
    private final SettingsResourceUtilsMc resourceUtils;

    private final McSyncApiWrapper apiWrapper;

    /**
     * Last published combined state; setValue reads the parameter type from it and update reads
     * the untouched half, so it must stay non-null.
     */
    private StringTreeItemInformation information;
    private final McLogger logger;

    public StringTreeItem(final Mc mc,
                          final TreeItemMc parent,
                          final TreeItemCapability capability,
                          final ThreadAbstraction threadAbstraction,
                          final SettingsResourceUtilsMc resourceUtils,
                          final McLogger logger) {

        // The base class gets its own default object; the field below starts as a separate
        // default, both at index -1.
        super(mc, parent, capability, new StringTreeItemInformation(), threadAbstraction);
        this.resourceUtils = resourceUtils;
        this.apiWrapper = McSyncApiWrapper.create(mc);
        this.information = new StringTreeItemInformation();
        this.logger = logger;
    }

    /**
     * Replaces the text with its display name, keeping the index and type.
     */
    private StringParamInformation localizeParamInformation(final StringParamInformation rawParam) {
        return new StringParamInformation(rawParam.getValue(), rawParam.getType(), resourceUtils.getDisplayName(rawParam.getText()));
    }

    /**
     * Copies every status field except the unit, which is replaced by its localized text.
     */
    private StringStatusInformation localizeStatusInformation(StringStatusInformation rawStatus) {
        return new StringStatusInformation(
                rawStatus.getValue(),
                rawStatus.getType(),
                resourceUtils.getUnitText(rawStatus.getUnit()),
                rawStatus.getAvailability(),
                rawStatus.getPreAction(),
                rawStatus.getPostAction(),
                rawStatus.getInputPattern(),
                rawStatus.getMaxLength());
    }

    /**
     * The text the user entered is logged both as a cancel and as a selection.
     */
    private static void logStringSelection(McLogger logger, TreeItemMc treeItem, String flagLabel) {
        AlSettingCategory category = AlUtils.toSettingCategory(treeItem);
        String name = treeItem.getCapability().getName();
        logger.logSettingCancel(category, name, flagLabel);
        logger.logSettingSelection(category, name, flagLabel);
    }

    /**
     * Logs the parameter text after any localization; with no parameter capability that text is
     * the default empty string.
     */
    private static void logStringError(McLogger logger, TreeItemMc treeItem, StringParamInformation paramInfo) {
        AlSettingCategory category = AlUtils.toSettingCategory(treeItem);
        String name = treeItem.getCapability().getName();
        String flagLabel = paramInfo.getText();
        logger.logSettingError(category, name, flagLabel);
    }

    private static void logStringUpdate(McLogger logger, TreeItemMc treeItem, StringParamInformation paramInfo) {
        AlSettingCategory category = AlUtils.toSettingCategory(treeItem);
        String name = treeItem.getCapability().getName();
        String flagLabel = paramInfo.getText();
        logger.logSettingUpdate(category, name, flagLabel);
    }

    /**
     * Read-only capabilities return at once, with nothing logged or sent; the stored state is
     * changed only by later device reports.
     */
    public void setValue(final String text) {
        if (getCapability().isReadOnly()) {
            return;
        }
        logStringSelection(this.logger, this, text);
        // The type comes from the last stored parameter; before any refresh or parameter update it
        // is the placeholder OUT_OF_RANGE.
        if (!sendCommand(new SetSettingsParamString.Factory()
                .buildPayload(getCapability().getId(), information.getParamInformation().getType(), text))) {
            SpLog.debug(TAG, "setValue(bool) command was cancelled. item id = " + getCapability().getId());
        }
    }

    @Override
    public void refresh() {
        // Device reads happen outside the lock; a null status keeps the previous state published.
        StringStatusInformation statusInfo = apiWrapper.getStringStatusInformation(getCapability().getId());

        if (statusInfo == null) {
            return;
        }

        if (statusInfo.getType() == StringType.ENUM_STRING) {
            statusInfo = localizeStatusInformation(statusInfo);
        }

        // A null parameter read aborts the refresh, discarding the status already read; the
        // parameter text is localized before it is stored.
        StringParamInformation paramInfo = new StringParamInformation();
        if (getCapability().hasParameter()) {
            paramInfo = apiWrapper.getStringParamInformation(getCapability().getId());

            if (paramInfo == null) {
                return;
            }
            if (paramInfo.getType() == StringType.ENUM_STRING) {
                paramInfo = localizeParamInformation(paramInfo);
            }
        }

        logStringError(this.logger, this, paramInfo);
        // Replaces both halves together, overwriting anything update stored meanwhile.
        synchronized (lock) {
            information = new StringTreeItemInformation(getCapability().getId(), statusInfo, paramInfo);
            updateInformation(information);
        }
    }

    /**
     * Only the matching half is replaced; other information types are ignored. Both halves are
     * localized here exactly as in refresh, so pushed and pulled states look the same.
     */
    @Override
    public final void update(final DeviceSettingInformation info) {
        synchronized (lock) {
            if (info instanceof StringStatusInformation) {
                StringStatusInformation statusInfo = (StringStatusInformation) info;
                if (statusInfo.getType() == StringType.ENUM_STRING) {
                    statusInfo = localizeStatusInformation(statusInfo);
                }
                // Keeps the previous parameter, including its type, which setValue depends on.
                information = new StringTreeItemInformation(getCapability().getId(), statusInfo, information.getParamInformation());
                updateInformation(information);
                return;
            }

            if (info instanceof StringParamInformation) {
                StringParamInformation paramInfo = (StringParamInformation) info;
                if (paramInfo.getType() == StringType.ENUM_STRING) {
                    paramInfo = localizeParamInformation(paramInfo);
                }
                information = new StringTreeItemInformation(getCapability().getId(), information.getStatusInformation(), paramInfo);
                // Logged after localization, so the entry carries the display name rather than the
                // raw text.
                logStringUpdate(this.logger, this, paramInfo);
                updateInformation(information);
                return;
            }
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
