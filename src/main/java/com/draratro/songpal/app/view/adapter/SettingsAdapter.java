/*
 * Turns a list of SettingsItem rows into ListView row views, choosing a layout for each row type
 * from either a compact or a regular set. Row views are recycled by view type: the itemTypes list
 * is rebuilt from the items whenever items are added or removed, and getItemViewType maps each row
 * to an index in it. getView inflates a new row and its ViewHolder only when no recycled view is
 * passed in, and adds a check box or switch to the widget frame at that point. It then binds the
 * title, summary, check state, app label or device image on every call. Check changes reach the
 * registered listener with the row's current position.
 */
package com.draratro.songpal.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.view.DeviceImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter for a settings list. Each non-custom row type gets a recycled view type of its own, and
 * each distinct custom layout id gets a view type of its own.
 */
public class SettingsAdapter extends BaseAdapter {
    /**
     * Distinct view-type keys. A row's view type is the index of its key here, so types run from 0
     * to size minus 1. Example: check box and switch rows plus two custom layouts give four entries.
     */
    private final List<Integer> itemTypes = new ArrayList<>();
    /**
     * Created once from the constructor's context and used for every row and widget inflation.
     */
    private LayoutInflater inflater;
    /**
     * Private copy of the caller's list, so later changes to that list do not reach the adapter;
     * rows change only through the methods below.
     */
    private final List<SettingsItem> items;
    /**
     * Selects the compact layout for check box, external app and default rows; switch rows use one
     * layout either way.
     */
    private final boolean compact;

    public SettingsAdapter(Context context, List<SettingsItem> list) {
        this(context, list, false);
    }

    public SettingsAdapter(Context context, List<SettingsItem> list, boolean compact) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>(list);
        Set<Integer> set = new HashSet();
        for (SettingsItem settingsItem : items) {
            // Collecting keys in a set drops duplicates, so each key gets exactly one view type
            // index.
            set.add(Integer.valueOf(getViewTypeKey(settingsItem)));
        }
        // The index order comes from HashSet iteration, not from row order.
        this.itemTypes.addAll(set);
        this.compact = compact;
    }

    /**
     * A non-custom row uses a negative key derived from its type. A custom row uses its layout id,
     * a positive resource id that build() requires to be non-zero, so the two cannot collide.
     */
    private int getViewTypeKey(SettingsItem item) {
        switch (item.getType()) {
            case CUSTOM_LAYOUT:
                return item.getCustomLayoutId();
            default:
                // Example: INFO has ordinal 0 and gets key -1; CHECK_BOX has ordinal 1 and gets
                // -2. Every non-custom key is therefore at most -1.
                return -1 - item.getType().ordinal();
        }
    }

    /**
     * Inflates a fresh row layout for a non-custom type, and getView calls it only when no
     * recycled view is supplied. INACTIVE, INFO and NEXT_SCREEN rows fall through to the default
     * layout.
     */
    private View createView(SettingsItem item, ViewGroup parent) {
        switch (item.getType()) {
            case CHECK_BOX:
                return compact ?
                        inflater.inflate(R.layout.y4, parent, false)
                        : inflater.inflate(R.layout.z4, parent, false);
            case SWITCH:
            case SWITCH_SELECT:
                return inflater.inflate(R.layout.d3, parent, false);
            case ICON_SWITCH:
                return inflater.inflate(R.layout.g3, parent, false);
            case EXT_APP_SELECTION:
                return compact ?
                        inflater.inflate(R.layout.B4, parent, false)
                        : inflater.inflate(R.layout.C4, parent, false);
            case CUSTOM_LAYOUT:
            default:
                return compact ?
                        inflater.inflate(R.layout.w4, parent, false)
                        : inflater.inflate(R.layout.x4, parent, false);
        }
    }

    /**
     * Sets the button in the widget frame to the item's state; a null checked value shows as
     * unchecked.
     */
    private void updateCheckState(ViewHolder holder, SettingsItem item) {
        if (holder.widgetFrame != null && holder.widgetFrame.getChildCount() != 0) {
            holder.widgetFrame.setVisibility(View.VISIBLE);
            View view = holder.widgetFrame.getChildAt(0);
            if (view instanceof CompoundButton) {
                // binding stays true during setChecked, so the listeners added in getView ignore
                // this change made by the adapter and report only user taps.
                holder.binding = true;
                ((CompoundButton) view).setChecked(item.checked != null ? item.checked.booleanValue() : false);
                holder.binding = false;
            }
        }
    }

    /**
     * Shows the device image for ICON_SWITCH rows. The device presenter must be a
     * ResourcePresenter, because its resource id is what the image view loads and other presenter
     * types fail the cast.
     */
    private void bindDeviceImage(ViewHolder holder, SettingsItem item) {
        DeviceImageView deviceImageView = (DeviceImageView) holder.extraView.findViewById(R.id.S3);
        Presenter presenter = item.devicePresenter;
        if (presenter != null) {
            int resourceId = ((ResourcePresenter)  presenter).getResourceId();
            holder.extraView.setVisibility(View.VISIBLE);
            deviceImageView.showMrImage(resourceId, false, true);
            deviceImageView.setVisibility(View.VISIBLE);
            return;
        }
        // Without a presenter, the image is hidden but keeps its space.
        deviceImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Active rows get back the colors their layout had when inflated, which undoes the inactive
     * color on a reused view. Inactive rows get one fixed color resource for both title and
     * summary.
     */
    private void setTextColors(ViewHolder holder, boolean active) {
        if (active) {
            // A saved color of 0 means nothing was saved, so that view keeps its current color.
            if (holder.titleColor != 0 && holder.titleView != null) {
                holder.titleView.setTextColor(holder.titleColor);
            }
            if (holder.summaryColor != 0 && holder.summaryView != null) {
                holder.summaryView.setTextColor(holder.summaryColor);
                return;
            }
            return;
        }
        if (holder.titleView != null) {
            holder.titleView.setTextColor(ContextCompat.getColor(SongPal.getContext(), R.color.r));
        }
        if (holder.summaryView != null) {
            holder.summaryView.setTextColor(ContextCompat.getColor(SongPal.getContext(), R.color.r));
        }
    }

    /**
     * Inserts at position, which must be from 0 to size or the list throws
     * IndexOutOfBoundsException, then rebuilds itemTypes from all rows. It does not call
     * notifyDataSetChanged itself.
     */
    public void addItem(SettingsItem item, int position) {
        items.add(position, item);
        Set<Integer> set = new HashSet();
        // Clearing first keeps the keys of rows that are gone out of the rebuilt list.
        this.itemTypes.clear();
        for (SettingsItem settingsItem : items) {
            set.add(getViewTypeKey(settingsItem));
        }
        this.itemTypes.addAll(set);
    }

    /**
     * Appends in list order and rebuilds the view type keys the same way as addItem, also without
     * notifying observers.
     */
    public void addItems(List<SettingsItem> list) {
        items.addAll(list);
        Set<Integer> set = new HashSet();
        this.itemTypes.clear();
        for (SettingsItem settingsItem : items) {
            set.add(getViewTypeKey(settingsItem));
        }
        this.itemTypes.addAll(set);
    }

    /**
     * Empties both rows and types without notifying observers; getViewTypeCount then reports 1.
     */
    public void clear() {
        items.clear();
        itemTypes.clear();
    }

    /**
     * Returns the first row whose key equals the given key, or null if none does. The key must not
     * be null, because equals is called on it.
     */
    public SettingsItem findItemByKey(Enum key) {
        for (SettingsItem settingsItem : items) {
            if (key.equals(settingsItem.getKey())) {
                return settingsItem;
            }
        }
        return null;
    }

    /**
     * SettingsItem does not override equals, so this finds the same instance, or returns -1.
     */
    public int indexOfItem(SettingsItem item) {
        return items.indexOf(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when rows are inserted or removed before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with itemTypes [-2, -3], a SWITCH row (ordinal 2, so key -3) gets view type 1.
        return this.itemTypes.indexOf(getViewTypeKey(items.get(position)));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingsItem item = (SettingsItem) getItem(position);
        // Custom rows skip the holder. Because each layout id has its own view type, a recycled
        // view already has the same layout and is returned without rebinding.
        if (item.getType() == SettingsItem.Type.CUSTOM_LAYOUT) {
            if (convertView == null) {
                convertView = this.inflater.inflate(item.getCustomLayoutId(), parent, false);
                SettingsItem.CustomItemBehaviorInjector injector = item.getBehaviorInjector();
                if (injector != null) {
                    // Runs once per inflation and not on reuse, so behavior set up here stays with
                    // this view across rebinds.
                    injector.onViewInflated(convertView);
                }
                return convertView;
            } else {
                return convertView;
            }
        }
        final ViewHolder holder;
        if (convertView == null) {
            convertView = createView(item, parent);
            // The holder finds the child views once and is stored as the view's tag so reused
            // views skip the lookups.
            holder = new ViewHolder(convertView);
            switch (item.getType()) {
                case CHECK_BOX:
                    // The widget layout is attached into the frame, so child 0 is the button that
                    // gets the listener.
                    inflater.inflate(R.layout.J4, holder.widgetFrame);
                    ((CompoundButton) holder.widgetFrame.getChildAt(0)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                            // holder.position is read when the event fires, not captured, so a
                            // recycled view reports the row it currently shows.
                            if (listener != null && !holder.binding) {
                                listener.onItemChecked(holder.position, buttonView, checked);
                            }
                        }
                    });
                    break;
                case SWITCH_SELECT:
                case ICON_SWITCH:
                case SWITCH:
                    this.inflater.inflate(R.layout.L4, holder.widgetFrame);
                    CompoundButton compoundButton = (CompoundButton) holder.widgetFrame.getChildAt(0);
                    // A focusable child in a ListView row blocks row item clicks. SWITCH_SELECT
                    // rows therefore stay clickable as a whole, while the other switch types let
                    // the button take focus.
                    if (item.getType() == SettingsItem.Type.SWITCH_SELECT) {
                        compoundButton.setFocusable(false);
                    } else {
                        compoundButton.setFocusable(true);
                    }
                    compoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                            if (listener != null && !holder.binding) {
                                listener.onItemChecked(holder.position, buttonView, checked);
                            }
                        }
                    });
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Updated on every bind so the listeners above report the right row.
        holder.position = position;

        // Only ICON_SWITCH rows show the extra view; every other row hides it.
        if (holder.extraView != null) {
            if (item.getType() == SettingsItem.Type.ICON_SWITCH) {
                bindDeviceImage(holder, item);
            } else {
                holder.extraView.setVisibility(View.GONE);
            }
        }
        if (holder.titleView != null) {
            // titlePresenter is used without a null check, so any row whose layout has a title
            // needs one.
            holder.titleView.setText(item.titlePresenter.getText());
        }
        // The summary is hidden when there is no subtitle, so a reused view never keeps an old
        // subtitle.
        if (item.subtitlePresenter != null && holder.summaryView != null) {
            holder.summaryView.setText(item.subtitlePresenter.getText());
            holder.summaryView.setVisibility(View.VISIBLE);
        } else if (holder.summaryView != null) {
            holder.summaryView.setVisibility(View.GONE);
        }
        switch (item.getType()) {
            case CHECK_BOX:
            case SWITCH_SELECT:
            case ICON_SWITCH:
            case SWITCH:
                updateCheckState(holder, item);
                setTextColors(holder, true);
                break;
            case EXT_APP_SELECTION:
                if (holder.widgetFrame != null) {
                    holder.widgetFrame.setVisibility(View.VISIBLE);
                }
                if (holder.actionText != null) {
                    holder.actionText.setVisibility(View.VISIBLE);
                }
                // Without a resolved app, the row shows a fixed string and hides the icon while
                // keeping its space. With one, it shows the app's label and icon from the
                // PackageManager.
                if (item.resolveInfo == null) {
                    if (holder.actionText != null) {
                        holder.actionText.setText(R.string.Z);
                    }
                    if (holder.actionIcon != null) {
                        holder.actionIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (holder.actionText != null) {
                        holder.actionText.setText(item.resolveInfo.loadLabel(SongPal.getContext().getPackageManager()));
                    }
                    if (holder.actionIcon != null) {
                        holder.actionIcon.setVisibility(View.VISIBLE);
                    }
                    if (holder.actionIcon != null) {
                        holder.actionIcon.setImageDrawable(item.resolveInfo.loadIcon(SongPal.getContext().getPackageManager()));
                    }
                }
                setTextColors(holder, true);
                break;
            // INACTIVE rows use the default layout and change only their text colors; their widget
            // frame keeps its inflated visibility.
            case INACTIVE:
                setTextColors(holder, false);
                break;
            // INFO and NEXT_SCREEN rows have no widget, so the frame is hidden.
            default:
                if (holder.widgetFrame != null) {
                    holder.widgetFrame.setVisibility(View.GONE);
                }
                setTextColors(holder, true);
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Reports at least 1 because a ListView needs a positive view type count even with no
        // rows.
        return Math.max(1, this.itemTypes.size());
    }

    /**
     * Rebuilds the list through a copy, removing the first equal entry if there is one. It then
     * recomputes itemTypes and, unlike the add methods, notifies observers.
     */
    public void removeItem(SettingsItem item) {
        List<SettingsItem> tmp = new ArrayList<>(items);
        tmp.remove(item);
        items.clear();
        items.addAll(tmp);
        itemTypes.clear();
        Set<Integer> set = new HashSet();
        for (SettingsItem settingsItem : items) {
            set.add(getViewTypeKey(settingsItem));
        }
        itemTypes.addAll(set);
        notifyDataSetChanged();
    }

    /**
     * Optional; while it is null, check changes are not reported.
     */
    private OnListItemCheckedChangedListener listener;

    public void setListener(OnListItemCheckedChangedListener listener) {
        this.listener = listener;
    }

    public interface OnListItemCheckedChangedListener {
        /**
         * position is the row's adapter position and checkbox is the button that changed.
         */
        void onItemChecked(int position, CompoundButton checkbox, boolean isChecked);
    }

    static class ViewHolder {
        /**
         * Colors are captured from the freshly inflated layout so setTextColors can restore them;
         * 0 means no view was found.
         */
        int titleColor = 0;
        TextView titleView;
        int summaryColor = 0;
        TextView summaryView;
        View extraView;
        TextView actionText;
        ImageView actionIcon;
        ViewGroup widgetFrame;
        int position;
        /**
         * True only while the adapter sets the check state itself.
         */
        boolean binding;

        /**
         * Views a layout lacks stay null, which is why the binding code checks each one.
         */
        ViewHolder(View view) {
            titleView = (TextView) view.findViewById(android.R.id.title);
            summaryView = (TextView) view.findViewById(android.R.id.summary);
            extraView = view.findViewById(R.id.T5);
            actionText = (TextView) view.findViewById(R.id.G0);
            actionIcon = (ImageView) view.findViewById(R.id.O4);
            widgetFrame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
            if (titleView != null) {
                titleColor = titleView.getCurrentTextColor();
            }
            if (summaryView != null) {
                summaryColor = summaryView.getCurrentTextColor();
            }
        }
    }

}
