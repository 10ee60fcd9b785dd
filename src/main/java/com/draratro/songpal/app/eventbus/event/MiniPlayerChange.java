/*
 * Carries a mini player action and an animation flag, both fixed at construction. An optional
 * function source and Bundle start as null and are attached afterwards through setters.
 */
package com.draratro.songpal.app.eventbus.event;

import android.os.Bundle;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.view.functions.player.MiniPlayerAction;

/**
 * Event when MiniPlayer is changed
 */
public class MiniPlayerChange {
    private MiniPlayerAction action;
    private boolean animated;
    /**
     * Null until setFunctionSource is called, so receivers must allow for its absence.
     */
    private FunctionSource functionSource;
    /**
     * Null until setBundle is called. It is stored by reference, so later changes the poster makes
     * to the Bundle are visible to receivers.
     */
    private Bundle bundle;


    public MiniPlayerChange(MiniPlayerAction action, boolean animated) {
        this.action = action;
        this.animated = animated;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public MiniPlayerAction getAction() {
        return action;
    }

    public FunctionSource getFunctionSource() {
        return functionSource;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setFunctionSource(FunctionSource functionSource) {
        this.functionSource = functionSource;
    }
}
