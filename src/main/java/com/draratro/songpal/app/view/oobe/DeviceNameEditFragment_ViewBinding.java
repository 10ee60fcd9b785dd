/*
 * Binds a DeviceNameEditFragment to its layout. The name EditText goes into mNameEditText, and the
 * OK button forwards debounced clicks to onClickOk with the clicked Button. unbind nulls the field
 * and the listener and throws if called twice.
 */
package com.draratro.songpal.app.view.oobe;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.draratro.songpal.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DeviceNameEditFragment_ViewBinding implements Unbinder {
    private DeviceNameEditFragment target;

    public DeviceNameEditFragment_ViewBinding(DeviceNameEditFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the view is missing or is not an EditText, so a mismatched layout fails as
        // soon as the binding is built.
        target.mNameEditText = Utils.findRequiredViewAsType(source, R.id.device_name_custom_edit, "field 'mNameEditText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.button_ok, "method 'onClickOk'");
        okButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickOk(Utils.castParam(p0, "doClick", 0, "onClickOk", 0, Button.class));
            }
        });
    }

    @Override
    public void unbind() {
        DeviceNameEditFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNameEditText = null;

        // Detaching the listener removes the button's reference to the fragment.
        okButtonView.setOnClickListener(null);
        okButtonView = null;
    }

    private View okButtonView;
}
