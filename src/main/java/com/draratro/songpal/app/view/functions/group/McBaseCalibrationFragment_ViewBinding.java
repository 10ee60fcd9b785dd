/*
 * Binds the views of a calibration layout into fields of an McBaseCalibrationFragment and routes
 * clicks on the left and right level views to its onClickLPicker and onClickRPicker methods. The
 * constructor does every lookup at once, so each id must exist in the passed root view. unbind
 * then nulls every field and detaches both click listeners. The two picker views are also held in
 * fields of this object, because unbind must still reach them after the fragment's own references
 * are cleared.
 */
package com.draratro.songpal.app.view.functions.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class McBaseCalibrationFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null afterwards marks the binding as released.
     */
    private McBaseCalibrationFragment target;

    /**
     * Kept so unbind can remove the left click listener after target.mLPicker has already been
     * nulled.
     */
    private View lPickerView;

    private View rPickerView;

    public McBaseCalibrationFragment_ViewBinding(final McBaseCalibrationFragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws with the quoted field name if the id is missing or the view
        // has another type, so a layout change fails here at bind time rather than later.
        target.mDesc = Utils.findRequiredViewAsType(source, R.id.txtv_desc, "field 'mDesc'", TextView.class);
        target.mMasterName = Utils.findRequiredViewAsType(source, R.id.txtv_master_spk_name, "field 'mMasterName'", TextView.class);
        target.mMasterImage = Utils.findRequiredViewAsType(source, R.id.imgv_master_spk, "field 'mMasterImage'", ImageView.class);
        target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.bg_group, "field 'mBackgroundImage'", ImageView.class);
        // The view is fetched untyped, cast separately, and then reused for the listener, so one
        // lookup serves both the field and the click binding.
        view = Utils.findRequiredView(source, R.id.txtv_calibration_level_L, "field 'mLPicker' and method 'onClickLPicker'");
        target.mLPicker = Utils.castView(view, R.id.txtv_calibration_level_L, "field 'mLPicker'", TextView.class);
        lPickerView = view;
        // The debouncing listener drops a second click that arrives before the first has been
        // handled, so a quick double tap calls onClickLPicker once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // target is the final constructor parameter, so this listener keeps the fragment
                // reachable until unbind detaches it.
                target.onClickLPicker();
            }
        });
        target.mLUnit = Utils.findRequiredViewAsType(source, R.id.txtv_left_unit_calibration, "field 'mLUnit'", TextView.class);
        view = Utils.findRequiredView(source, R.id.txtv_calibration_level_R, "field 'mRPicker' and method 'onClickRPicker'");
        target.mRPicker = Utils.castView(view, R.id.txtv_calibration_level_R, "field 'mRPicker'", TextView.class);
        rPickerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickRPicker();
            }
        });
        target.mRUnit = Utils.findRequiredViewAsType(source, R.id.txtv_right_unit_calibration, "field 'mRUnit'", TextView.class);
        target.mLSpeakerImg = Utils.findRequiredViewAsType(source, R.id.imgv_master_spk_L, "field 'mLSpeakerImg'", ImageView.class);
        target.mLSpeakerName = Utils.findRequiredViewAsType(source, R.id.txtv_master_spk_name_L, "field 'mLSpeakerName'", TextView.class);
        target.mRSpeakerImg = Utils.findRequiredViewAsType(source, R.id.imgv_master_spk_R, "field 'mRSpeakerImg'", ImageView.class);
        target.mRSpeakerName = Utils.findRequiredViewAsType(source, R.id.txtv_master_spk_name_R, "field 'mRSpeakerName'", TextView.class);
    }

    @Override
    public void unbind() {
        // Copies target to a local before clearing the field, so the rest of the method still
        // reaches the fragment while a second call sees null and throws.
        final McBaseCalibrationFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mDesc = null;
        target.mMasterName = null;
        target.mMasterImage = null;
        target.mBackgroundImage = null;
        target.mLPicker = null;
        target.mLUnit = null;
        target.mRPicker = null;
        target.mRUnit = null;
        target.mLSpeakerImg = null;
        target.mLSpeakerName = null;
        target.mRSpeakerImg = null;
        target.mRSpeakerName = null;

        // Detaching the listeners releases the anonymous classes that capture the fragment;
        // without this the views would keep calling into a fragment whose fields are null.
        lPickerView.setOnClickListener(null);
        lPickerView = null;
        rPickerView.setOnClickListener(null);
        rPickerView = null;
    }
}
