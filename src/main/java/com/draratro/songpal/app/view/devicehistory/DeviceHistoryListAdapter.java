/*
 * Shows DeviceHistoryItem rows in a RecyclerView, using one layout for single devices and another
 * for groups. getItemViewType maps isGroup to type 1 and everything else to 0, onCreateViewHolder
 * inflates the matching binding, and onBindViewHolder passes the item to that holder's bind. A tap
 * on a row toggles its check box, copies the new state into the item and reports it to the
 * SelectListener, which keeps the owning fragment's selection in step.
 */
package com.draratro.songpal.app.view.devicehistory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.ScalableListDeviceImageView;
import com.draratro.songpal.databinding.List1LineVPlusGroupItemBinding;
import com.draratro.songpal.databinding.List1LineVPlusItemBinding;
import com.draratro.songpal.util.SpLog;

import java.util.List;

class DeviceHistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG =DeviceHistoryListAdapter.class.getCanonicalName();

    /**
     * The list passed in is stored as given, so changes made to these items directly show on the
     * next bind.
     */
    private final List<DeviceHistoryFragment.DeviceHistoryItem> items;
    private final SelectListener listener;

    DeviceHistoryListAdapter(List<DeviceHistoryFragment.DeviceHistoryItem> items, SelectListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks a group row and 0 a single device, and onCreateViewHolder switches on these same
        // values.
        return items.get(position).isGroup ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceHistoryFragment.DeviceHistoryItem item = items.get(position);
        // Dispatches by holder class rather than view type, and a holder of neither class is left
        // unbound.
        if (holder instanceof DeviceHistorySingleViewHolder) {
            ((DeviceHistorySingleViewHolder) holder).bind(item, listener);
        } else if(holder instanceof DeviceHistoryGroupViewHolder){
            ((DeviceHistoryGroupViewHolder) holder).bind(item, listener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                List1LineVPlusItemBinding deviceView = List1LineVPlusItemBinding.inflate(inflater, parent, false);
                return new DeviceHistorySingleViewHolder(deviceView);
            case 1:
                List1LineVPlusGroupItemBinding groupView = List1LineVPlusGroupItemBinding.inflateAttached(inflater, parent, false);
                return new DeviceHistoryGroupViewHolder(groupView);
            // An unknown view type is only logged, and null is returned.
            default:
                SpLog.debug(TAG, "Wrong view type");
        }
        return null;
    }

    interface SelectListener {
        /**
         * Called after the tap has already written the new state into item.selected.
         */
        void onSelectChanged(DeviceHistoryFragment.DeviceHistoryItem item, boolean selected);
    }

    static class DeviceHistorySingleViewHolder extends RecyclerView.ViewHolder {
        private final List1LineVPlusItemBinding binding;

        DeviceHistorySingleViewHolder(List1LineVPlusItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Each bind resets the check box from item.selected and replaces the click listener, so a
         * recycled holder acts for the item now bound to it.
         */
        void bind(DeviceHistoryFragment.DeviceHistoryItem item, SelectListener listener) {
            if(binding == null){
                return;
            }
            ScalableListDeviceImageView deviceImageView=binding.deviceImageView;
            deviceImageView.setVisibility(View.VISIBLE);
            deviceImageView.showMrImage(DeviceInfoUtil.getCapabilityImageResId(item.capability), false, true);
            binding.textView.setText(item.name);
            binding.checkBox.setChecked(item.selected);

            itemView.setOnClickListener(view -> {
                CompoundButton checkBox = binding.checkBox;
                // The box is toggled before isChecked is read, so the item and the listener both
                // get the new state.
                checkBox.toggle();
                item.selected = checkBox.isChecked();
                listener.onSelectChanged(item, checkBox.isChecked());
            });
        }
    }

    static class DeviceHistoryGroupViewHolder extends RecyclerView.ViewHolder {
        private final List1LineVPlusGroupItemBinding binding;

        DeviceHistoryGroupViewHolder(List1LineVPlusGroupItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Follows the same flow as the single-device bind, using the group layout's image, label
         * and selection box.
         */
        void bind(DeviceHistoryFragment.DeviceHistoryItem item, SelectListener listener) {
            if(binding == null){
                return;
            }
            ScalableListDeviceImageView deviceImage=binding.deviceImage;
            deviceImage.setVisibility(View.VISIBLE);
            deviceImage.showMrImage(DeviceInfoUtil.getCapabilityImageResId(item.capability), true, true);
            binding.labelText.setText(item.name);
            binding.selectionBox.setChecked(item.selected);

            itemView.setOnClickListener(view -> {
                CompoundButton selectionBox = binding.selectionBox;
                // Toggling first means that item.selected and the listener both receive the state
                // after the tap.
                selectionBox.toggle();
                item.selected = selectionBox.isChecked();
                listener.onSelectChanged(item, selectionBox.isChecked());
            });
        }
    }
}
