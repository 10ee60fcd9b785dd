package com.draratro.songpal.app.view.functions.devicesetting.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment for preset selection.
 */
public class PresetSelectionDialogFragment extends DialogFragment {

    private List<Presenter> presets;

    private Presenter currentPresenter;

    /**
     * Index of selected item.
     * <i>Must be set before onCreateDialog is called.</i>
     */
    private int selectedIndex;

    private SelectionListener listener;

    /**
     * Returns the second space-separated token, or an empty string for null input or a single
     * token. "3 Jazz" gives "Jazz", while "3  Jazz" (two spaces) gives "" because split keeps the
     * empty token.
     */
    private static String getPresetName(final String s) {
        if (s == null) {
            return "";
        } else {
            final String[] parts = s.split(" ");

            if (parts.length < 2) {
                return "";
            }
            return parts[1];
        }
    }

    /**
     * Sets the current preset.
     * @param presenter Current preset to display.
     */
    public void setCurrentPresenter(final Presenter presenter) {
        this.currentPresenter = presenter;
    }

    /**
     * Sets the new listener to be informed about user choice - PresetSelectionDialog.
     *
     * @param listener new listener
     */
    public void setListener(final SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the preset options to be shown.
     *
     * @param presets Presets to be shown.
     * @param selectedItem Selected item
     */
    public void setPresets(final List<? extends Presenter> presets,
                           final String selectedItem) {
        // The list is copied, so later changes to the caller's list do not reach the dialog. A
        // null list throws here.
        this.presets = new ArrayList<>(presets);

        // Select proper preset
        try {
            // The first space-separated token is the 1-based preset number
            selectedIndex = com.draratro.songpal.util.TextUtils.parseInt(TextUtils.split(selectedItem, " ")[0]) - 1;
        } catch (Exception e) {
            // Any exception while reading the number leaves the first item selected. "3 Jazz"
            // parses to index 2.
            SpLog.warn("PresetSelectionDialogFragment", "Wrong preset data, falling back to first (0) position: ", e);
            selectedIndex = 0;
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog dialog;

        // Without presets, the dialog is returned with no items and no buttons.
        if (presets == null) {
            dialog = new AlertDialog.Builder(getActivity()).create();
        } else {
            final List<String> presetsText = new ArrayList<>();

            for (Presenter presenter : presets) {
                presetsText.add(presenter.getText());
            }

            final String[] presetArray =
                    presetsText.toArray(new String[presetsText.size()]);

            @SuppressWarnings({"unchecked", "rawtypes"})
            final RadioPresetListAdapter items =
                    new RadioPresetListAdapter(getActivity(),
                            android.R.layout.simple_list_item_single_choice,
                            presets);

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // which is the adapter position. It matches the index in presets because the adapter
            // wraps the same list. Choosing an item both notifies the listener and dismisses, so
            // no confirm button is needed.
            builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if (listener != null) {
                        listener.onItemSelected(which);
                    }
                    getDialog().dismiss();
                }
            });

            // Cancel only closes the dialog and never calls the listener.
            builder.setNegativeButton(2131230826,
                    (dialogInterface, i) -> dialogInterface.dismiss());

            dialog = builder.create();
            dialog.setCancelable(true);

            StringBuilder title = new StringBuilder();

            if (currentPresenter != null) {
                title.append(currentPresenter.getText());
            }

            // The title is set only when the current preset has text. Otherwise the dialog has no
            // title.
            if (title.length() != 0) {
                dialog.setTitle(title.toString());
            }
        }
        return dialog;
    }

    /**
     * Adapter showing the presets as single-choice items.
     */
    private class RadioPresetListAdapter extends ArrayAdapter {

        /**
         * Creates new adapter to display presets
         *
         * @param context Android context
         * @param resource Resource to be used to display (layout/item)
         * @param items Presets to display (List of Presenters)
         */
        public RadioPresetListAdapter(final Context context, final int resource, final List items) {
            super(context, resource, items);
        }

        /**
         * Gets preset label from provided position
         *
         * @param position Position of item
         * @return Text representation of item
         */
        public String getPresetLabel(int position) {
            // Disabled items show their position followed by a placeholder label
            if (!isEnabled(position)) {
                // position is 0-based, so the third row shows "3 " followed by the placeholder.
                return (position + 1) + " " + getActivity().getString(2131230878);
            }

            return presets.get(position).getText();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the list ask isEnabled for each row, so rows without a name
            // cannot be picked.
            return false;
        }

        @Override
        public Object getItem(int position) {
            // ArrayAdapter renders getItem, so rows show getPresetLabel rather than the Presenter
            // itself.
            return getPresetLabel(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View renderedView = super.getView(position, convertView, parent);
            // Greys out the row to match isEnabled. Without this the base view would look
            // selectable.
            renderedView.setEnabled(isEnabled(position));
            return renderedView;
        }

        // We have to disable items that have names empty
        @Override
        public boolean isEnabled(int position) {
            // A row is enabled only when its text has a non-empty second token, e.g. "4 Rock" but
            // not "4".
            return !com.draratro.songpal.util.TextUtils.isEmpty(getPresetName(presets.get(position).getText()));
        }
    }

    public interface SelectionListener {
        void onItemSelected(final int which);
    }
}
