/*
 * Shows a count of seconds as separate digit text views and mirrors it in the root view's content
 * description. bind must run before updateTime does anything. clear drops every view reference so
 * later updateTime calls return early, and setDescription supplies a prefix for the spoken text.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.view.View;
import android.widget.TextView;

import com.draratro.songpal.R;
import com.draratro.songpal.util.TextUtils;

public class TimeViewHolder {
    private View rootView = null;
    private TextView hourView;
    private TextView minuteTensView;
    private TextView minuteOnesView;
    private TextView secondTensView;
    private TextView secondOnesView;
    private String description;

    /**
     * description is kept, so it still applies after a later bind.
     */
    public void clear() {
        rootView = null;
        hourView = null;
        minuteTensView = null;
        minuteOnesView = null;
        secondTensView = null;
        secondOnesView = null;
    }

    public void bind(View root) {
        rootView = root;
        hourView = (TextView) root.findViewById(R.id.E);
        minuteTensView = (TextView) root.findViewById(R.id.D);
        minuteOnesView = (TextView) root.findViewById(R.id.C);
        secondTensView = (TextView) root.findViewById(R.id.W);
        secondOnesView = (TextView) root.findViewById(R.id.V);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Splits the seconds into digits. The hour field holds the whole minutes divided by 100, and
     * the minute digits hold what is left. For 6125 seconds: minutes 102, seconds 5, hours 1,
     * minutes 2, so the views show 1, 0, 2, 0, 5.
     */
    public void updateTime(int dispTimeSec) {
        // Only hourView is checked, since bind sets all five views together and clear nulls them
        // together.
        if (hourView == null) {
            return;
        }

        int minutes = dispTimeSec / 60;
        int seconds = dispTimeSec - (minutes * 60);
        int hours = minutes / 100;
        minutes -= hours * 100;
        int minuteTens = minutes / 10;
        int minuteOnes = minutes - (minuteTens * 10);
        int secondTens = seconds / 10;
        int secondOnes = seconds - (secondTens * 10);

        // A zero hour value removes the hour view from layout instead of leaving an empty gap.
        if (hours != 0) {
            hourView.setText(String.valueOf(hours));
            hourView.setVisibility(View.VISIBLE);
        } else {
            hourView.setVisibility(View.GONE);
        }

        minuteTensView.setText(String.valueOf(minuteTens));
        minuteOnesView.setText(String.valueOf(minuteOnes));
        secondTensView.setText(String.valueOf(secondTens));
        secondOnesView.setText(String.valueOf(secondOnes));

        // A non-empty description goes before the formatted time in the content description. An
        // empty one adds nothing.
        if (rootView != null) {
            StringBuffer contentDescBuffer = new StringBuffer();
            if (!TextUtils.isEmpty(description)) {
                contentDescBuffer.append(description);
            }

            // The spoken time uses the total minutes, not only the displayed digits.
            String time = String.format(
                    rootView.getContext().getString(R.string.Eb), dispTimeSec / 60, seconds % 60);
            contentDescBuffer.append(time);
            rootView.setContentDescription(contentDescBuffer);
        }

    }
}
