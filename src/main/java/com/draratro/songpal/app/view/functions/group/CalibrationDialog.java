/*
 * Shows a number picker whose entries are display strings built ahead of time by Builder and
 * passed in the fragment arguments, along with the parameter kind, an input flag and the stored
 * old value. onCreateDialog turns the old value into a picker index, falls back to index 0 when
 * the result is out of range, and keeps the current index in a field so it survives recreation
 * through saved state. Picker changes and button clicks go to the listener as indices, not as the
 * displayed strings. The static formatter is set by buildValues and read by the build methods, so
 * values are always built in that order.
 */
package com.draratro.songpal.app.view.functions.group;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.app.util.UnitConverterUtil;
import com.draratro.songpal.databinding.CalibrationDialogLayoutBinding;

import java.text.DecimalFormat;

public class CalibrationDialog extends DialogFragment {
    /**
     * Static, so every instance and Builder shares it; buildValues assigns it just before the
     * matching build method reads it.
     */
    private static DecimalFormat formatter;
    private CalibrationDialogLayoutBinding layoutBinding;
    /**
     * Mirrors the picker's selected index; written in the change listener and saved in
     * onSaveInstanceState so a recreated dialog reopens on the same entry.
     */
    private int currentValue;
    private ButtonClickListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        layoutBinding = CalibrationDialogLayoutBinding.inflate(LayoutInflater.from(requireContext()));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layoutBinding.getRoot());
        Bundle args = getArguments();
        // Without arguments the dialog shows the bare layout with no title, buttons or picker
        // setup.
        if (args == null) {
            return builder.create();
        }

        String title = args.getString("title");
        if (title != null) {
            builder.setTitle(title);
        }

        String[] valuesArray = args.getStringArray("valuesArray");
        final NumberPicker picker = layoutBinding.valuePicker;
        picker.setDisplayedValues(valuesArray);
        // The range is 0 to the last array index, so 41 level entries give indices 0..40.
        picker.setMaxValue((valuesArray != null ? valuesArray.length : 0) - 1);
        picker.setMinValue(0);
        picker.setWrapSelectorWheel(false);

        int value;

        // A saved index takes priority over valueOld, so recreating the dialog keeps the user's
        // pick instead of resetting it.
        if (savedInstanceState != null) {
            value = savedInstanceState.getInt("valueCurrent");

        } else {
            value = args.getInt("valueOld");
            if (args.getSerializable("parameter") == Builder.CalibrationParameter.DISTANCE) {
                // Convert the stored distance to a picker index
                if (args.getBoolean("input")) {
                    // Input entries step by 0.1, so the stored value is divided down to an index:
                    // 25 becomes index 2, shown as "0.2", and integer division drops the
                    // remainder.
                    value /= 10;
                } else {
                    // Non-input distance entries step by 0.25, and the converter supplies the
                    // index into that table.
                    value = UnitConverterUtil.convertToStep(value);
                }
            }
        }

        // An index outside the array resets to the first entry; for example 45 against 41 level
        // entries selects index 0, shown as "-10.0".
        if (value < 0 || value >= (valuesArray != null ? valuesArray.length : 0)) {
            DebugToast.logDebugMessage(SongPal.getContext(), "Value exceeds range, please check protocol log");
            value = 0;
        }

        picker.setValue(value);
        currentValue = value;

        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Keeping currentValue in step here is what onSaveInstanceState later stores.
                currentValue = newVal;
                if (listener != null) {
                    listener.onValueChanged(newVal);
                }
            }
        });

        String positive = args.getString("positive");
        // Each button is added only when its label was supplied, so a dialog can have none, one or
        // both.
        if (positive != null) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        // Passes the picker index; the receiver must map it back to a value using
                        // the same table.
                        listener.onPositiveClick(picker.getValue());
                    }

                }
            });
        }

        String negative = args.getString("negative");
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNegativeClick();
                    }

                }
            });
        }

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // The binding holds views that are gone after this point, so the reference is dropped.
        layoutBinding = null;
        super.onDestroyView();
    }

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("valueCurrent", currentValue);
    }

    /**
     * Every int passed here is a picker index into the values array, not a converted measurement.
     */
    public interface ButtonClickListener {
        void onValueChanged(int currentPickerValue);

        void onNegativeClick();

        void onPositiveClick(int currentPickerValue);
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        /**
         * Any parameter other than DISTANCE or LEVEL gets a one-entry array holding an empty
         * string, which leaves formatter unchanged.
         */
        private String[] buildValues(CalibrationParameter currentParameter, boolean input) {
            if ((currentParameter == CalibrationParameter.DISTANCE) && input) {
                formatter = new DecimalFormat("0.0");
                return buildDistanceInputValues();
            } else if (currentParameter == CalibrationParameter.DISTANCE) {
                formatter = new DecimalFormat("0.00");
                return buildDistanceValues();
            } else if (currentParameter == CalibrationParameter.LEVEL) {
                formatter = new DecimalFormat("0.0");
                return buildLevelValues();
            }
            return new String[]{""};
        }

        /**
         * Builds 41 entries from -10.0 to 10.0 in steps of 0.5: index 0 is "-10.0", 20 is "0.0"
         * and 40 is "10.0".
         */
        private String[] buildLevelValues() {
            String[] values = new String[41];
            for (int i = 0; i <= 40; i++) {
                values[i] = String.valueOf(formatter.format((i * 0.5) + (-10)));
            }
            return values;
        }

        /**
         * Builds 132 entries from 0.00 in steps of 0.25, so index 131 is "32.75".
         */
        private String[] buildDistanceValues() {
            String[] values = new String[132];
            for (int i = 0; i <= 131; i++) {
                values[i] = String.valueOf(formatter.format((i * 0.25) + (0)));
            }
            return values;
        }

        /**
         * Builds 101 entries from 0.0 to 10.0 in steps of 0.1; index 55 is "5.5".
         */
        private String[] buildDistanceInputValues() {
            String[] values = new String[101];
            for (int i = 0; i <= 100; i++) {
                values[i] = String.valueOf(formatter.format((i * 0.1) + 0));
            }
            return values;
        }

        @NonNull
        public Builder negative(String negative) {
            args.putString("negative", negative);
            return this;
        }

        @NonNull
        public Builder positive(String positive) {
            args.putString("positive", positive);
            return this;
        }

        @NonNull
        public CalibrationDialog create(CalibrationParameter parameter, boolean inputEnabled, int oldValue) {
            args.putSerializable("parameter", parameter);
            args.putBoolean("input", inputEnabled);
            args.putStringArray("valuesArray", buildValues(parameter, inputEnabled));
            args.putInt("valueOld", oldValue);

            CalibrationDialog fragment = new CalibrationDialog();
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        public Builder title(String title) {
            args.putString("title", title);
            return this;
        }

        public enum CalibrationParameter {
            DISTANCE, LEVEL
        }
    }
}
