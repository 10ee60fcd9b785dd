/*
 * Shows a seek bar for a TreeItem whose presenter texts are integers, taking the first as the
 * minimum and the last as the maximum. onCreateDialog derives min, max, step and the current value
 * into a PickerInfo, then maps them onto the bar's zero-based progress and a value label. On each
 * progress change the value is rebuilt and matched against the presenters by text. The matching
 * presenter is pushed to the TreeItem through updateWithPresenter. setTreeItem must be called
 * before the dialog is created.
 */
package com.draratro.songpal.app.view.functions.devicesetting.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.databinding.PreferenceHorizontalseekbarDialogBinding;
import com.draratro.songpal.util.SpLog;

import java.util.List;

public class HorizontalSliderDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no treeItem an empty dialog is returned, and onStart() then calls dismiss().
        if (treeItem == null) {
            return new AlertDialog.Builder(getActivity()).create();
        }

        // Kept in a field so the update helpers can reach the views; onDestroyView clears it.
        binding = PreferenceHorizontalseekbarDialogBinding.inflate((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(treeItem.getTitlePresenter().getText());
        builder.setView(binding.getRoot());
        builder.setPositiveButton(R.string.N1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final List<? extends Presenter> presenters = treeItem.getPresenters();
        // With zero or one presenter no step can be derived, since it would divide by size minus
        // one, so the bar is left unconfigured and no listener is bound.
        if (presenters == null || presenters.size() <= 1) {
            return builder.create();
        }

        // Order matters: pickerInfo must exist before the helpers read it, and the listener is
        // bound after setProgress, so the initial position does not fire it.
        initPickerInfo(presenters);
        updateProgress();
        updateValueText();
        bindSeekBarListener();

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Cleared so the fragment does not hold the view hierarchy; the helpers return early when
        // it is null.
        binding = null;
        super.onDestroyView();
    }

    ///////////////////////////////////////////////////////////////
    // Private
    ///////////////////////////////////////////////////////////////
    /**
     * View binding.
     */
    private PreferenceHorizontalseekbarDialogBinding binding;

    private TreeItem<?, ? extends Presenter> treeItem;
    private PickerInfo pickerInfo;

    private void updateProgress() {
        if (binding == null) {
            return;
        }

        // Progress counts steps from min. Example: presenters "-10","-5","0","5","10" give min
        // -10, max 10 and step 5, so max progress is 4 and a current value of 5 maps to progress
        // 3.
        binding.seekBar.setMax((pickerInfo.max - pickerInfo.min) / pickerInfo.step);
        binding.seekBar.setProgress((pickerInfo.current - pickerInfo.min) / pickerInfo.step);
    }

    private void updateValueText() {
        if (binding == null) {
            return;
        }

        // Positive values get an explicit plus sign, so 5 shows as "+5"; zero and negatives are
        // shown as formatted, e.g. "-5".
        if (pickerInfo.current > 0) {
            binding.textView.setText("+" + formatValue(pickerInfo.current));
        } else {
            binding.textView.setText(formatValue(pickerInfo.current));
        }
    }

    private void bindSeekBarListener() {
        if (binding == null) {
            return;
        }

        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of updateProgress: progress 3 with min -10 and step 5 gives 5.
                pickerInfo.current = pickerInfo.min + (pickerInfo.step * progress);
                HorizontalSliderDialogFragment.this.updateValueText();

                Presenter currentPresenter = null;
                for (Presenter presenter : treeItem.getPresenters()) {
                    // Matched by exact text against String.valueOf(current).
                    if (presenter != null && presenter.getText().equals(String.valueOf(pickerInfo.current))) {
                        currentPresenter = presenter;
                        break;
                    }
                }

                // No presenter may exist for the value when spacing is uneven. For example,
                // presenters 0, 1, 3 give step 3/2 = 1, and progress 2 yields 2; the label changes
                // but the TreeItem is left unchanged.
                if (currentPresenter == null) {
                    SpLog.warn("HorizontalSliderDialogFragment", "Unknown value: " + pickerInfo.current);
                    return;
                }

                treeItem.updateWithPresenter(currentPresenter);
            }
        });
    }

    private void initPickerInfo(final List<? extends Presenter> presenters) {
        pickerInfo = new PickerInfo();
        // Ends and current value go through Integer.parseInt, so a non-integer text throws
        // NumberFormatException here.
        pickerInfo.max = Integer.parseInt(presenters.get(presenters.size() - 1).getText());
        pickerInfo.min = Integer.parseInt(presenters.get(0).getText());
        // Integer division: five presenters from -10 to 10 give 20 / 4 = 5.
        pickerInfo.step = (pickerInfo.max - pickerInfo.min) / (presenters.size() - 1);
        pickerInfo.current = Integer.parseInt(treeItem.getValuePresenter().getText());
    }

    /**
     * Protected hook for how the label renders a value; the plus sign is added by updateValueText,
     * not here.
     */
    protected String formatValue(int value) {
        return Integer.toString(value);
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
