/*
 * Adapter for the tuner preset list: each row shows its 1-based position and the preset's display
 * name, plus a grip button added to the row's widget_frame. Holding the grip for 200 ms starts a
 * drag through dragListener, and dragState carries the touch phase between the touch listener and
 * the delayed runnable. With dragging off, the grip is hidden and auto presets show disabled.
 */
package com.draratro.songpal.app.view.functions.tuner;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.protocol.dsappli.data.TunerPresetBase;
import com.draratro.songpal.app.widget.DragListViewArrayAdapter;

import java.util.List;

/**
 * ListView表示用のアダプタ
 */
public class RadioPresetListAdapter extends DragListViewArrayAdapter {

    /**
     * 0 idle, 1 grip pressed and waiting for the delay, 2 set by DragDelayRunnable around its
     * startDrag call; ACTION_UP or ACTION_CANCEL resets it to 0.
     */
    private int dragState = 0;
    private boolean dragEnabled = false;

    public RadioPresetListAdapter(Context context, int resource, List<? extends Object> objects) {
        super(context, resource, (List) objects);
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View v, ViewGroup parentViewGroup) {

        // Row views are built once and reused; itemTag keeps their child views and the grip, so
        // later calls only rebind the text, the grip's position tag and the enabled state.
        if (v == null) {
            v = inflater.inflate(resource, null, false);

            itemTag tag = new itemTag();

            // make a drag grip view
            ViewGroup container = (ViewGroup) v.findViewById(android.R.id.widget_frame);
            Button gripView = (Button) inflater.inflate(R.layout.drag_grip, null);
            gripView.setOnTouchListener(new Button.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (dragEnabled) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            view.setSelected(true);
                            view.invalidate();
                            gripTag tag = (gripTag) view.getTag();
                            dragState = 1;
                            // The drag starts only if dragState is still 1 after 200 ms; releasing
                            // earlier resets it to 0, so the pending runnable does nothing.
                            view.postDelayed(new DragDelayRunnable(tag.position), 200);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if (dragState == 2) {
                                gripTag tag = (gripTag) view.getTag();
                                dragListener.startDrag(tag.position);
                                dragState = 0;
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            dragState = 0;
                            view.setSelected(false);
                            view.invalidate();
                        }
                    }
                    // Returns false so the button still handles the touch itself.
                    return false;
                }
            });
            container.addView(gripView);

            tag.titleView = (TextView) v.findViewById(android.R.id.title);
            tag.summaryView = (TextView) v.findViewById(android.R.id.summary);
            tag.gripView = gripView;
            tag.numberView = (TextView) v.findViewById(R.id.number);

            v.setTag(tag);
        }

        TunerPresetBase item = (TunerPresetBase) getItem(position);

        final itemTag tag = (itemTag) v.getTag();

        tag.numberView.setText(Integer.toString(position + 1));
        tag.summaryView.setVisibility(View.GONE);
        tag.titleView.setText(item.getDisplayName(getContext()));

        // The grip tag is replaced on every bind, so a reused row starts a drag for its current
        // position, not the one it was built for.
        tag.gripView.setTag(new gripTag(position));
        if (dragEnabled) {
            tag.gripView.setVisibility(View.VISIBLE);
            v.setEnabled(true);
            tag.numberView.setEnabled(true);
            tag.titleView.setEnabled(true);
        } else {
            // Without dragging, rows for auto presets are shown disabled through isEnabled.
            tag.gripView.setVisibility(View.GONE);
            tag.numberView.setEnabled(isEnabled(position));
            tag.titleView.setEnabled(isEnabled(position));
            v.setEnabled(isEnabled(position));
        }

        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        TunerPresetBase item = (TunerPresetBase) getItem(position);
        return (!item.isAutoPreset());
    }

    private class itemTag {
        TextView numberView;
        TextView titleView;
        TextView summaryView;
        Button gripView;
    }

    private class gripTag {

        int position;

        public gripTag(int pos) {
            position = pos;
        }
    }

    private class DragDelayRunnable implements Runnable {

        int position = 0;

        public DragDelayRunnable(int pos) {

            position = pos;
        }

        public void run() {
            if (dragState == 1) {
                dragState = 2;
                dragListener.startDrag(position);
                dragState = 0;
            }
        }
    }
}
