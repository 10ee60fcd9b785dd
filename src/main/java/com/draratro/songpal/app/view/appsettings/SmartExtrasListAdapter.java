/*
 * Adapts the Smart Extras items to a ListView with three row kinds: header, plugin and search.
 * Each kind has its own layout and view holder, and the holder is cached in the row's tag. The
 * index in viewTypes is the view type id: header 0, plugin 1, search 2. Because getViewTypeCount
 * reports three types, the ListView recycles a row only into a row of the same type, which keeps
 * the holder casts valid. The caller replaces the contents with clear and addItems and must then
 * call notifyDataSetChanged itself.
 */
package com.draratro.songpal.app.view.appsettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draratro.songpal.R;

import java.util.ArrayList;
import java.util.List;

public class SmartExtrasListAdapter extends BaseAdapter {


    private LayoutInflater inflater;

    private List<SmartExtrasListItem> items = new ArrayList<>();

    /**
     * A list index is a view type id. The lookup in getItemViewType uses the exact class, so a
     * subclass of these types would get -1.
     */
    private final List<Class> viewTypes = new ArrayList<>();

    public SmartExtrasListAdapter(Context context, List<SmartExtrasListItem> items) {
        this.inflater = LayoutInflater.from(context);
        // Copies the given list, so later changes to the caller's list do not reach the adapter.
        this.items = new ArrayList<>(items);
        this.viewTypes.add(SmartExtrasHeaderListItem.class);
        this.viewTypes.add(SmartExtrasPluginListItem.class);
        this.viewTypes.add(SmartExtrasSearchListItem.class);
    }

    private View getHeaderView(SmartExtrasHeaderListItem listItem, View convertView,
                               ViewGroup parent) {
        HeaderItemViewHolder holder;
        // A null convertView means a new row is needed; a recycled one already carries its holder
        // in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.settings_header_item, parent, false);
            holder = new HeaderItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderItemViewHolder) convertView.getTag();
        }
        holder.title.setText(listItem.getPresenter().getText());
        return convertView;
    }

    private View getPluginView(SmartExtrasPluginListItem listItem, View convertView,
                               ViewGroup parent) {
        PluginItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.settings_main_item, parent, false);
            holder = new PluginItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PluginItemViewHolder) convertView.getTag();
        }

        holder.title.setText(listItem.getNamePresenter().getText());
        holder.description.setText(listItem.getStatusPresenter().getText());
        // The drawable was loaded by the fragment when the list was built; nothing is loaded here.
        holder.icon.setImageDrawable(listItem.getIcon());

        return convertView;
    }

    private View getSearchView(SmartExtrasSearchListItem listItem, View convertView,
                               ViewGroup parent) {

        SearchItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.settings_search_item, parent, false);
            holder = new SearchItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchItemViewHolder) convertView.getTag();
        }
        holder.title.setText(listItem.getPresenter().getText());
        // Search rows reuse a two-line layout but show only the title.
        holder.description.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
     */
    public SmartExtrasListItem getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Does not notify observers, and neither does addItems; the caller must call
     * notifyDataSetChanged after changing the contents.
     */
    public void clear() {
        items.clear();
    }

    public void addItems(List<SmartExtrasListItem> items) {
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list is rebuilt.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        SmartExtrasListItem item = items.get(position);
        // Example: a SmartExtrasSearchListItem is at index 2 in viewTypes, so it gets type 2.
        return viewTypes.indexOf(item.getClass());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SmartExtrasListItem item = getItemAt(position);
        if (item instanceof SmartExtrasHeaderListItem) {
            convertView = getHeaderView((SmartExtrasHeaderListItem) item, convertView, parent);
        } else if (item instanceof SmartExtrasPluginListItem) {
            convertView = getPluginView((SmartExtrasPluginListItem) item, convertView, parent);
        } else if (item instanceof SmartExtrasSearchListItem) {
            convertView = getSearchView((SmartExtrasSearchListItem) item, convertView, parent);
        } else {
            // Any other SmartExtrasListItem implementation has no layout here.
            throw new IllegalStateException();
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypes.size();
    }


    @Override
    public boolean isEnabled(int position) {
        SmartExtrasListItem item = getItemAt(position);
        // Headers return false, so they cannot be selected and do not raise item clicks.
        return !(item instanceof SmartExtrasHeaderListItem);
    }

    static class HeaderItemViewHolder {


        /**
         * Every layout used by these holders must contain the android ids bound here.
         */
        @BindView(android.R.id.title)
        TextView title;

        HeaderItemViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    static class PluginItemViewHolder {


        @BindView(android.R.id.title)
        TextView title;

        @BindView(android.R.id.summary)
        TextView description;

        @BindView(android.R.id.icon)
        ImageView icon;

        PluginItemViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    static class SearchItemViewHolder {


        @BindView(android.R.id.title)
        TextView title;

        @BindView(android.R.id.summary)
        TextView description;

        SearchItemViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
