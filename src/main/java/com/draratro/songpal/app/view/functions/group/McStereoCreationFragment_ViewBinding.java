/*
 * Connects the OK and cancel buttons of a stereo creation screen to an McStereoCreationFragment.
 * Each button is stored in a field, and its debounced clicks call onOkClicked or onCancelClicked
 * with the clicked view. Both button views are also held here so unbind can detach their listeners
 * after the fragment's fields are nulled.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class McStereoCreationFragment_ViewBinding implements Unbinder {
    private McStereoCreationFragment target;

    private View okButtonView;

    private View cancelButtonView;

    public McStereoCreationFragment_ViewBinding(final McStereoCreationFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_ok, "field 'mOKButton' and method 'onOkClicked'");
        target.mOKButton = Utils.castView(view, R.id.btn_ok, "field 'mOKButton'", Button.class);
        okButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOkClicked(v);
            }
        });
        // The cancel button is looked up by a numeric resource id rather than an R.id name; the
        // same id is passed to castView so a type error still names this view.
        view = Utils.findRequiredView(source, 2131296442, "field 'mCancelButton' and method 'onCancelClicked'");
        target.mCancelButton = Utils.castView(view, 2131296442, "field 'mCancelButton'", Button.class);
        cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancelClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        final McStereoCreationFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mOKButton = null;
        target.mCancelButton = null;

        okButtonView.setOnClickListener(null);
        okButtonView = null;
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
    }
}
