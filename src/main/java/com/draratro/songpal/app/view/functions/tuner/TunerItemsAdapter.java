/*
 * List adapter for tuner browser rows. It keeps its own copy of the StorageItem list, and getView
 * fills recycled row layouts through a ViewHolder stored as each view's tag. Each row shows a
 * 1-based position, the item title, and an action button that reports its position to the
 * TunerActionListener; a null item is shown with a progress bar instead. Callers set the items and
 * must then call notifyDataSetChanged themselves.
 */
package com.draratro.songpal.app.view.functions.tuner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.browser.StorageItem;

import java.util.ArrayList;
import java.util.List;

public class TunerItemsAdapter extends BaseAdapter {
    public interface TunerActionListener {
        void onItemAction(int position);
    }

    private final List<StorageItem> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private boolean showActions;

    private TunerActionListener actionListener;

    /**
     * Holds a row's child views so that findViewById runs only when the row is first inflated.
     */
    static class ViewHolder {
        TextView titleView;
        TextView positionView;
        Button actionButton;
        ProgressBar progressBar;

        ViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.oe);
            positionView = (TextView) view.findViewById(R.id.D9);
            actionButton = (Button) view.findViewById(R.id.b);
            progressBar = (ProgressBar) view.findViewById(R.id.T9);
        }
    }

    public TunerItemsAdapter(Context context, boolean showActions) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.showActions = showActions;
    }

    /**
     * Does not notify the list; the caller must call notifyDataSetChanged.
     */
    public void clear() {
        items.clear();
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not seen here.
     */
    public void setItems(List<StorageItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setActionListener(TunerActionListener listener) {
        this.actionListener = listener;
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
        // Row ids are simply positions, so an item's id changes whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.X, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        StorageItem item = (StorageItem) getItem(position);
        // Positions are shown starting from 1, so position 0 displays "1".
        holder.positionView.setText("" + (position + 1));
        if (item != null) {
            holder.titleView.setText(item.getTitle());
            // The listener is rebound on every call because a recycled row would otherwise report
            // its old position.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onItemAction(position);
                    }
                }
            });
            // Rows titled with R.string.Q2 are drawn disabled. Both branches set every enabled
            // flag, because a recycled row keeps its previous state.
            if (item.getTitle().equals(context.getString(R.string.Q2))) {
                holder.titleView.setEnabled(false);
                holder.positionView.setEnabled(false);
                convertView.setEnabled(false);
            } else {
                holder.titleView.setEnabled(true);
                holder.positionView.setEnabled(true);
                convertView.setEnabled(true);
            }
            holder.progressBar.setVisibility(View.GONE);
        }
        else {
            // A null item is shown as a loading row: blank title, no click handler and a visible
            // spinner.
            holder.titleView.setText("");
            holder.actionButton.setOnClickListener(null);
            holder.titleView.setEnabled(true);
            holder.positionView.setEnabled(true);
            convertView.setEnabled(true);
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        // The showActions flag passed to the constructor sets the button's visibility for every
        // row, whether loaded or still loading.
        if (showActions) {
            holder.actionButton.setVisibility(View.VISIBLE);
        }
        else {
            holder.actionButton.setVisibility(View.GONE);
        }
        return convertView;
    }
}
