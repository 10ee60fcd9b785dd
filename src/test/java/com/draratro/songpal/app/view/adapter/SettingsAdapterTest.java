/*
 * Checks that SettingsAdapter does not call its checked-change listener when it binds a reused
 * switch row to another item, so that building the list reports no change by the user.
 */
package com.draratro.songpal.app.view.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.draratro.songpal.app.util.DirectPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsAdapterTest {

    /** Showing the rows, a switch row's view taken over by the next row, is no change by the user. */
    @Test
    public void showingSwitchRowsReportsNoCheckedChange() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Two switch rows with opposite checked states, so giving the first row's view to the
        // second flips its switch, which would fire any listener still attached from the first
        // row.
        SettingsAdapter adapter = new SettingsAdapter(activity, Arrays.asList(
                new SettingsItem.Builder(SettingsItem.Type.SWITCH).setTitlePresenter(new DirectPresenter("Kitchen")).setChecked(true).build(),
                new SettingsItem.Builder(SettingsItem.Type.SWITCH).setTitlePresenter(new DirectPresenter("Bedroom")).setChecked(false).build()));
        List<String> reported = new ArrayList<>();
        // Each report is recorded as "position:checked", so any call at all would leave the list
        // non-empty.
        adapter.setListener((position, button, checked) -> reported.add(position + ":" + checked));

        ListView list = new ListView(activity);
        View row = adapter.getView(0, null, list);
        // Passing the first row as convertView makes the adapter reuse that view for position 1,
        // where checked turns from true to false.
        adapter.getView(1, row, list);

        assertEquals(new ArrayList<String>(), reported);
    }
}
