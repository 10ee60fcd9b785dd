package com.draratro.songpal.app.view;

/**
 * Back-key policy: whether back is handled, and whether it clears the back stack. A fragment whose
 * isBackStackable() is true has its back stack entry (pushed under its class name) popped before
 * the dashboard opens another screen.
 */
public interface BackStackOption {

    default boolean isBackKeyAvailable() {
        return true;
    }

    default boolean shouldClearBackStackOnBack() {
        return false;
    }

    boolean isBackStackable();
}
