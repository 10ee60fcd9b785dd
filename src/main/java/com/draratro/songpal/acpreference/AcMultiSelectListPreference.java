/*
 * A dialog preference that lets the user pick any subset of entries and stores the chosen entry
 * values as a string set. Each time the dialog is built, the current values mark the checked items
 * and are copied into newValues as a working copy. onDialogClosed commits newValues only after a
 * positive close with preferenceChanged set and a change listener that accepts it. A
 * non-persistent preference carries its values through instance state instead of storage.
 */
package com.draratro.songpal.acpreference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.draratro.songpal.ResourceIds;

import java.util.HashSet;
import java.util.Set;

public class AcMultiSelectListPreference extends AcDialogPreference {
    /**
     * These parallel entries by index, so entryValues[i] is the stored value for entries[i].
     */
    CharSequence[] entryValues;
    boolean preferenceChanged;
    private CharSequence[] entries;
    private Set values;
    /**
     * The working copy edited while the dialog is open, kept apart from values until a commit.
     */
    Set newValues;

    public AcMultiSelectListPreference(Context context) {
        this(context, null);
    }

    public AcMultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.values = new HashSet();
        this.newValues = new HashSet();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.AcMultiSelectListPreference, 0, 0);
        this.entries = typedArray.getTextArray(0);
        this.entryValues = typedArray.getTextArray(1);
        typedArray.recycle();
    }

    /**
     * Values are matched by string, so with entryValues ["a","b","c"] and values {"c"} this
     * returns [false, false, true].
     */
    private boolean[] getSelectedItems() {
        CharSequence[] entryValues = this.entryValues;
        int length = entryValues.length;
        Set set = this.values;
        boolean[] selected = new boolean[length];
        for (int i = 0; i < length; i++) {
            selected[i] = set.contains(entryValues[i].toString());
        }
        return selected;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray array, int index) {
        CharSequence[] defaultValues = array.getTextArray(index);
        int length = defaultValues.length;
        Set set = new HashSet();
        for (int i = 0; i < length; i++) {
            set.add(defaultValues[i].toString());
        }
        return set;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Both arrays are checked here, at dialog build time, rather than in the constructor.
        if (this.entries == null || this.entryValues == null) {
            throw new IllegalStateException("AcMultiSelectListPreference requires an entries array and an entryValues array.");
        }
        boolean[] checkedItems = getSelectedItems();
        builder.setMultiChoiceItems(this.entries, checkedItems, new MultiChoiceListener(this));
        // Refilling the copy on each opening drops edits from an earlier cancelled dialog.
        this.newValues.clear();
        this.newValues.addAll(this.values);
    }

    public void setValues(Set values) {
        this.values.clear();
        // A null set only clears the values and persists nothing.
        if (values != null) {
            this.values.addAll(values);
            persistStringSet(values);
        }
    }

    /**
     * This is the live internal set, not a copy, and onSaveInstanceState stores this same
     * reference.
     */
    public Set getValues() {
        return this.values;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult && this.preferenceChanged) {
            Set newValues = this.newValues;
            // A change listener that returns false vetoes the commit, and values then stay as they
            // were.
            if (callChangeListener(newValues)) {
                setValues(newValues);
            }
        }
        // The flag is cleared on every close, positive or not, so the next opening starts
        // unchanged.
        this.preferenceChanged = false;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the persisted set is read with the current values as the fallback.
        setValues(restoreValue ? getPersistedStringSet(this.values) : (Set) defaultValue);
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // A persistent preference returns only the superclass state, since its values are reloaded
        // from storage.
        if (isPersistent()) {
            return superState;
        }
        AcMultiSelectListPreference$SavedState myState = new AcMultiSelectListPreference$SavedState(superState);
        myState.values = getValues();
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof AcMultiSelectListPreference$SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        AcMultiSelectListPreference$SavedState myState = (AcMultiSelectListPreference$SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Restoring goes through setValues, so the restored values are also persisted.
        setValues(myState.values);
    }
}
