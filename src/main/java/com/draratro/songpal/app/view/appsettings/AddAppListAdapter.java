/*
 * Shows a checkable list of app entries, binding each row's icon, label and check box from one
 * AppInfo. Tapping a row flips the check box, writes the new state into that entry's registered
 * field and reports it through the selection listener. The selection therefore lives in the entry
 * objects themselves. Rows are inflated in onCreateViewHolder and filled in onBindViewHolder, and
 * the list size sets the row count.
 */
package com.draratro.songpal.app.view.appsettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.app.controller.addapps.AddAppsLoader;
import com.draratro.songpal.databinding.SelectdialogMultiplechoiceItemLayoutBinding;

import java.util.List;

class AddAppListAdapter extends RecyclerView.Adapter<AddAppListAdapter.AppListViewHolder> {

    /**
     * Receives every row toggle; isSelected is the check box state after the toggle.
     */
    interface AddAppSelectListener {
        void onSelectionChanged(final AddAppsLoader.AppInfo appInfo, final boolean isSelected);
    }

    private Context context;
    /**
     * The caller's list is kept by reference, so registered values changed on tap are visible to
     * whoever holds the same list.
     */
    private List<AddAppsLoader.AppInfo> appList;
    private AddAppSelectListener selectListener;


    AddAppListAdapter(final Context context,
                      final List<AddAppsLoader.AppInfo> appList,
                      final AddAppSelectListener selectListener) {
        this.context = context;
        this.appList = appList;
        this.selectListener = selectListener;
    }

    static class AppListViewHolder extends RecyclerView.ViewHolder {
        final SelectdialogMultiplechoiceItemLayoutBinding binding;

        AppListViewHolder(@NonNull SelectdialogMultiplechoiceItemLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The check box is made non-focusable so the row view, which carries the click
            // listener, takes focus instead of the box.
            binding.checkBox.setFocusable(false);

        }

        public void setClickListener(View.OnClickListener clickListener) {
            itemView.setOnClickListener(clickListener);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull AppListViewHolder holder, int position) {
        final AddAppsLoader.AppInfo appInfo = appList.get(position);
        // A null entry returns early and leaves the recycled row showing whatever it was last
        // bound to.
        if (null == appInfo) {
            return;
        }

        if (null == holder.binding) {
            return;
        }

        holder.binding.icon.setImageDrawable(appInfo.loadIcon(context));
        holder.binding.label.setText(appInfo.label);
        holder.binding.checkBox.setChecked(appInfo.registered);
        // Each bind replaces the previous listener, so a recycled row always acts on the appInfo
        // captured for its current position.
        holder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == holder.binding) {
                    return;
                }
                // Toggle first, then read back: an unchecked row becomes checked, registered turns
                // true and the listener receives true.
                holder.binding.checkBox.toggle();
                appInfo.registered = holder.binding.checkBox.isChecked();
                selectListener.onSelectionChanged(appInfo, holder.binding.checkBox.isChecked());
            }
        });

    }

    @NonNull
    @Override
    public AppListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final SelectdialogMultiplechoiceItemLayoutBinding binding =
                SelectdialogMultiplechoiceItemLayoutBinding
                        .inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new AppListViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

}
