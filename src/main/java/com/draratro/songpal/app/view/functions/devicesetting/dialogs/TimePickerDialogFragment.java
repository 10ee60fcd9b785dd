/*
 * Shows a time picker whose start time comes from the first two children of a tree item, hour
 * first and minute second, and writes the chosen time back into those children before notifying a
 * listener. Call setTreeItem, and optionally setListener, before the dialog is created.
 * onCreateDialog reads the children, onTimeSet replaces their presenters with integer ones, and
 * with no tree item an empty alert dialog is built and then dismissed in onStart.
 */
package com.draratro.songpal.app.view.functions.devicesetting.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.draratro.songpal.app.controller.devicesetting.DSappliTreeItem;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.protocol.dsappli.DSappliSettingPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.util.SpLog;

import java.util.Calendar;

/**
 * Time picker dialog fragment.
 */
public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{

    /**
     * Parent item whose child 0 holds the hour and child 1 the minute; it is read when the dialog
     * opens and written when a time is set.
     */
    private TreeItem<?, ? extends Presenter> treeItem;

    /**
     * Optional; when null, a chosen time only updates the tree item's children.
     */
    private TimePickerListener listener;

    /**
     * Sets TreeItem related to time to be set.
     * Both hour and minutes items must be grouped under one parent.
     *
     * @param treeItem TreeItem
     */
    public void setTreeItem(final TreeItem<?, ? extends Presenter> treeItem) {
        this.treeItem = treeItem;
    }

    /**
     * Sets new listener to be informed about chosen time
     * @param listener new listener
     */
    public void setListener(final TimePickerListener listener) {
        this.listener = listener;
    }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog;
        // onCreateDialog must return a dialog, so a blank one is built here; onStart dismisses it.
        if (treeItem == null) {
            dialog = new AlertDialog.Builder(getActivity()).create();
        } else {
            // Assuming 2 children
            Presenter hours = null;
            Presenter minutes = null;

            // With fewer than two children both presenters stay null, and the picker opens at the
            // current time instead.
            if (treeItem.getChildren() != null && treeItem.getChildren().size() >= 2) {
                hours = ((DSappliTreeItem) treeItem.getChildren().get(0)).getPresenter();
                minutes = ((DSappliTreeItem) treeItem.getChildren().get(1)).getPresenter();
            }

            int hoursInt;
            int minutesInt;

            // Child texts are parsed as decimal numbers, e.g. "7" and "30" open the picker at
            // 7:30.
            if (hours != null && minutes != null) {
                hoursInt = Integer.parseInt(hours.getText());
                minutesInt = Integer.parseInt(minutes.getText());
            } else {
                // Get current time
                final Calendar calendar = Calendar.getInstance();
                // HOUR_OF_DAY is 0 to 23, the same range the picker takes whether it shows 12- or
                // 24-hour format.
                hoursInt = calendar.get(Calendar.HOUR_OF_DAY);
                minutesInt = calendar.get(Calendar.MINUTE);
            }

            // The final argument only picks the display format from the device setting; the hour
            // passed in stays in the 0 to 23 range.
            dialog = new TimePickerDialog(getActivity(),
                    2131427879, this,
                    hoursInt,
                    minutesInt,
                    DateFormat.is24HourFormat(getActivity()));
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // We do not need such an empty dialog
        if (treeItem == null) {
            dismiss();
        }
    }

    @Override
    public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        SpLog.debug("TimePickerDialogFragment", "alarm time: " + hourOfDay + ":" + minute);

        // Storing the values as INTEGER presenters means their text parses back as numbers the
        // next time this dialog opens.
        final DSappliSettingPresenter hours =
                new DSappliSettingPresenter(DSappliSettingPresenter.ValuePattern.INTEGER, hourOfDay);

        final DSappliSettingPresenter minutesPresenter =
                new DSappliSettingPresenter(DSappliSettingPresenter.ValuePattern.INTEGER, minute);

        // Same guard as in onCreateDialog; with fewer than two children nothing is written, but
        // the listener is still told the time.
        if (treeItem != null && treeItem.getChildren() != null
                && treeItem.getChildren().size() >= 2) {
            ((DSappliTreeItem) treeItem.getChildren().get(0)).setPresenter(hours);
            ((DSappliTreeItem) treeItem.getChildren().get(1)).setPresenter(minutesPresenter);
        }

        if (listener != null) {
            listener.onTimeChosen(hourOfDay, minute);
        }
    }


    public interface TimePickerListener {
        void onTimeChosen(final int hour, final int minute);
    }

}
