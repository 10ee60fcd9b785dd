/*
 * A base preference that opens an AlertDialog when clicked and reports whether it closed through
 * the positive button. Title, message, icon, button labels and an optional layout come from styled
 * attributes. showDialog builds the dialog, lets subclasses adjust the builder, registers with the
 * preference manager as dismissible and shows it. onClick records the button, and onDismiss
 * unregisters, clears the dialog and calls onDialogClosed. Saving and restoring instance state
 * reopens a dialog that was showing, with its saved Bundle.
 */
package com.draratro.songpal.acpreference;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.draratro.songpal.R;
import com.draratro.songpal.ResourceIds;

public abstract class AcDialogPreference extends AcPreference implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, DismissibleDialog {
    /**
     * Kept as a field because createDialogView inflates with this builder's context, so it must be
     * set before that call.
     */
    private AlertDialog.Builder builder;
    /**
     * Non-null only from showDialog until onDismiss, which is what the isShowing checks rely on.
     */
    private Dialog dialog;
    private CharSequence dialogTitle;
    private CharSequence dialogMessage;
    private Drawable dialogIcon;
    private CharSequence positiveButtonText;
    private CharSequence negativeButtonText;
    private int dialogLayoutResId;
    /**
     * The last button passed to onClick, which showDialog resets before each opening.
     */
    protected int whichButton;

    public AcDialogPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.AcConstPref_Dialog);
    }

    public AcDialogPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ResourceIds.AcDialogPreference, defStyleAttr, 0);
        // Indices 0 to 5 are positions in the ResourceIds.AcDialogPreference attribute array, so
        // that array's order must match these reads.
        this.dialogTitle = typedArray.getString(0);
        if (this.dialogTitle == null) {
            this.dialogTitle = getTitle();
        }
        this.dialogMessage = typedArray.getString(1);
        this.dialogIcon = typedArray.getDrawable(2);
        this.positiveButtonText = typedArray.getString(3);
        this.negativeButtonText = typedArray.getString(4);
        // With no layout attribute the id stays 0, and createDialogView then returns null so the
        // plain message is used.
        this.dialogLayoutResId = typedArray.getResourceId(5, this.dialogLayoutResId);
        typedArray.recycle();
    }

    private void requestInputMethod(Dialog dialog) {
        dialog.getWindow().setSoftInputMode(5);
    }

    public CharSequence getMessage() {
        return this.dialogMessage;
    }

    public void setNegativeButtonText(CharSequence text) {
        this.negativeButtonText = text;
    }

    public CharSequence getNegativeButtonText() {
        return this.negativeButtonText;
    }

    public void setPositiveButtonText(CharSequence text) {
        this.positiveButtonText = text;
    }

    public CharSequence getPositiveButtonText() {
        return this.positiveButtonText;
    }

    public void setMessage(CharSequence message) {
        this.dialogMessage = message;
    }

    public void setDialogTitle(CharSequence title) {
        this.dialogTitle = title;
    }

    public void setNegativeButtonRes(int resId) {
        setNegativeButtonText(getContext().getString(resId));
    }

    public void setPositiveButtonRes(int resId) {
        setPositiveButtonText(getContext().getString(resId));
    }

    /**
     * An empty message hides the message view, and otherwise the text is set when the view is a
     * TextView; visibility is only written when it differs from the current one.
     */
    protected void bindDialogMessage(View v) {
        View messageView = v.findViewById(R.id.message);
        if (messageView != null) {
            CharSequence message = getMessage();
            int i = 0;
            if (TextUtils.isEmpty(message)) {
                i = 8;
            } else if (messageView instanceof TextView) {
                ((TextView) messageView).setText(message);
            }
            if (messageView.getVisibility() != i) {
                messageView.setVisibility(i);
            }
        }
    }

    @TargetApi(11)
    protected View createDialogView() {
        // On API 11 and up this reads this.builder, so it is only valid once showDialog has
        // created the builder.
        return this.dialogLayoutResId == 0 ? null : (Build.VERSION.SDK_INT < 11 ? (LayoutInflater) getContext().getSystemService("layout_inflater") : LayoutInflater.from(this.builder.getContext())).inflate(this.dialogLayoutResId, null);
    }

    protected boolean shouldAdjustInput() {
        return false;
    }

    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    }

    public Dialog getDialog() {
        return this.dialog;
    }

    protected void showDialog(Bundle state) {
        Context context = getContext();
        // Starting at -2 means a dismissal without any button click reports a negative result,
        // since only -1 counts as positive.
        this.whichButton = -2;
        this.builder = new AlertDialog.Builder(context).setTitle(this.dialogTitle).setIcon(this.dialogIcon).setPositiveButton(this.positiveButtonText, this).setNegativeButton(this.negativeButtonText, this);
        View v = createDialogView();
        if (v != null) {
            bindDialogMessage(v);
            this.builder.setView(v);
        } else {
            this.builder.setMessage(this.dialogMessage);
        }
        // The subclass hook runs before create so that items or views it adds are part of the
        // built dialog.
        onPrepareDialogBuilder(this.builder);
        getPreferenceManager().addDismissibleDialog(this);
        Dialog newDialog = this.builder.create();
        this.dialog = newDialog;
        // The saved dialog state is applied after create and before show, so the dialog first
        // appears in its restored state.
        if (state != null) {
            newDialog.onRestoreInstanceState(state);
        }
        if (shouldAdjustInput()) {
            requestInputMethod(this.dialog);
        }
        // Without this listener onDismiss never runs, so the dialog field, the manager
        // registration and onDialogClosed would all be left out.
        this.dialog.setOnDismissListener(this);
        this.dialog.show();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact AcDialogPreference$SavedState is unpacked here; any other state, including
        // null, goes to the superclass as is.
        if (state == null || !state.getClass().equals(AcDialogPreference$SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }
        AcDialogPreference$SavedState myState = (AcDialogPreference$SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        if (myState.isDialogShowing) {
            showDialog(myState.dialogState);
        }
    }

    @Override
    protected void onClickPreference() {
        // A click while the dialog is already showing does nothing, so at most one dialog exists
        // per preference.
        if (this.dialog == null || !this.dialog.isShowing()) {
            showDialog(null);
        }
    }

    protected void onDialogClosed(boolean positiveResult) {
    }

    @Override
    public void dismissDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // With no open dialog the plain superclass state is returned, so restore then takes the
        // superclass path and reopens nothing.
        if (this.dialog == null || !this.dialog.isShowing()) {
            return superState;
        }
        AcDialogPreference$SavedState myState = new AcDialogPreference$SavedState(superState);
        myState.isDialogShowing = true;
        myState.dialogState = this.dialog.onSaveInstanceState();
        return myState;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.whichButton = which;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        getPreferenceManager().removeDismissibleDialog(this);
        this.dialog = null;
        // For example, pressing the positive button sets whichButton to -1 before the dismissal,
        // giving onDialogClosed(true).
        onDialogClosed(this.whichButton == -1);
    }
}
