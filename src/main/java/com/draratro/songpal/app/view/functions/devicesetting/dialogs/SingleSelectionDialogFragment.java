/*
 * Shows a single-choice list built from the texts of the given presenters and reports the tapped
 * position to a listener. setPresenters() and the optional title, listener and negative-button
 * setters must be called before the dialog is shown. onCreateDialog() drops presenters with empty
 * text and checks the item whose text equals the selected value. A tap calls the listener and
 * closes the dialog at once. onStart() closes the dialog when there are no presenters.
 */
package com.draratro.songpal.app.view.functions.devicesetting.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectionDialogFragment extends DialogFragment {

    private SelectionListener selectionListener;

    private List<Presenter> presenters;
    private String selectedValue;
    private boolean showNegativeButton = true;
    private Presenter titlePresenter;

    public void setShowNegativeButton(boolean showNegativeButton) {
        this.showNegativeButton = showNegativeButton;
    }

    public interface SelectionListener {
        void onSelected(int position);
    }

    /**
     * Compares with equals() and returns the first match. It returns -1 when nothing matches,
     * including when value is null; setSingleChoiceItems() then checks no item.
     */
    private int indexOf(String[] items, String value) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // With no activity there is no context for an AlertDialog, so the default DialogFragment
        // dialog is used.
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        // An empty dialog is returned here, and onStart() then dismisses it.
        if (presenters == null) {
            return new AlertDialog.Builder(getActivity()).create();
        }

        // Because empty texts are skipped, positions count only the kept items: texts "A", "", "B"
        // give items ["A", "B"], and tapping "B" reports position 1, not 2.
        final List<String> list = new ArrayList<>();
        for (Presenter p : presenters) {
            if (TextUtils.isEmpty(p.getText())) {
                continue;
            }
            list.add(p.getText());
        }

        final String [] items = list.toArray(new String[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(items, indexOf(items, selectedValue), this::onItemSelected);
        if (showNegativeButton) {
            builder.setNegativeButton(R.string.z1, (dialog, id) -> dialog.dismiss());
        }
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        StringBuilder title = new StringBuilder();
        if (titlePresenter != null) {
            title.append(titlePresenter.getText());
        }
        // The title is set only when the title presenter exists and its text is not empty.
        if (title.length() != 0) {
            dialog.setTitle(title.toString());
        }
        return dialog;
    }

    /**
     * The listener is called before the dismiss, so a tap both selects and closes; there is no
     * confirm button.
     */
    private void onItemSelected(DialogInterface dialog, int position) {
        if (selectionListener != null) {
            selectionListener.onSelected(position);
        }
        getDialog().dismiss();
    }

    /**
     * Repeats the filtering from onCreateDialog(), so it returns the same index that the dialog
     * checks.
     */
    public int selectedIndex() {
        final List<String> list = new ArrayList<>();
        for (Presenter p : presenters) {
            if (TextUtils.isEmpty(p.getText())) {
                continue;
            }
            list.add(p.getText());
        }
        final String [] items = list.toArray(new String[0]);
        return indexOf(items, selectedValue);
    }

    public void setPresenters(List<? extends Presenter> presenters, String selectedId) {
        // The presenters are copied into a new list, so later changes to the caller's list do not
        // change the items.
        this.presenters = new ArrayList<>(presenters);
        this.selectedValue = selectedId;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no presenters there is nothing to choose from, so dismiss() is called.
        if (presenters == null || presenters.size() == 0) {
            dismiss();
        }
    }

    public void setTitlePresenter(Presenter titlePresenter) {
        this.titlePresenter = titlePresenter;
    }
}
