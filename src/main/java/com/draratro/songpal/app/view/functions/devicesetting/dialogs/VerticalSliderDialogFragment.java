/*
 * Shows a dialog with one vertical slider for choosing an integer from a range set by a tree
 * item's presenters. The first presenter's text is the minimum, the last is the maximum, and the
 * step spreads the presenters evenly between them. The tree item's value presenter gives the
 * starting value. Each slider move updates the label and sends the new value to the tree item
 * right away, so the OK button only closes the dialog. setTreeItem() must be called before the
 * dialog is shown; onStart() dismisses the dialog if it was not.
 */
package com.draratro.songpal.app.view.functions.devicesetting.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.TwoFacePresenter;
import com.draratro.songpal.app.view.functions.devicesetting.widget.SliderPanelView;
import com.draratro.songpal.databinding.PreferenceVerticalseekbarDialogBinding;

import java.util.List;

public class VerticalSliderDialogFragment extends DialogFragment {

    /**
     * Gives the title, the range presenters and the starting value, and receives every update
     * while the slider moves.
     */
    private TreeItem<?, ? extends Presenter> treeItem;
    private PickerInfo pickerInfo;

    /**
     * Valid from onCreateDialog() until onDestroyView(); each helper returns early when it is
     * null.
     */
    private PreferenceVerticalseekbarDialogBinding binding;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (treeItem == null) {
            return new AlertDialog.Builder(getActivity()).create();
        }
        binding = PreferenceVerticalseekbarDialogBinding.inflate((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        final Context context = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(treeItem.getTitlePresenter().getText());
        builder.setView(binding.getRoot());
        // Nothing is applied here, because onValueChanged() has already pushed each value to the
        // tree item.
        builder.setPositiveButton(R.string.N1, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final List<? extends Presenter> list = treeItem.getPresenters();
        // At least two presenters are needed because the step divides by size - 1. With fewer, the
        // dialog shows only its title and button, and pickerInfo stays null.
        if (list != null && list.size() > 1) {
            // pickerInfo must be filled before the slider, label and listener read it, so this
            // order is required.
            initPickerInfo(list);
            setupSlider();
            updateValueLabel();
            setupValueListener();
        }

        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    /**
     * Used for both the label and the presenter sent to the tree item; a subclass can override it
     * to change both at once.
     */
    protected String formatValue(int value) {
        return Integer.toString(value);
    }

    private void setupSlider() {
        if (binding == null) {
            return;
        }
        final SliderPanelView.SliderArrayList sliders = binding.sliderPanel.new SliderArrayList();
        // Number of slider positions: min -10, max 10, step 10 gives 20 / 10 + 1 = 3 positions.
        final SliderPanelView.SliderInfo sliderInfo = binding.sliderPanel.new SliderInfo(
                (pickerInfo.max - pickerInfo.min) / pickerInfo.step + 1,
                1, null, pickerInfo.min, pickerInfo.max, false, false);
        // The slider works in position indexes, not values: a current value of 0 with min -10 and
        // step 10 starts at index 1.
        sliderInfo.setInitialValue((pickerInfo.current - pickerInfo.min) / pickerInfo.step);
        sliders.add(sliderInfo);
        binding.sliderPanel.setKnobVisibility(true);
        binding.sliderPanel.setSliderMode(true);
        binding.sliderPanel.setSliderArray(sliders);
    }

    private void updateValueLabel() {
        if (binding == null) {
            return;
        }
        // Positive values get a leading "+": 5 shows "+5", 0 shows "0" and -3 shows "-3".
        if (pickerInfo.current > 0) {
            binding.valueText.setText("+" + formatValue(pickerInfo.current));
        } else {
            binding.valueText.setText(formatValue(pickerInfo.current));
        }
    }

    private void setupValueListener() {
        if (binding == null) {
            return;
        }
        binding.sliderPanel.setOnValueChangeListener(new SliderPanelView.onValueChangeListener() {
            @Override
            public void onValueChanged(int index, int value) {
                // Converts the slider index back to a value: index 2 with step 10 and min -10
                // gives 10.
                pickerInfo.current = value * pickerInfo.step + pickerInfo.min;
                updateValueLabel();
                // Both texts of the presenter are set to the same formatted value.
                treeItem.updateWithPresenter(new TwoFacePresenter(formatValue(pickerInfo.current), formatValue(pickerInfo.current)));
            }

            @Override
            public void onValueConfirmed(int index, int value) {
            }
        });
    }

    private void initPickerInfo(List<? extends Presenter> presenterList) {
        pickerInfo = new PickerInfo();
        // Integer.parseInt() throws NumberFormatException if a presenter text is not a plain
        // integer.
        pickerInfo.max = Integer.parseInt(presenterList.get(presenterList.size() - 1).getText());
        pickerInfo.min = Integer.parseInt(presenterList.get(0).getText());
        // Integer division: presenters "-10", "0", "10" give (10 - (-10)) / 2 = 10.
        pickerInfo.step = (pickerInfo.max - pickerInfo.min) / (presenterList.size() - 1);
        pickerInfo.current = Integer.parseInt(treeItem.getValuePresenter().getText());
    }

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
