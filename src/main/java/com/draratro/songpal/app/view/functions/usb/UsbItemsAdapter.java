/*
 * Backs a list of StorageItem rows. Callers fill the internal list through add and clear, and the
 * list view reads it back through getCount, getItem and getView. Each access to the list locks on
 * the list itself, so filling it from another thread does not race with these reads. getView
 * inflates a row once and caches its child views in a ViewHolder stored as the row's tag. It then
 * shows either the item's title and icon or an empty placeholder.
 */
package com.draratro.songpal.app.view.functions.usb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.browser.StorageItem;

import java.util.ArrayList;
import java.util.List;

public class UsbItemsAdapter extends BaseAdapter {

    /**
     * Guarded by its own monitor in every method that touches it. add and clear do not notify
     * observers, so callers must call notifyDataSetChanged for the list to redraw.
     */
    private final List<StorageItem> items = new ArrayList<>();
    private LayoutInflater inflater;

    public UsbItemsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void add(StorageItem item) {
        synchronized (items) {
            items.add(item);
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
            // Positions at or past the current size yield null. This can happen if clear ran after
            // the list view read getCount; getView then shows the placeholder instead of content.
            if (position < items.size()) {
                return items.get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are added or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row was inflated here earlier, so its tag always holds a ViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.I, parent, false);
            viewHolder = new UsbItemsAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UsbItemsAdapter.ViewHolder) convertView.getTag();
        }

        StorageItem item = (StorageItem) getItem(position);
        if (item == null) {
            viewHolder.emptyLayout.setVisibility(View.VISIBLE);
            viewHolder.contentLayout.setVisibility(View.GONE);
            return convertView;
        } else {
            viewHolder.emptyLayout.setVisibility(View.GONE);
            viewHolder.contentLayout.setVisibility(View.VISIBLE);
        }

        viewHolder.titleText.setText(item.getTitle());
        // Only the icon resource depends on isDirectory; both branches hide the badge and show the
        // menu.
        if (item.isDirectory()) {
            viewHolder.iconView.setImageResource(R.drawable.o);
            viewHolder.badgeLayout.setVisibility(View.GONE);
            viewHolder.menuLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconView.setImageResource(R.drawable.p);
            viewHolder.badgeLayout.setVisibility(View.GONE);
            viewHolder.menuLayout.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Holds a row's child views so that rebinding a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView titleText;
        ImageView iconView;
        RelativeLayout badgeLayout;
        FrameLayout emptyLayout;
        RelativeLayout contentLayout;
        FrameLayout menuLayout;

        ViewHolder(View view) {
            titleText = view.findViewById(R.id.N6);
            iconView = view.findViewById(R.id.Q7);
            badgeLayout = view.findViewById(R.id.Ze);
            emptyLayout = view.findViewById(R.id.O6);
            contentLayout = view.findViewById(R.id.p1);
            menuLayout = view.findViewById(R.id.Hd);
        }
    }
}
