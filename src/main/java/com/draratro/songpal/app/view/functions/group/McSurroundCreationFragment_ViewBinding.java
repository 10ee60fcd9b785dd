/*
 * Binds a surround creation screen: a container ViewGroup, plus OK and back views whose debounced
 * clicks call onOkClicked and onBackClicked on the McSurroundCreationFragment with the clicked
 * view. The buttons are stored as plain Views rather than as a typed widget, so only their ids are
 * checked. Both are also held here so unbind can detach the listeners after the fragment's fields
 * are cleared.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class McSurroundCreationFragment_ViewBinding implements Unbinder {
    private McSurroundCreationFragment target;

    private View okButtonView;

    private View backButtonView;

    public McSurroundCreationFragment_ViewBinding(final McSurroundCreationFragment target,
                                                  View source) {
        this.target = target;

        View view;
        // Typed as ViewGroup, so the view at this id must be a container type or the lookup
        // throws.
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", ViewGroup.class);
        view = Utils.findRequiredView(source, R.id.btn_ok, "field 'mOKButton' and method 'onOkClicked'");
        target.mOKButton = view;
        okButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOkClicked(v);
            }
        });
        // Looked up by a numeric resource id rather than an R.id name.
        view = Utils.findRequiredView(source, 2131296442, "field 'mBackButton' and method 'onBackClicked'");
        target.mBackButton = view;
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        final McSurroundCreationFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mContainer = null;
        target.mOKButton = null;
        target.mBackButton = null;

        okButtonView.setOnClickListener(null);
        okButtonView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
