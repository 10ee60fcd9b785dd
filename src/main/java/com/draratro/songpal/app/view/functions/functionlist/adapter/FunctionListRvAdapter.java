/*
 * RecyclerView adapter that shows a sorted list of dashboard panels, each row with a title, a
 * source image and an optional badge. Callers push a full panel list through setPanels, which
 * removes panels no longer present and inserts new ones in comparator order. It notifies either
 * per item, for animation, or with a full data-set change. Badge visibility is decided at bind
 * time from four flags set through setBadgeFlags, so flag changes show only once rows are bound
 * again. Clicks go from each view holder to the OnItemClickListener that was set when the holder
 * was created.
 */
package com.draratro.songpal.app.view.functions.functionlist.adapter;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.funcselection.AppShortcutDashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelComparator;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.controller.funcselection.ScalarDashboardPanel;
import com.draratro.songpal.app.controller.funcselection.TdmDashboardPanel;
import com.draratro.songpal.app.util.AddAppsUtil;
import com.draratro.songpal.app.view.functions.functionlist.FunctionSourceImageView;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FunctionListRvAdapter extends RecyclerView.Adapter<FunctionListRvAdapter.FunctionViewHolder> {
    private static final String TAG = FunctionListRvAdapter.class.getSimpleName();

    /**
     * Holds a row's views and forwards clicks on the whole row or on its info icon to the
     * listener, together with the row's adapter position. The two views carry different tags, 0
     * for the row and 1 for the icon, so a listener can tell them apart with getTag().
     */
    public static class FunctionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public ImageView iconView;
        public FunctionSourceImageView sourceImage;
        public RelativeLayout badgeContainer;

        private OnItemClickListener clickListener;

        public FunctionViewHolder(@NonNull View view, OnItemClickListener clickListener) {
            super(view);
            titleView = view.findViewById(R.id.function_title);
            sourceImage = view.findViewById(R.id.function_source_image);
            iconView = view.findViewById(R.id.function_info_icon);
            badgeContainer = view.findViewById(R.id.function_badge_container);

            if (iconView != null) {
                iconView.setTag(1);
                iconView.setOnClickListener(this);
            }

            itemView.setTag(0);
            itemView.setOnClickListener(this);
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            if (clickListener == null) {
                return;
            }
            // From API R on, a holder with no position reports nothing. Earlier versions pass getAdapterPosition()
            // with no check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(v, getBindingAdapterPosition());
                }
            } else {
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Passed to each holder in onCreateViewHolder, so it must be set before the RecyclerView
     * creates rows if those rows are to report clicks.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Kept sorted by panelComparator after every insertion; removals keep the order. This order
     * defines the adapter positions.
     */
    private final List<DashboardPanel> panels = new ArrayList<>();
    private final DashboardPanelComparator panelComparator = new DashboardPanelComparator();
    /**
     * Badge flags read by updateBadge during binding; all are false until setBadgeFlags is called.
     */
    private boolean showAddApps;
    private boolean spotifyEnabled;
    private boolean googleCastEnabled;
    private boolean sourceEnabled;

    /**
     * The index is taken before removal so that notifyItemRemoved reports the position the row
     * had. With animate false the whole list is rebound instead.
     */
    private void removePanel(DashboardPanel panelToRemove, boolean animate) {
        final int index  = panels.indexOf(panelToRemove);
        panels.remove(panelToRemove);
        if (animate) {
            notifyItemRemoved(index);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Shows the badge in two cases. The first is an app shortcut panel while showAddApps is on,
     * whose package is either a third-party app with googleCastEnabled or in the first app list
     * with spotifyEnabled. The second is a scalar or TDM panel of type SOURCE with sourceEnabled.
     * Every other case falls through and hides the badge, which also resets a recycled row that
     * showed one before.
     */
    private void updateBadge(FunctionViewHolder holder, DashboardPanel panel) {
        if (panel instanceof AppShortcutDashboardPanel && showAddApps) {
            String appPackage = ((AppShortcutDashboardPanel) panel).getAppInfo().getPackageName();
            if ((AddAppsUtil.isThirdPartyApp(appPackage) && googleCastEnabled) || (AddAppsUtil.isInFirstAppList(appPackage) && spotifyEnabled)) {
                showBadge(holder);
                return;
            }
        }
        else if (panel instanceof ScalarDashboardPanel || panel instanceof TdmDashboardPanel) {
            if (panel.getPanelType() == DashboardPanelType.SOURCE && sourceEnabled) {
                showBadge(holder);
                return;
            }
        }
        holder.badgeContainer.setVisibility(View.GONE);
    }

    /**
     * Ignores a panel already present, as judged by equals. Otherwise it appends, re-sorts the
     * whole list and looks up where the panel landed, so the notified position is its sorted one.
     * For example, if the comparator places the new panel between the first two of three panels,
     * the list grows to four and position 1 is notified.
     */
    private void addPanel(DashboardPanel panelToAdd, boolean animate) {
        if (panels.contains(panelToAdd)) {
            return;
        }
        panels.add(panelToAdd);
        // Sort the panels before inserting.
        Collections.sort(panels, panelComparator);
        final int index = panels.indexOf(panelToAdd);
        SpLog.error(TAG, "Inserted " + panelToAdd.getPanelType() + " at " + index);
        if (animate) {
            notifyItemInserted(index);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list without notifying observers, so the RecyclerView is not told until a later
     * notify call, such as one made by setPanels.
     */
    public void clearPanels() {
        panels.clear();
    }

    public DashboardPanel getPanel(int position) {
        return panels.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull FunctionViewHolder holder, int position) {
        // position comes from the RecyclerView and lies within panels.size(), as reported by
        // getItemCount.
        final DashboardPanel panel = panels.get(position);

        holder.titleView.setText(panel.getTitle().getText());
        holder.sourceImage.setDashboardPanel(panel);

        updateBadge(holder, panel);
    }

    @NonNull
    @Override
    public FunctionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.function_list_item, parent, false);
        // The holder keeps the listener current at creation time; changing it later does not
        // update rows already created.
        FunctionViewHolder vh = new FunctionViewHolder(v, itemClickListener);
        return vh;
    }

    /**
     * Only stores the flags; rows already on screen keep their badge state until they are bound
     * again.
     */
    public void setBadgeFlags(boolean showAddApps, boolean spotifyEnabled,
                              boolean googleCastEnabled, boolean sourceEnabled) {
        this.showAddApps = showAddApps;
        this.spotifyEnabled = spotifyEnabled;
        this.googleCastEnabled = googleCastEnabled;
        this.sourceEnabled = sourceEnabled;
    }

    public void showBadge(FunctionViewHolder holder) {
        // Clears the title's right margin while the badge is shown. The cast needs the title's
        // layout params to be margin params.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.titleView.getLayoutParams();
        marginParams.setMargins(marginParams.leftMargin, marginParams.topMargin,
                0, marginParams.bottomMargin);
        holder.badgeContainer.setVisibility(View.VISIBLE);
        holder.iconView.setContentDescription(holder.iconView.getResources().getString(R.string.function_info_icon_description));
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    /**
     * Removes first, then adds, so each removal index refers to the list before any insertion. For
     * example, with panels [A, B, C] and newPanels [B, D], A and C are removed, B is skipped by
     * addPanel as already present, and D is inserted at its sorted place. Null entries in
     * newPanels are skipped.
     */
    public void setPanels(@NonNull List<? extends DashboardPanel> newPanels, boolean animate) {
        List<DashboardPanel> removePanelList = new ArrayList<>();
        for (DashboardPanel panel : panels) {
            if (!newPanels.contains(panel)) {
                removePanelList.add(panel);
            }
        }

        for (DashboardPanel panel : removePanelList) {
            removePanel(panel, animate);
        }

        for (DashboardPanel panel : newPanels) {
            if (panel == null) {
                continue;
            }
            addPanel(panel, animate);
        }
    }

    @Override
    public int getItemCount() {
        return panels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports view type 1, so DashboardAnimator's special case for type 0 never
        // applies to rows of this adapter.
        return 1;
    }
}
