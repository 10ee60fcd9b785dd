/*
 * Adapts a list of SoundFieldInfo to list rows, each showing the item's icon and title through the
 * ds_sound_field_item layout. Rows are recycled: when a row is first inflated, a ViewHolder bound
 * with ButterKnife is stored as the view's tag and is reused afterwards. The list is held by
 * reference, so changes to it show once the adapter is notified.
 */
package com.draratro.songpal.app.view.functions.devicesetting.soundfield;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.songpal.R;

import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;

public class SoundFieldAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<SoundFieldInfo> items;


    public SoundFieldAdapter(Context context, List<SoundFieldInfo> list) {
        items = list;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Every row reports id 0, so ids cannot tell the items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflated with a null parent, so layout params declared on the item layout's root are
            // not applied.
            convertView = inflater.inflate(R.layout.ds_sound_field_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries the holder set when it was inflated above.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mImgvBg.setImageResource(items.get(position).getIconResId());
        holder.mTxtvTitle.setText(items.get(position).getTitle());

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.imgv_bg) ImageView mImgvBg;
        @BindView(R.id.txtv_title) TextView mTxtvTitle;

        public ViewHolder(View view){
            ButterKnife.bind(this, view);
        }
    }

}
