/*
 * Outcomes PermissionUtil reports for a permission group check, including when a rationale
 * applies.
 */
package com.draratro.songpal.app.permission;

/**
 * Enumerated permission conditions
 */
public enum PermCondition {
    GRANTED,
    NOT_GRANTED,
    RATIONALE_REQUIRED,
}
