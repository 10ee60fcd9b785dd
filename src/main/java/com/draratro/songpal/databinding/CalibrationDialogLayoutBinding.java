/*
 * Binds the R.layout.n0 layout, whose LinearLayout root must contain a NumberPicker with R.id.U1.
 * Either inflate method builds the view and calls bind, which returns the binding or throws a
 * NullPointerException naming R.id.U1 if the picker is missing.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class CalibrationDialogLayoutBinding implements ViewBinding {
    /**
     * bind casts the view it receives to LinearLayout, so the layout root must be a LinearLayout.
     */
    private final LinearLayout rootView;

    public final NumberPicker valuePicker;
    
    private CalibrationDialogLayoutBinding(LinearLayout rootView, NumberPicker valuePicker) {
        this.rootView = rootView;
        this.valuePicker = valuePicker;
    }
    
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
    
    public static CalibrationDialogLayoutBinding bind(
            View view
    ) {
        int id;
        // id is kept in a variable only so the exception can name it; it is always R.id.U1 when
        // the throw is reached.
        id = R.id.U1;
        
        NumberPicker valuePicker = (NumberPicker)ViewBindings.findChildViewById(view, id);
        if(valuePicker != null) {
            // The cast to NumberPicker throws ClassCastException if R.id.U1 is some other view
            // type.
            return new CalibrationDialogLayoutBinding((LinearLayout)view, valuePicker);
        }
        
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static CalibrationDialogLayoutBinding inflate(
            LayoutInflater inflater
    ) {
        return inflate(inflater, null, false);
    }
    
    public static CalibrationDialogLayoutBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        View view;
        // Inflated unattached so bind receives the LinearLayout root; if attachToParent is true,
        // parent must be non-null.
        view = inflater.inflate(R.layout.n0, parent, false);
        if(attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
