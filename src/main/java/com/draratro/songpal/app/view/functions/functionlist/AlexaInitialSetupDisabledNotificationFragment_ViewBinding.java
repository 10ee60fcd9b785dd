/*
 * Wires the fragment's checkbox field and its two click handlers to a view hierarchy, and undoes
 * that wiring on unbind. It keeps references to the OK and cancel views so that unbind can detach
 * their listeners later.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class AlexaInitialSetupDisabledNotificationFragment_ViewBinding implements Unbinder {
    /**
     * Nulled on the first unbind, and that null is how a repeat call is detected.
     */
    private AlexaInitialSetupDisabledNotificationFragment target;

    private View okView;

    private View cancelView;

    public AlexaInitialSetupDisabledNotificationFragment_ViewBinding(final AlexaInitialSetupDisabledNotificationFragment target, View source) {
        this.target = target;

        View view;
        // The quoted field and method descriptions appear only in the error ButterKnife raises
        // when a required id is missing from the source view.
        target.mDisplayCheckBox = Utils.findRequiredViewAsType(source, R.id.initial_setup_check, "field 'mDisplayCheckBox'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClick'");
        cancelView = view;
        // A debouncing listener drops rapid repeat clicks, so one tap calls onCancelClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancelClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ok, "method 'onOkClick'");
        okView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOkClick();
            }
        });
    }

    @Override
    public void unbind() {
        AlexaInitialSetupDisabledNotificationFragment target = this.target;
        // A second unbind fails loudly instead of silently clearing the views again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDisplayCheckBox = null;

        // Removing the listeners drops the anonymous classes' hold on the fragment once it is
        // gone.
        cancelView.setOnClickListener(null);
        cancelView = null;
        okView.setOnClickListener(null);
        okView = null;
    }
}
