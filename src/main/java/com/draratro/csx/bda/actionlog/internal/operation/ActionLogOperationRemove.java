/*
 * Applying this operation makes the modifiable log remove the entry at a key path, passing along
 * the condition path, value type and value that the base class holds. Equality covers both the
 * base fields and the removal path.
 */
package com.draratro.csx.bda.actionlog.internal.operation;

import com.draratro.csx.bda.actionlog.internal.dispatcher.ActionLogKeyPath;
import com.draratro.csx.bda.actionlog.internal.dispatcher.ActionLogValueType;
import com.draratro.csx.bda.actionlog.internal.dispatcher.ModifiableActionLog;

import java.util.Objects;

public class ActionLogOperationRemove extends ActionLogOperationBase {
    private ActionLogKeyPath removePath;

    public ActionLogOperationRemove(ActionLogKeyPath conditionPath, ActionLogKeyPath removePath, ActionLogValueType valueType, String value) {
        super(conditionPath, valueType, value);
        // Wraps the keys of the given path in a new ActionLogKeyPath, so this operation never
        // holds the caller's path instance; a null removePath throws NullPointerException here.
        this.removePath = new ActionLogKeyPath(removePath.getKeys());
    }

    @Override
    public void apply(ModifiableActionLog log) {
        log.remove(conditionPath, removePath, valueType, value);
    }

    public ActionLogKeyPath getRemovePath() {
        return removePath;
    }

    /**
     * The list lookups in ActionLogOperationMap, contains and containsAll, rely on this method, so
     * two separately built removals with equal paths, type and value count as the same operation.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActionLogOperationRemove)) return false;
        if (!super.equals(o)) return false;
        ActionLogOperationRemove that = (ActionLogOperationRemove) o;
        return removePath.equals(that.removePath);
    }

    /**
     * Combines the base hash with removePath, so operations that are equal under equals always
     * hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), removePath);
    }
}
