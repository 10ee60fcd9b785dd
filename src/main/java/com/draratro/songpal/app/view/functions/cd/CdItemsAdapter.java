/*
 * Backs the browse list with StorageItem rows, each built from the network-browse item layout with
 * the item's title and a folder or track icon. The items sit in one list, and every add, clear and
 * read synchronizes on it, so the fragment's additions and the list view's reads use the same
 * lock.
 */
package com.draratro.songpal.app.view.functions.cd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.browser.StorageItem;
import com.draratro.songpal.databinding.NetworkbrowseItemLayoutBinding;

import java.util.ArrayList;
import java.util.List;

public class CdItemsAdapter extends BaseAdapter {

    private final List<StorageItem> items = new ArrayList<>();

    private LayoutInflater inflater;

    public CdItemsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps each item once: an item equal to one already held is removed and appended at the end,
     * so re-adding moves it. Example: [a, b, c] plus b gives [a, c, b].
     */
    public void addItem(StorageItem i) {
        synchronized (items) {
            if (items.contains(i)) {
                items.remove(i);
            }
            items.add(i);
        }
    }

    public void clear() {
        synchronized (items) {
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
    public Object getItem(int position) {
        synchronized (items) {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.networkbrowse_item_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StorageItem item = (StorageItem) getItem(position);
        if (holder.binding != null) {
           holder.binding.textView.setText(item.getTitle());
            if (item.isDirectory()) {
                holder.binding.imageView.setImageResource(R.drawable.icon_folder);
            } else {
                holder.binding.imageView.setImageResource(R.drawable.icon_track);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        NetworkbrowseItemLayoutBinding binding;
        ViewHolder(View v) {
            binding = NetworkbrowseItemLayoutBinding.bind(v);
        }
    }
}
