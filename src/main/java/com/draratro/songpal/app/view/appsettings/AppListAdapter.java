/*
 * Shows a single-choice list of apps from ResolveInfo entries. A null entry in the list stands for
 * a "no app" row. Each bind compares the row's package name with the music search app package read
 * from AppSettingsPreference. The checked radio button therefore follows the stored setting, not
 * state kept in the adapter. Tapping a row toggles its button and passes its entry to the
 * selection listener, with null for the no-app row.
 */
package com.draratro.songpal.app.view.appsettings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.databinding.SelectdialogSinglechoiceItemLayoutBinding;

import java.util.List;

class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppListViewHolder> {

    interface SelectListener {
        void onAppSelected(final ResolveInfo app);
    }

    private Context context;
    /**
     * May contain a null element, which is rendered as the no-app row.
     */
    private List<ResolveInfo> appList;
    private SelectListener selectListener;

    AppListAdapter(final Context context,
                            final List<ResolveInfo> appList,
                            final SelectListener selectListener) {
        this.context = context;
        this.appList = appList;
        this.selectListener = selectListener;
    }

    static class AppListViewHolder extends RecyclerView.ViewHolder {
        final SelectdialogSinglechoiceItemLayoutBinding binding;

        AppListViewHolder(@NonNull SelectdialogSinglechoiceItemLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

        }

        public void setClickListener(View.OnClickListener clickListener) {
            itemView.setOnClickListener(clickListener);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull AppListAdapter.AppListViewHolder holder, final int position) {
        final ResolveInfo resolveInfo = appList.get(position);
        final PackageManager pm = context.getPackageManager();
        // Read fresh on every bind; the adapter holds no selection of its own.
        String selectedPackage = AppSettingsPreference.getMusicSearchAppPackage();
        if (null == holder.binding) {
            return;
        }
        // The no-app row has no icon, shows the no_app_label text and is checked only when no
        // package is stored.
        if (null == resolveInfo) {
            holder.binding.icon.setImageDrawable(null);
            holder.binding.label.setText(R.string.no_app_label);
            holder.binding.radioButton.setChecked(null == selectedPackage ? true : false);
        } else {
            holder.binding.icon.setImageDrawable(resolveInfo.loadIcon(pm));
            holder.binding.label.setText(resolveInfo.loadLabel(pm));
            // If the stored package equals this entry's activityInfo.packageName, the button is
            // checked. If the stored package is null, equals returns false, so every app row is
            // unchecked and only the no-app row is checked.
            holder.binding.radioButton.setChecked(resolveInfo.activityInfo.packageName.equals(selectedPackage) ? true : false);
        }

        holder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == holder.binding) {
                    return;
                }
                // The toggle changes only the visible button; on later binds, the checked state
                // again comes from the stored package.
                holder.binding.radioButton.toggle();
                // Passes the entry captured at bind time, which is null for the no-app row.
                selectListener.onAppSelected(resolveInfo);
            }
        });
    }

    @Override
    public AppListAdapter.AppListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final SelectdialogSinglechoiceItemLayoutBinding binding =
                SelectdialogSinglechoiceItemLayoutBinding
                        .inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new AppListViewHolder(binding);
    }



    @Override
    public int getItemCount() {
        return appList.size();
    }

}
