/*
 * Shows a NumberPicker dialog for a TreeItem's presenters, using the first of three pickers in the
 * layout and hiding the other two. Values come either from TandemSettingPresenter integers or from
 * decimal texts. Decimal texts are turned into scaled integers so that min, max and step use
 * integer math. The picker's positions run over those steps and the presenter texts serve as
 * labels. On each change the position becomes a value again, is formatted with the same scale, and
 * is sent to the TreeItem as a new TwoFacePresenter.
 */
package com.draratro.songpal.app.view.functions.devicesetting.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.protocol.tandem.TandemSettingPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.TwoFacePresenter;

import java.util.List;

public class NumberPickerDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no TreeItem there is nothing to show, so an empty dialog is returned and onStart
        // dismisses it.
        if (treeItem == null) {
            return new AlertDialog.Builder(getActivity()).create();
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(treeItem.getTitlePresenter().getText());

        View numberPickerView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.E4, null);

        NumberPicker numberPickers[] = new NumberPicker[3];
        numberPickers[0] = numberPickerView.findViewById(R.id.E9);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are chosen by scrolling rather than typing.
        numberPickers[0].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPickers[1] = numberPickerView.findViewById(R.id.F9);
        numberPickers[1].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPickers[2] = numberPickerView.findViewById(R.id.G9);
        numberPickers[2].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        builder.setView(numberPickerView);
        builder.setPositiveButton(R.string.N1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final List<? extends Presenter> presenters = treeItem.getPresenters();
        // With null presenters, pickerInfo stays null and the first picker gets no range, labels
        // or listener.
        if (presenters != null) {
            initPickerInfo(presenters);
            initPicker(numberPickers[0]);
            setupValueListener(numberPickers[0]);
        }
        // Only the first picker is used; the other two are hidden whether or not presenters exist.
        numberPickers[1].setVisibility(View.GONE);
        numberPickers[2].setVisibility(View.GONE);
        return builder.create();
    }

    ///////////////////////////////////////////////////////////////
    // Private
    ///////////////////////////////////////////////////////////////

    private TreeItem<?, ? extends Presenter> treeItem;

    /**
     * Set by initPickerInfo. scale is 10 raised to the number of decimal digits and is shared by
     * initPicker and formatValue, so parsing and formatting agree.
     */
    private int decimalDigits = 0;
    private double scale = 1;

    private PickerInfo pickerInfo;

    private String formatValue(int value) {
        // Scaled values go back to decimals, so with scale 10 the value 15 becomes "1.5"; scale 1
        // keeps whole numbers with no decimal point.
        if (scale > 1) {
            return Double.toString(value / scale);
        } else {
            return Integer.toString(value);
        }
    }

    private void initPicker(NumberPicker targetNumberPicker) {
        Presenter enabledPresenter = treeItem.getValuePresenter();
        int enabledValue;

        // Tandem presenters supply an integer directly. Others are parsed from text and multiplied
        // by scale, so "1.5" with scale 10 gives 15.
        if (enabledPresenter instanceof TandemSettingPresenter) {
            enabledValue = ((TandemSettingPresenter) enabledPresenter).getIntValue();
        } else {
            enabledValue = (int) (Double.parseDouble(treeItem.getValuePresenter().getText()) * scale);
        }

        // A zero step collapses the picker to one position and avoids dividing by zero. It arises,
        // for example, when three presenters span 0 to 1, since 1 / 2 = 0.
        targetNumberPicker.setMaxValue(pickerInfo.step == 0 ? 0 : (pickerInfo.max - pickerInfo.min) / pickerInfo.step);
        targetNumberPicker.setMinValue(0);

        if (pickerInfo.step == 0) {
            targetNumberPicker.setValue(0);
        } else {
            // Position counts steps from min: min -10, step 5 and value 5 give position 3.
            targetNumberPicker.setValue((enabledValue - pickerInfo.min) / pickerInfo.step);
        }

        // Labels are the presenter texts in list order, so position i shows presenter i's text.
        targetNumberPicker.setDisplayedValues(pickerInfo.displayedValues);
        // The PickerInfo rides on the view tag, so the change listener reads min and step from the
        // picker that fired.
        targetNumberPicker.setTag(pickerInfo);
        targetNumberPicker.setVisibility(View.VISIBLE);
        // No wrapping, so scrolling past either end does not jump to the other.
        targetNumberPicker.setWrapSelectorWheel(false);
    }

    private void setupValueListener(NumberPicker targetNumberPicker) {
        targetNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int prevSelected,
                                      int newSelected) {
                // Skips pickers whose tag was not set by initPicker.
                if (!(numberPicker.getTag() instanceof PickerInfo)) {
                    return;
                }

                PickerInfo pickerInfo = ((PickerInfo) numberPicker.getTag());
                // Inverse of initPicker: position 3 with min -10 and step 5 gives 5. The value is
                // then formatted with scale, so 15 with scale 10 is sent as "1.5".
                int newValue = (newSelected * pickerInfo.step) + pickerInfo.min;
                pickerInfo.current = newValue;

                // Both faces of the new presenter carry the same formatted text.
                treeItem.updateWithPresenter(new TwoFacePresenter(formatValue(newValue), formatValue(newValue)));
            }
        });
    }

    private void initPickerInfo(final List<? extends Presenter> presenters) {
        int count = presenters.size();
        Presenter minPresenter = presenters.get(0);
        Presenter maxPresenter = presenters.get(count - 1);
        String[] displayNames = new String[count];

        for (int index = 0; index < count; index++) {
            displayNames[index] = presenters.get(index).getText();
        }

        int min, max, step;

        // Only the first presenter's type is checked; the last is cast the same way, and no
        // scaling applies because the values are already integers.
        if (minPresenter instanceof TandemSettingPresenter) {
            min = ((TandemSettingPresenter) minPresenter).getIntValue();
            max = ((TandemSettingPresenter) maxPresenter).getIntValue();
            scale = 1;
            decimalDigits = 0;
        } else {
            String minText = minPresenter.getText();
            if (!minText.contains(".")) {
                decimalDigits = 0;
                scale = 1;
            } else {
                // Decimal digits are counted after the last period of the minimum's text: "0.25"
                // has length 4 and its period at index 1, giving 2 digits and scale 100.
                int periodIndex = minText.lastIndexOf(".");
                decimalDigits = minText.length() - 1 - periodIndex;
                scale = 1;
                for (int i = 0; i < decimalDigits; i++) {
                    scale *= 10;
                }
            }
            // Dropping the period gives the scaled integer, e.g. "-1.5" becomes -15 with scale 10.
            // The maximum's text must have as many decimal digits as the minimum's for the two to
            // share a scale.
            min = Integer.valueOf(minPresenter.getText().replace(".", ""));
            max = Integer.valueOf(maxPresenter.getText().replace(".", ""));
        }

        // A single presenter gets step 1 to avoid dividing by zero. Otherwise integer division
        // applies: -15 to 15 over 7 presenters gives 30 / 6 = 5.
        step = (count == 1) ? 1 : (max - min) / (count - 1);

        pickerInfo = new PickerInfo();
        pickerInfo.max = max;
        pickerInfo.min = min;
        pickerInfo.step = step;
        pickerInfo.decimalDigits = decimalDigits;
        pickerInfo.displayedValues = displayNames;
    }

    ///////////////////////////////////////////////////////////////
    // override and new
    ///////////////////////////////////////////////////////////////
    public void setTreeItem(TreeItem<?, ? extends Presenter> treeItem) {
        this.treeItem = treeItem;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (treeItem == null) {
            dismiss();
        }
    }
}
