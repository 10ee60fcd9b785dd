/*
 * Feeds a list view with dashboard panels, showing each as a row with a title, an icon and a
 * selection indicator. panels keeps the order in which panels were added, holding each equal panel
 * only once, and selectedPosition marks one row by index. getView picks a category from the
 * panel's type, class and function source and maps it to one of three row layouts. It reuses a
 * recycled row only when that row's holder has the same layout, and bindView then fills the row's
 * views.
 */
package com.draratro.songpal.app.view.ev;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelType;
import com.draratro.songpal.app.controller.funcselection.TdmPluginDashboardPanel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.util.ResourceUriUtil;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

public class EvFunctionListAdapter extends BaseAdapter {

    /**
     * Each category fixes the row layout that getView inflates for it; bindView also switches on
     * it to choose how the icon is set.
     */
    public enum DashboardItemCategory {
        CONTROL_SOURCE(LAYOUT_SMALL_ICON),
        STR_CONTROL_SOURCE(LAYOUT_SMALL_ICON),
        LOCAL_PLAYER_SOURCE(LAYOUT_SMALL_ICON),
        EXTERNAL_INPUT_SOURCE(LAYOUT_WITH_INDICATOR_ICON),
        MOBILE_APP_SOURCE_COMMON(LAYOUT_WITH_INDICATOR),
        MOBILE_APP_SPOTIFY(LAYOUT_SMALL_ICON),
        MUSIC_SERVICE_SOURCE(LAYOUT_WITH_INDICATOR),
        STR_EXTERNAL_INPUT_SOURCE(LAYOUT_WITH_INDICATOR_ICON),
        PLUGIN_APP_ITEM(LAYOUT_SMALL_ICON),
        DEVICE_SETTINGS_ITEM(LAYOUT_SMALL_ICON),
        APPLICATION_HELP_ITEM(LAYOUT_SMALL_ICON);

        private final int layoutType;

        DashboardItemCategory(int layoutType) {
            this.layoutType = layoutType;
        }

        public int getLayoutType() {
            return layoutType;
        }

        @NonNull
        public static EvFunctionListAdapter.DashboardItemCategory fromSourceType(@NonNull FunctionSource.Type sourceType) {
            switch (sourceType) {
                case CD:
                case TUNER:
                case FM:
                case AM:
                case DAB:
                case SXM:
                case VIDEO:
                case BT_AUDIO:
                case MUSIC_SERVICE:
                case AUDIO_IN:
                case OPTICAL:
                case TV:
                case GAME:
                case DISC:
                case SAT_CATV:
                case AIR_PLAY:
                case IPHONE:
                case HDMI:
                case BT_PHONE:
                case HOME_NETWORK:
                case USB:
                case USB_DAC:
                case USB_A_INPUT:
                case MEDIA_BOX:
                case COAXIAL:
                case OTHER:
                    return DashboardItemCategory.CONTROL_SOURCE;
                default:
                    return DashboardItemCategory.CONTROL_SOURCE;
            }
        }
    }


    /**
     * Caches a row's views in the row's tag; the constructor leaves every field unset and getView
     * fills them after inflating. secondaryIcon is looked up only for the two indicator layouts
     * and stays null for the small-icon layout. layoutType records which layout the row came from,
     * so getView can tell whether the row can be reused.
     */
    static class ViewHolder {
        TextView titleText;
        ImageView icon;
        ImageView secondaryIcon;
        ImageView selectionIndicator;
        int layoutType;

        ViewHolder(View view) {

        }

    }

    /**
     * Row layout kinds, held by each category and stored in each ViewHolder.
     */
    private static final int LAYOUT_SMALL_ICON = 0;
    private static final int LAYOUT_WITH_INDICATOR = 1;
    private static final int LAYOUT_WITH_INDICATOR_ICON = 2;


    /**
     * Only addPanel and clearPanels change this list, and addPanel removes an equal panel before
     * appending, so no two entries are equal.
     */
    private List<DashboardPanel> panels = new ArrayList<>();
    /**
     * Index of the row that shows the selection indicator; -1 matches no row. It marks a position,
     * not a panel, so reordering moves the mark: with [A, B, C] and 1 selected, addPanel(A) gives
     * [B, C, A] and the indicator moves from B to C. clearPanels leaves it unchanged.
     */
    private int selectedPosition = -1;

    private LayoutInflater inflater;

    public EvFunctionListAdapter(Context context) {

        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The icon is made visible for every category. MUSIC_SERVICE_SOURCE and
     * MOBILE_APP_SOURCE_COMMON take the panel's drawable; all others, including
     * DEVICE_SETTINGS_ITEM and APPLICATION_HELP_ITEM through the default case, take the resource
     * id parsed from the banner URI.
     */
    private void bindView(ViewHolder viewHolder, @NonNull DashboardItemCategory category, @NonNull DashboardPanel panel, int position) {

        viewHolder.titleText.setText(panel.getTitle().getText());
        int id = ResourceUriUtil.parseResourceId(panel.getBannerUri());
        switch (category) {
            case CONTROL_SOURCE:
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageResource(id);
                break;
            case STR_CONTROL_SOURCE:
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageResource(id);
                break;
            case LOCAL_PLAYER_SOURCE:
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageResource(id);
                break;
            case MUSIC_SERVICE_SOURCE:
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageDrawable(panel.getIcon());
                break;
            case MOBILE_APP_SOURCE_COMMON:
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageDrawable(panel.getIcon());
                break;
            case MOBILE_APP_SPOTIFY:
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageResource(id);
                break;
            case EXTERNAL_INPUT_SOURCE:
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageResource(id);
                break;
            case STR_EXTERNAL_INPUT_SOURCE:
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageResource(id);
                break;
            case PLUGIN_APP_ITEM:
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageResource(id);
                break;
            default:
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageResource(id);
                break;
        }

        // INVISIBLE rather than GONE keeps the indicator's space, so a row's layout is the same
        // whether it is selected or not.
        viewHolder.selectionIndicator.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
    }


    public void addPanel(final DashboardPanel panel) {
        // An equal panel already in the list is replaced by the passed instance,
        // which is appended at the end.
        if (panels.contains(panel)) {
            panels.remove(panel);
        }
        panels.add(panel);
    }

    /**
     * Each panel goes through addPanel, so a panel that is already present, or that repeats in
     * fetchedPanels, ends up once, at the position of its last addition: panels [A, B] and fetched
     * [C, A] give [B, C, A].
     */
    public void addPanels(List<? extends DashboardPanel> fetchedPanels) {

        for (DashboardPanel panel : fetchedPanels) {
            SpLog.debug("evListAdapater", "addFunction: " + panel.getTitle().getText());
            addPanel(panel);
        }
    }

    public void clearPanels() {
        panels.clear();
    }

    /**
     * Returns the index of the first panel whose type matches, comparing enum values by identity,
     * or -1 when none matches.
     */
    int indexOfPanelType(DashboardPanelType panelType) {
        int i = 0;
        while (i < panels.size()) {
            if (panels.get(i).getPanelType() == panelType) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * bindView compares this value with row positions, so it must be an index into panels, or -1
     * for no selection.
     */
    public void setSelectedPosition(int currentInput) {
        selectedPosition = currentInput;
    }

    @Override
    public int getCount() {
        return this.panels.size();
    }

    @Override
    public Object getItem(int position) {
        return this.panels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever addPanel reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DashboardPanel panel = (DashboardPanel) getItem(position);
        final FunctionSource source = panel.getFunctionSource();
        final EvFunctionListAdapter.DashboardItemCategory category;
        // The checks run in order and the first match wins: the SETTINGS type, then the plugin
        // panel class, then the LOCAL_PLAYER type, then a missing source, where
        // APP_SHORTCUT_SPOTIFY decides between two categories; every other panel goes through
        // fromSourceType. So a plugin panel with the SETTINGS type still becomes
        // DEVICE_SETTINGS_ITEM.
        if (panel.getPanelType() == DashboardPanelType.SETTINGS) {
            category = EvFunctionListAdapter.DashboardItemCategory.DEVICE_SETTINGS_ITEM;
        } else if (panel instanceof TdmPluginDashboardPanel) {
            category = EvFunctionListAdapter.DashboardItemCategory.PLUGIN_APP_ITEM;
        } else if (panel.getPanelType() == DashboardPanelType.LOCAL_PLAYER) {
            category = EvFunctionListAdapter.DashboardItemCategory.LOCAL_PLAYER_SOURCE;
        } else if (source == null) {
            if (panel.getPanelType() == DashboardPanelType.APP_SHORTCUT_SPOTIFY) {
                category = EvFunctionListAdapter.DashboardItemCategory.MOBILE_APP_SPOTIFY;
            } else {
                category = EvFunctionListAdapter.DashboardItemCategory.MOBILE_APP_SOURCE_COMMON;
            }
        } else {
            category = EvFunctionListAdapter.DashboardItemCategory.fromSourceType(source.getType());
        }

        EvFunctionListAdapter.ViewHolder holder;
        View view;
        // BaseAdapter reports one view type by default, so a recycled row may come from any
        // layout, and its holder's layoutType decides whether it is reused. For example, a
        // recycled small-icon row (0) offered for a MOBILE_APP_SOURCE_COMMON panel (1) fails this
        // test, so a with-indicator row is inflated.
        if (convertView == null
                || ((EvFunctionListAdapter.ViewHolder) convertView.getTag()).layoutType != category.getLayoutType()) {
            switch (category.getLayoutType()) {
                case LAYOUT_SMALL_ICON:
                    view = this.inflater.inflate(R.layout.ev_function_list_item_small_icon, parent, false);
                    holder = new EvFunctionListAdapter.ViewHolder(view);
                    break;
                case LAYOUT_WITH_INDICATOR_ICON:
                    view = this.inflater.inflate(R.layout.ev_function_list_item_with_indicator_icon, parent, false);
                    holder = new EvFunctionListAdapter.ViewHolder(view);
                    holder.secondaryIcon = (ImageView) view.findViewById(R.id.ev_function_secondary_icon);
                    break;
                case LAYOUT_WITH_INDICATOR:
                    view = this.inflater.inflate(R.layout.ev_function_list_item_with_indicator, parent, false);
                    holder = new EvFunctionListAdapter.ViewHolder(view);
                    holder.secondaryIcon = (ImageView) view.findViewById(R.id.ev_function_secondary_icon);
                    break;
                default:
                    view = this.inflater.inflate(R.layout.ev_function_list_item_small_icon, parent, false);
                    holder = new EvFunctionListAdapter.ViewHolder(view);
                    break;
            }
            // These three ids are looked up in whichever layout was inflated, so every row layout
            // needs all of them.
            holder.titleText = (TextView) view.findViewById(R.id.ev_function_title);
            holder.selectionIndicator = (ImageView) view.findViewById(R.id.ev_function_selection_indicator);
            holder.icon = (ImageView) view.findViewById(R.id.ev_function_icon);
            holder.layoutType = category.getLayoutType();
            // The tag holds the holder that later reuse reads back and checks.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (EvFunctionListAdapter.ViewHolder) view.getTag();
        }
        bindView(holder, category, panel, position);
        return view;
    }
}
