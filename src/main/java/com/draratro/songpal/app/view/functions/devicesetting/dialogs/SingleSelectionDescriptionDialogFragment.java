/*
 * Turns the presenters from setItems into value and description items and shows them through a
 * custom adapter. The row whose value equals selectedValue is checked. Taps go to onItemClick
 * through a listener built in onCreateDialog. A header presenter optionally supplies text above
 * the list. setItems must be called before the dialog is created.
 */
package com.draratro.songpal.app.view.functions.devicesetting.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.protocol.tandem.TandemSettingPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.databinding.SettingDescriptionDialogBinding;
import com.draratro.songpal.databinding.SettingRadioDescItemBinding;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list with an optional description per item. A tap reports the old and new
 * positions and then calls dismiss().
 */
public class SingleSelectionDescriptionDialogFragment extends DialogFragment {

    public interface SelectionListener {
        void onSelectionChanged(int oldPosition, int newPosition);
    }

    /**
     * A class indicating individual items in the list.
     */
    static class DescriptionItem {
        private final String value;
        /**
         * May be null; getView then shows an empty title.
         */
        private final String description;

        DescriptionItem(String value, String description) {
            this.value = value;
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The adapter to show the list of settings.
     */
    static class SettingDescriptionListAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final List<DescriptionItem> items;
        /**
         * Decides which row's radio button is checked; a tap does not change it.
         */
        private final String selectedValue;

        SettingDescriptionListAdapter(Context context, List<DescriptionItem> items,
                                      String selectedValue) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.selectedValue = selectedValue;
        }

        public String getSelectedValue() {
            return selectedValue;
        }

        @Override public DescriptionItem getItem(int position) {
            return items.get(position);
        }

        @Override public int getCount() {
            return items.size();
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View view, ViewGroup parent) {
            SettingRadioDescItemBinding descItemBinding;
            // Rows are recycled: a new row stores its binding in the view tag, and a reused row
            // takes the binding back from the tag instead of looking up views again.
            if (view == null) {
                descItemBinding = SettingRadioDescItemBinding.inflate(inflater, parent, false);
                view = descItemBinding.getRoot();
                view.setTag(descItemBinding);
            } else {
                descItemBinding = (SettingRadioDescItemBinding) view.getTag();
            }

            DescriptionItem item = items.get(position);
            if (item == null) {
                return view;
            }

            // The item's value is shown in descriptionText and its description in titleText.
            descItemBinding.radioButton.setChecked(item.getValue().equals(selectedValue));
            descItemBinding.descriptionText.setText(item.getValue());
            // An empty or null description clears the title, so a recycled row never keeps an
            // earlier row's description.
            if (TextUtils.isEmpty(item.getDescription())) {
                descItemBinding.titleText.setText("");
            } else {
                descItemBinding.titleText.setText(item.getDescription());
            }

            return view;
        }
    }

    private SettingDescriptionDialogBinding binding;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Without an activity there is no context for the adapter or builder, so the superclass
        // dialog is returned.
        if (activity == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        // If setItems was never called, presenters is null and an empty dialog is returned; onStart()
        // then calls dismiss().
        if (presenters == null) {
            return new AlertDialog.Builder(activity).create();
        }

        List<DescriptionItem> items = new ArrayList<>();
        for (Presenter presenter : presenters) {
            // Empty-text presenters are skipped, so with presenters "A", "", "B" the item "B" sits
            // at position 1.
            if (TextUtils.isEmpty(presenter.getText())) {
                continue;
            }

            // Only tandem presenters carry a description; others get null, which shows as an empty
            // title.
            if (presenter instanceof TandemSettingPresenter) {
                TandemSettingPresenter tandemSettingPresenter = (TandemSettingPresenter) presenter;
                items.add(new DescriptionItem(tandemSettingPresenter.getText(),
                        tandemSettingPresenter.getDescription()));
            } else {
                items.add(new DescriptionItem(presenter.getText(), null));
            }
        }

        binding = SettingDescriptionDialogBinding.inflate(LayoutInflater.from(getContext()));
        // Without a header presenter the header view keeps the text from its layout.
        if (headerPresenter != null) {
            binding.textView.setText(headerPresenter.getText());
        }

        final SettingDescriptionListAdapter adapter =
                new SettingDescriptionListAdapter(activity, items, selectedValue);
        binding.listView.setAdapter(adapter);

        // oldPosition is fixed when the dialog is built, and is -1 if selectedValue matches no item.
        // It is passed as the old position on every tap.
        int oldPosition = findSelectedPosition(adapter);
        binding.listView.setOnItemClickListener((adapterView, view, position, id) -> onItemClick(oldPosition, adapterView, view, position, id));

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The negative button only dismisses and makes no listener call.
        builder.setNegativeButton(R.string.z1, (dialogInterface, i) -> onCancelClick(dialogInterface, i));
        builder.setView(binding.getRoot());
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);
        // Cleared so the fragment does not hold the view hierarchy after the view is gone.
        binding = null;
        super.onDestroyView();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////

    private List<Presenter> presenters;
    private String selectedValue;
    private SelectionListener selectionListener;
    private Presenter headerPresenter;

    ////////////////////////////////////////////////////////////////////////////
    // Public
    ////////////////////////////////////////////////////////////////////////////

    public void setItems(List<? extends Presenter> presenters, String selectedValue) {
        // A copy is taken, so later changes to the caller's list do not reach the dialog; a null
        // list throws here.
        this.presenters = new ArrayList<>(presenters);
        // Matched by equals against item values; null matches nothing, so no row is checked and
        // the old position is -1.
        this.selectedValue = selectedValue;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setHeaderPresenter(Presenter headerPresenter) {
        this.headerPresenter = headerPresenter;
    }

    private int findSelectedPosition(SettingDescriptionListAdapter adapter) {
        for (int index = 0; index < adapter.getCount(); ++index) {
            final DescriptionItem item = adapter.getItem(index);
            // Returns the first match, so duplicate values report only the first index.
            if (item.getValue().equals(adapter.getSelectedValue())) {
                return index;
            }
        }
        return -1;
    }

    /**
     * position indexes the filtered item list, not the presenters passed to setItems.
     */
    private void onItemClick(int oldPosition, AdapterView<?> adapterView, View view, int position, long id) {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(oldPosition, position);
        }
        // Dismissed on every tap, whether or not a listener is set.
        dismiss();
    }

    private void onCancelClick(DialogInterface dialogInterface, int i) {
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Also dismisses when setItems was given an empty list, which would otherwise show an
        // empty dialog.
        if (presenters == null || presenters.size() == 0) {
            dismiss();
        }
    }
}
