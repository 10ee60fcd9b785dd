package com.draratro.songpal.app.view.functions.devicesetting.soundfield;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.draratro.songpal.databinding.PreferenceGraphicalListItemLayoutBinding;

import java.util.List;

/**
 * Shows each item as a picture with its title, in a checkable row of a single choice list (sound
 * fields, VPT modes). In a list of sound effects (isSoundEffect) the rows show the title alone.
 * The caller's list is stored, not copied.
 */
public class GraphicalItemListAdapter<T extends GraphicalItemListAdapter.GraphicalItemListInterface> extends BaseAdapter {

    /** An item of the list: its title and its picture. */
    public interface GraphicalItemListInterface {
        String getTitle();

        int getIconResId();
    }

    private final LayoutInflater inflater;
    private final List<T> items;
    private final boolean isSoundEffect;

    public GraphicalItemListAdapter(Context context, List<T> items) {
        this(context, items, false);
    }

    public GraphicalItemListAdapter(Context context, List<T> items, boolean isSoundEffect) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.isSoundEffect = isSoundEffect;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PreferenceGraphicalListItemLayoutBinding binding;
        if (convertView == null) {
            binding = PreferenceGraphicalListItemLayoutBinding.inflate(inflater, parent, false);
            binding.getRoot().setTag(binding);
        } else {
            binding = (PreferenceGraphicalListItemLayoutBinding) convertView.getTag();
        }

        final T item = items.get(position);
        binding.firstText.setText(item.getTitle());
        if (isSoundEffect) {
            binding.imageView.setVisibility(View.GONE);
        } else {
            binding.imageView.setVisibility(View.VISIBLE);
            binding.imageView.setImageResource(item.getIconResId());
        }
        return binding.getRoot();
    }
}
