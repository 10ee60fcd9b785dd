package com.draratro.csx.bda.actionlog.internal.operation;

import com.draratro.csx.bda.actionlog.internal.dispatcher.ActionLogKeyPath;
import com.draratro.csx.bda.actionlog.internal.dispatcher.ActionLogValueType;

import java.util.Objects;

/**
 * An operation on the values found at a key path, of a value type, compared with a value (a
 * regular expression or a replacement, as the operation reads it).
 */
public abstract class ActionLogOperationBase implements ActionLogOperation {
    protected final ActionLogKeyPath conditionPath;
    protected final ActionLogValueType valueType;
    protected final String value;

    protected ActionLogOperationBase(ActionLogKeyPath conditionPath, ActionLogValueType valueType, String value) {
        this.conditionPath = new ActionLogKeyPath(conditionPath.getKeys());
        this.valueType = valueType;
        this.value = value;
    }

    public ActionLogKeyPath getConditionPath() {
        return conditionPath;
    }

    public ActionLogValueType getValueType() {
        return valueType;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ActionLogOperationBase that = (ActionLogOperationBase) o;
        return conditionPath.equals(that.conditionPath) && valueType == that.valueType
                && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(conditionPath, valueType, value);
    }
}
