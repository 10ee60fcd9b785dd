package com.draratro.songpal.app.view;

/**
 * Back-key policy: whether back is handled, and whether it clears the back stack.
 */
public interface BackStackOption {

    boolean isBackKeyAvailable();

    boolean shouldClearBackStackOnBack();
}
