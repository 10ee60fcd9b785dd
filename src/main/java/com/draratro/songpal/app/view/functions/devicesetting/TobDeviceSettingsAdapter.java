/*
 * Feeds a list view with device setting rows of three kinds: directory, boolean and string tree
 * items. Each row shows the capability name as the summary and a kind-specific text as the title.
 * Boolean rows also get a checkbox in the widget frame. Each added item is observed, and any
 * information change on any item redraws the whole list through notifyDataSetChanged. The item
 * list is locked on every access, and clearItems unsubscribes from each item before clearing.
 */
package com.draratro.songpal.app.view.functions.devicesetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.j2objc.device.devicesetting.TreeItemMc;
import com.draratro.songpal.app.j2objc.device.devicesetting.directory.DirectoryTreeItem;
import com.draratro.songpal.app.j2objc.device.devicesetting.directory.DirectoryTreeItemInformation;
import com.draratro.songpal.app.j2objc.device.devicesetting.item.booleanitem.BooleanTreeItem;
import com.draratro.songpal.app.j2objc.device.devicesetting.item.booleanitem.BooleanTreeItemInformation;
import com.draratro.songpal.app.j2objc.device.devicesetting.item.stringitem.StringTreeItem;
import com.draratro.songpal.app.j2objc.device.devicesetting.item.stringitem.StringTreeItemInformation;
import com.draratro.songpal.app.j2objc.information.DeviceSettingInformation;
import com.draratro.songpal.app.j2objc.tandem.InformationObserver;
import com.draratro.songpal.app.util.AccessibilityUtil;
import com.draratro.songpal.databinding.PreferenceItemTypeALayoutBinding;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TobDeviceSettingsAdapter extends BaseAdapter {
    private static final String LOG_TAG = TobDeviceSettingsAdapter.class.getSimpleName();

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Guarded by its own monitor in every method that reads or changes it.
     */
    private final List<TreeItemMc> items = new ArrayList<>();

    /**
     * One shared observer is registered on each item, so a change on any item redraws the whole
     * list.
     */
    private final InformationObserver<DeviceSettingInformation> informationObserver
            = information -> onInformationChanged(information);

    TobDeviceSettingsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    void addItem(final TreeItemMc item) {
        synchronized (items) {
            item.addObserver(informationObserver);
            // Removing before adding means an item already present, by equals, moves to the end
            // instead of appearing twice.
            items.remove(item);
            items.add(item);
        }
    }

    void clearItems() {
        synchronized (items) {
            for (final TreeItemMc item : items) {
                // Each item is unsubscribed before the list is cleared, so cleared items no longer
                // trigger redraws.
                item.removeObserver(informationObserver);
            }
            items.clear();
        }
    }

    @Override
    public int getCount() {
        synchronized (items) {
            return items.size();
        }
    }

    @Override
    public Object getItem(final int position) {
        synchronized (items) {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final TreeItemMc item = (TreeItemMc) getItem(position);

        // A recycled view is only reused when canReuseView accepts it for this item's kind;
        // otherwise a fresh row is inflated.
        if (convertView == null || !canReuseView(convertView, item)) {
            convertView = inflater.inflate(R.layout.preference_item_type_a_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item != null) {
            // Recycled rows keep the visibility and text of their earlier item, so they are reset
            // before binding.
            resetViewHolder(holder);
            bindItem(item, holder, convertView);
        }

        return convertView;
    }

    private void resetViewHolder(ViewHolder holder) {
        View holderContainer = holder.getContainer();
        TextView holderTitleView = holder.getTitleView();
        TextView holderSummaryView = holder.getSummaryView();

        if (holderContainer != null) {
            // The widget frame stays hidden for every kind except boolean items, whose binding
            // shows it again.
            holderContainer.setVisibility(View.GONE);
        }
        if (holderTitleView != null) {
            holderTitleView.setVisibility(View.GONE);
        }
        if (holderTitleView != null) {
            holderTitleView.setText("");
        }
        if (holderSummaryView != null) {
            holderSummaryView.setText("");
        }
    }

    @SuppressWarnings("ConstantConditions")
    private boolean canReuseView(View v, TreeItemMc item) {
        final ViewHolder holder = (ViewHolder) v.getTag();
        final ViewGroup container = holder.getContainer();

        // Views whose widget frame has no child are never reused, so such rows are inflated fresh
        // each time.
        if (container == null || container.getChildAt(0) == null) {
            return false;
        }

        // A boolean item needs a CheckBox as the first widget child; any other item accepts
        // whatever child is there.
        if (item instanceof BooleanTreeItem) {
            if (!(container.getChildAt(0) instanceof CheckBox)) {
                return false;
            }
        }

        return true;
    }

    private void onInformationChanged(final DeviceSettingInformation value) {
        notifyDataSetChanged();
    }

    /**
     * The summary always shows the capability name, and the title shows kind-specific text or is
     * hidden. The availability found for each kind then drives the row's colors and state in
     * applyItemState.
     */
    private void bindItem(TreeItemMc mc, final ViewHolder holder, View view) {
        boolean isAvailable = false;
        boolean isNotApplicable = mc.getCapability().isNotApplicable();

        final TextView summary = holder.getSummaryView();
        final TextView title = holder.getTitleView();
        final LinearLayout container = holder.getContainer();

        if (summary != null) {
            summary.setText(mc.getCapability().getName());
        }

        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }

        // Directory rows are available only when their availability is AVAILABLE, and they show
        // the directory text as the title, or hide the title when that text is empty.
        if (mc instanceof DirectoryTreeItem) {
            DirectoryTreeItemInformation info = (DirectoryTreeItemInformation) mc.getInformation();
            isAvailable = info.getAvailability() == Availability.AVAILABLE;

            if (!TextUtils.isEmpty(info.getText())) {
                if (title != null) {
                    title.setText(info.getText());
                }
            } else {
                if (title != null) {
                    title.setVisibility(View.GONE);
                }
            }
        } else if (mc instanceof BooleanTreeItem) {
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }

            // A checkbox is inflated into the frame only when the frame has no child or its first
            // child is not a CheckBox, so a reused row keeps its existing one.
            if (container != null
                    && (container.getChildCount() == 0 || !(container.getChildAt(0) instanceof CheckBox))) {
                inflater.inflate(R.layout.preference_widget_checkbox, container);
            }

            CheckBox checkBox = null;
            if (container != null) {
                checkBox = (CheckBox) container.getChildAt(0);
            }

            BooleanTreeItemInformation info = (BooleanTreeItemInformation) mc.getInformation();
            isAvailable = info.getStatusInformation().getAvailability() == Availability.AVAILABLE;

            if (checkBox != null) {
                // The checkbox is enabled only when the item is available and not marked as not
                // applicable, and it is checked from the parameter flag.
                checkBox.setEnabled(isAvailable && !isNotApplicable);
                checkBox.setChecked(info.getParamInformation().getFlag());
            }

            if (!TextUtils.isEmpty(info.getStatusInformation().getDescription())) {
                if (title != null) {
                    // A description can be long, so the title is allowed up to ten lines before it
                    // is set.
                    title.setMaxLines(10);
                }
                if (title != null) {
                    title.setText(info.getStatusInformation().getDescription());
                }
            } else {
                if (title != null) {
                    title.setVisibility(View.GONE);
                }
            }
        } else if (mc instanceof StringTreeItem) {
            StringTreeItemInformation info = (StringTreeItemInformation) mc.getInformation();
            isAvailable = info.getStatusInformation().getAvailability() == Availability.AVAILABLE;

            // String rows prefer the status display text, then the parameter text, and hide the
            // title when both are empty. For example, an empty display text and a parameter text
            // "Auto" show "Auto".
            if (!TextUtils.isEmpty(info.getStatusInformation().getDisplayText())) {
                if (title != null) {
                    title.setText(info.getStatusInformation().getDisplayText());
                }
            } else if (!TextUtils.isEmpty(info.getParamInformation().getText())) {
                if (title != null) {
                    title.setText(info.getParamInformation().getText());
                }
            } else {
                if (title != null) {
                    title.setVisibility(View.GONE);
                }
            }
        } else {
            // Unknown kinds are logged with their capability id, keep isAvailable false, and so
            // are drawn in the inactive colors.
            SpLog.warn(LOG_TAG, "Unhandled treeItem : " + mc.getCapability().getId());
            if (title != null) {
                title.setVisibility(View.GONE);
            }
        }

        applyItemState(isAvailable, isNotApplicable, holder, view);
    }

    private void applyItemState(boolean isAvailable, boolean isNotApplicable, ViewHolder holder, View container) {
        final TextView summary = holder.getSummaryView();
        final TextView title = holder.getTitleView();

        // Available, applicable rows get the primary and secondary colors and are set not
        // clickable. Any other row gets the inactive color on both texts and is set clickable.
        if (isAvailable && !isNotApplicable) {
            if (summary != null) {
                summary.setTextColor(ContextCompat.getColor(context, R.color.text_color_primary));
            }
            if (title != null) {
                title.setTextColor(ContextCompat.getColor(context, R.color.text_color_secondary));
            }
            container.setClickable(false);
        } else {
            if (summary != null) {
                summary.setTextColor((ContextCompat.getColor(context, R.color.text_color_inactive)));
            }
            if (title != null) {
                title.setTextColor(ContextCompat.getColor(context, R.color.text_color_inactive));
            }
            container.setClickable(true);
        }

        // Unavailable rows are disabled only while TalkBack is on. Available rows are always
        // re-enabled.
        if (!isAvailable) {
            if (AccessibilityUtil.isTalkBackEnabled(context)) {
                container.setEnabled(false);
            }
        } else {
            container.setEnabled(true);
        }
    }

    /**
     * Wraps the row's view binding; each getter returns null when the binding is null, and callers
     * check for that.
     */
    static final class ViewHolder {
        PreferenceItemTypeALayoutBinding binding;

        ViewHolder(View root) {
            this.binding = PreferenceItemTypeALayoutBinding.bind(root);
        }

        TextView getTitleView() {
            if (binding != null) {
                return binding.titleText;
            }
            return null;
        }

        TextView getSummaryView() {
            if (binding != null) {
                return binding.summaryText;
            }
            return null;
        }

        LinearLayout getContainer() {
            if (binding != null) {
                return binding.widgetFrame;
            }
            return null;
        }
    }
}
