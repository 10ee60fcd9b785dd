package com.draratro.csx.bda.actionlog.internal.operation;

import com.draratro.csx.bda.actionlog.internal.dispatcher.ModifiableActionLog;
import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;
import com.draratro.csx.bda.actionlog.tool.consolelogger.LogLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Condition, invalidate-group and fallback operations for one log rule. Fallback runs only when
 * the conditions and every invalidate group fail to match.
 */
public class ActionLogOperationMap {
    private static final String TAG = ActionLogOperationMap.class.getSimpleName();

    /**
     * applyMap reads only the keys "container", "serviceInfo" and "allAction", plus the log's
     * action type id. Lists under any other key are never applied.
     */
    private Map<String /* group key */, List<ActionLogOperation>> conditionMap = new HashMap();
    private Map<String /* group key */, List<ActionLogOperation>> fallbackMap = new HashMap();
    /**
     * 1st level of List : OR conditions
     * 2nd level of List : AND conditions
     */
    private List<List<ActionLogOperation>> invalidateGroups = new ArrayList();

    /**
     * Applies the operations in order and stops as soon as the log is marked as matched.
     * @param log Action log to apply operation.
     * @param operations If operations is null, this function does nothing and returns true.
     * @return false if the log got marked as matched, true otherwise
     */
    private boolean applyOperations(ModifiableActionLog log, List<ActionLogOperation> operations) {
        if (operations != null) {
            for (ActionLogOperation operation : operations) {
                operation.apply(log);
                if (log.getMatched()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Groups run in a fixed order: container, serviceInfo, allAction, then the log's action type.
     * It stops and returns false at the first group that marks the log matched. A missing key is
     * skipped.
     */
    private boolean applyMap(ModifiableActionLog log, Map<String, List<ActionLogOperation>> map) {
        if (!applyOperations(log, map.get("container"))) {
            return false;
        }
        if (!applyOperations(log, map.get("serviceInfo"))) {
            return false;
        }
        // DEBUG applies only while the allAction operations run. WARN is restored on both exits so
        // the action-type step runs at WARN.
        log.setLogLevel(LogLevel.DEBUG);
        if (!applyOperations(log, map.get("allAction"))) {
            log.setLogLevel(LogLevel.WARN);
            return false;
        }
        log.setLogLevel(LogLevel.WARN);
        if (!applyOperations(log, map.get(log.getActionTypeId()))) {
            return false;
        }
        return true;
    }

    /**
     * True when there are no keys or every list is empty. No value in the map may be null.
     */
    private boolean isMapEmpty(Map<String, List<ActionLogOperation>> map) {
        if (map.size() == 0) {
            return true;
        }
        for (Map.Entry<String, List<ActionLogOperation>> condition : map.entrySet()) {
            if (condition.getValue().size() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The list is kept by reference; later changes to it change this group.
     */
    public void addInvalidateGroup(List<ActionLogOperation> operations) {
        invalidateGroups.add(operations);
    }

    public void putCondition(String groupKey, List<ActionLogOperation> operations) {
        conditionMap.put(groupKey, operations);
    }

    public void putFallback(String groupKey, List<ActionLogOperation> fallback) {
        fallbackMap.put(groupKey, fallback);
    }

    public void invalidate(ModifiableActionLog modifiableActionLog) {
        // A log with no action type id is logged as an error and left untouched.
        if (modifiableActionLog.getActionTypeId() == null) {
            ActionLogUtilLogger.getInstance().error(TAG, "ModifiableActionLog is not valid.");
            return;
        }
        // Invalidate groups are tried only when no condition operation marked the log matched.
        if (applyMap(modifiableActionLog, this.conditionMap)) {
            SUCCESS_GROUP: {
                for (List<ActionLogOperation> invalidateGroup : invalidateGroups) {
                    for (ActionLogOperation operation : invalidateGroup) {
                        // Cleared before each operation, so each one is judged alone. An empty
                        // group leaves the flag as it was.
                        modifiableActionLog.setMatched(false);
                        operation.apply(modifiableActionLog);
                        if (!modifiableActionLog.getMatched()) {
                            ActionLogUtilLogger.getInstance().debug(TAG, "Does not match AND conditions of invalidate.");
                            break;
                        }
                    }
                    // The first group whose operations all matched ends the search and skips the
                    // fallback.
                    if (modifiableActionLog.getMatched()) {  // All invalidate condition are matched.
                        break SUCCESS_GROUP;
                    }
                }

                // Reached when no group matched, including when there are no groups. The result is
                // not used.
                applyMap(modifiableActionLog, this.fallbackMap);
            }
        }
    }

    /**
     * Checks whether this ActionLogOperationMap contains the other group.
     *
     * Returns true if every non-empty invalidate group of the target has a group of the same size
     * in this map that contains all of its operations.
     * @param target Target condition to check contains or not.
     * @return true if condition contains the other.
     */
    public boolean containsGroups(ActionLogOperationMap target) {
        // Operations are compared with equals. With equal sizes, target [A, B] is contained by [B,
        // A] but not by [A, B, C].
        List<List<ActionLogOperation>> targetInvalidateGroups = target.getInvalidateGroups();
        if (targetInvalidateGroups.isEmpty()) {
            return true;
        }
        for (List<ActionLogOperation> targetGroup : targetInvalidateGroups) {
            if (targetGroup.isEmpty()) {
                continue;
            }
            boolean isContained = false;
            CURRENT_INVALIDATE:
            for (List<ActionLogOperation> invalidateGroup : invalidateGroups) {
                if (invalidateGroup.size() != targetGroup.size()) {  // Size of group must be equal.
                    continue;
                }
                for (ActionLogOperation targetOp : targetGroup) {
                    if (!invalidateGroup.contains(targetOp)) {
                        continue CURRENT_INVALIDATE;
                    }
                }
                isContained = true;  // All operations of target group are contained in invalidate group.
                break;
            }
            if (!isContained) {
                return false;  // No group is contained in this invalidate condition.
            }
        }
        return true;
    }

    /**
     * @param target Target condition to check contains or not.
     * @return true if condition contains the other.
     */
    public boolean containsConditions(ActionLogOperationMap target) {
        // For each key, this list must hold every target operation, in any order, and may hold
        // more. Empty target lists and an empty target map always count as contained.
        Map<String, List<ActionLogOperation>> targetConditionMap = target.getConditionMap();
        if (isMapEmpty(targetConditionMap)) {
            return true;
        }
        for (Map.Entry<String, List<ActionLogOperation>> targetCond : targetConditionMap.entrySet()) {
            List<ActionLogOperation> targetOperations = targetCond.getValue();
            if (targetOperations.size() == 0) {
                continue;
            }
            List<ActionLogOperation> thisOperations = conditionMap.get(targetCond.getKey());
            if (thisOperations == null) {
                return false;
            }
            if (!thisOperations.containsAll(targetOperations)) {
                return false;
            }
        }
        return true;
    }

    /**
     * These getters return the live collections, not copies.
     */
    public List<List<ActionLogOperation>> getInvalidateGroups() {
        return invalidateGroups;
    }

    public Map<String, List<ActionLogOperation>> getConditionMap() {
        return conditionMap;
    }

    public Map<String, List<ActionLogOperation>> getFallbackMap() {
        return fallbackMap;
    }

    /**
     * An empty target fallback counts as equal to any fallback. Otherwise the maps must be equal,
     * and list equality depends on the order of operations.
     */
    public boolean fallbackEquals(ActionLogOperationMap target) {
        Map<String, List<ActionLogOperation>> targetFallBackMap = target.getFallbackMap();
        if (isMapEmpty(targetFallBackMap)) {
            return true;
        }
        if (fallbackMap.size() != targetFallBackMap.size()) {
            return false;
        }
        return fallbackMap.equals(targetFallBackMap);
    }
}
