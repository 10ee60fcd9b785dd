/*
 * Adapter for a single-choice list of strings, where each row shows its text and a radio button.
 * The button is checked only at the selected position. Items are kept in the adapter's own list
 * rather than in ArrayAdapter's storage, so setItems must come before the list asks for the count
 * or for views.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.draratro.songpal.R;

import java.util.List;

public class AlexaListAdapter extends ArrayAdapter<String> {

    private Context context;
    private List<String> items;
    /**
     * -1 means nothing is selected, as set by clearSelection. The default 0 selects the first row
     * until changed.
     */
    private int selectedPosition;

    AlexaListAdapter(Context context, @LayoutRes int textViewResourceId) {
        super(context, textViewResourceId);

        this.context = context;
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    /**
     * Does not notify the list, so rows redraw only after a later setSelectedPosition or
     * notifyDataSetChanged.
     */
    void setItems(List<String> items) {
        this.items = items;
    }

    void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

    void clearSelection() {
        setSelectedPosition(-1);    // No selection
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlexaListAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.alexa_list_item, null);
            viewHolder = new AlexaListAdapter.ViewHolder();
            viewHolder.text = convertView.findViewById(R.id.alexa_list_item_text);
            viewHolder.radioButton = convertView.findViewById(R.id.alexa_list_item_radio_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AlexaListAdapter.ViewHolder) convertView.getTag();
        }

        // Cleared first because a recycled row may still show an earlier check.
        viewHolder.radioButton.setChecked(false);
        viewHolder.text.setText(items.get(position));
        if (position == selectedPosition) {
            viewHolder.radioButton.setChecked(true);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView text;
        RadioButton radioButton;
    }
}
