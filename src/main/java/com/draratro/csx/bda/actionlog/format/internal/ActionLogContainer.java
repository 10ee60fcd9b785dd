/*
 * Builds the outer object of a serialized action log, declared with a fixed restriction table.
 * formatVersion (1 to 8 characters) and actionTypeId (an integer from 0 up) are required, while
 * action, serviceInfo and contents are optional. initContainer fills in the format version on a
 * container made by the protected constructor. The typed setters then fill in the rest and return
 * an ActionLogContainer, so calls can be chained.
 */
package com.draratro.csx.bda.actionlog.format.internal;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

import java.util.List;

/**
 * The outer object of a serialized action log: the format version, the action type id, and the
 * action, service information and contents as nested objects.
 */
public class ActionLogContainer extends ActionLogObject<ActionLogContainer> {

    /**
     * The constant names are the keys written for the container, because getKeyName returns
     * name().
     */
    public enum ContainerKey implements CSXActionLogField.Key {
        formatVersion,
        actionTypeId,
        action,
        serviceInfo,
        contents;

        @Override
        public String getKeyName() {
            return name();
        }
    }

    private static final CSXActionLogField.Restriction[] restrictions = new CSXActionLogField.Restriction[] {
            new CSXActionLogField.RestrictionString(ContainerKey.formatVersion, true, null, 1, 8),
            new CSXActionLogField.RestrictionInteger(ContainerKey.actionTypeId, true, 0, Integer.MAX_VALUE),
            new CSXActionLogField.RestrictionDictionary(ContainerKey.action, false),
            new CSXActionLogField.RestrictionDictionary(ContainerKey.serviceInfo, false),
            new CSXActionLogField.RestrictionContents(ContainerKey.contents, false, 0, Integer.MAX_VALUE), };

    protected ActionLogContainer() {
        super(restrictions);
    }

    /**
     * Works on any container it is given, subclass instances included, and returns that same
     * container.
     */
    protected static ActionLogContainer initContainer(ActionLogContainer container, String formatVersion) {
        container.setString(ContainerKey.formatVersion, formatVersion);
        return container;
    }

    @Override
    public ActionLog.Part getPart() {
        return ActionLog.Part.CONTAINER;
    }

    public ActionLogContainer setActionTypeId(Integer value) {
        return setInteger(ContainerKey.actionTypeId, value);
    }

    public ActionLogContainer setAction(ActionLog.Action<?> value) {
        // Nested parts go through setObject with the key name string, while the scalar and list
        // setters take the Key itself.
        return setObject(ContainerKey.action.getKeyName(), value);
    }

    public ActionLogContainer setServiceInfo(ActionLog.ServiceInfo<?> value) {
        return setObject(ContainerKey.serviceInfo.getKeyName(), value);
    }

    public ActionLogContainer setContents(List<ActionLog.Content> value) {
        return setList(ContainerKey.contents, value);
    }
}
