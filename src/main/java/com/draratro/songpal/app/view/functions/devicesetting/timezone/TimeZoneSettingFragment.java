/*
 * Lists the available time zones sorted by raw GMT offset and then ID, and stores the tapped zone
 * as the value of SettingsProvider's current tree item. onCreate loads the zones. onCreateView
 * sorts them into the adapter, wires the row click and back handling, and sets the toolbar title
 * from the item. A tap builds a presenter from the zone's display name and its offset-formatted
 * ID, updates the item, then sends back through the dispatcher, whose callback runs consumeKey to
 * move SettingsProvider to the parent item.
 */
package com.draratro.songpal.app.view.functions.devicesetting.timezone;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.util.TimeZoneUtil;
import com.draratro.songpal.app.util.TwoFacePresenter;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsProvider;
import com.draratro.songpal.databinding.SystemSettingTimezoneLayoutBinding;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public class TimeZoneSettingFragment extends Fragment implements KeyConsumer {
    private SystemSettingTimezoneLayoutBinding binding;
    private List<TimeZone> timeZones = new ArrayList<>();
    private KeyProvider keyProvider;

    /**
     * Binds each TimeZone to a timezone_list_item row, with the region-qualified display name as
     * title and the formatted GMT offset as summary.
     */
    private class TimeZoneListAdapter extends ArrayAdapter<TimeZone> {

        private final LayoutInflater inflater;

        public TimeZoneListAdapter(Context context, int resourceId, List<TimeZone> objects) {
            super(context, resourceId, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            TimeZone timeZone = getItem(position);
            // Recycled rows are reused as they are; both text views are set on every call, so no
            // text from an earlier position remains.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.timezone_list_item, parent, false);
            }
            TextView displayName = convertView.findViewById(android.R.id.title);
            displayName.setText(TimeZoneUtil.getDisplayNameWithRegion(timeZone));
            TextView summary = convertView.findViewById(android.R.id.summary);
            summary.setText(TimeZoneUtil.formatGmtOffset(timeZone));

            return convertView;
        }
    }

    /**
     * ソート用の Comparator
     */
    public class TimeZoneComparator implements Comparator<TimeZone> {
        @Override
        public int compare(TimeZone o1, TimeZone o2) {
            // 比較対象（o1, o2）のタイムゾーンの raw な GMT からのオフセット差分を取得
            int diffOfRawGmtOffset = o1.getRawOffset() - o2.getRawOffset();
            // オフセットが同じ場合は TimeZone ID でソート
            if (diffOfRawGmtOffset == 0) {
                // Equal offsets are ordered by ID string, lexicographic and case-sensitive, so
                // distinct IDs always get a fixed order.
                return o1.getID().compareTo(o2.getID());
            }
            // オフセットが異なる場合にはオフセットの差分でソート
            else {
                // The sign puts smaller offsets first: GMT+1 (3600000 ms) against GMT+9 (32400000
                // ms) gives -28800000, so GMT+1 sorts before GMT+9. Raw offsets leave out daylight
                // saving.
                return diffOfRawGmtOffset;
            }
        }
    }

    /**
     * Adds this fragment as a key consumer. The callback runs consumeKey, then disables itself
     * while re-dispatching back so the next enabled handler runs rather than this one again.
     */
    private void registerBackHandling() {
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                consumeKey();

                setEnabled(false);
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
            }
        });
    }

    private void setupAdapter() {
        // getView inflates its own row layout, so the 0 resource id is not used for list rows.
        TimeZoneListAdapter adapter = new TimeZoneListAdapter(getActivity(), 0, timeZones);
        // The click handler reads timeZones by position, so it relies on this sort reordering that
        // same list.
        adapter.sort(new TimeZoneComparator());
        binding.timezoneList.setAdapter(adapter);
    }

    private void setupItemClick() {
        binding.timezoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                TimeZone timeZone = timeZones.get(position);
                String timeZoneId = TimeZoneUtil.formatIdWithOffset(timeZone);
                TwoFacePresenter presenter = new TwoFacePresenter(timeZone.getDisplayName(), timeZoneId);
                // updateWithPresenter stores the new presenter on the current item before back
                // navigation moves SettingsProvider to the parent.
                SettingsProvider.getInstance().getTreeItem().updateWithPresenter(presenter);
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here so the list exists before onCreateView builds the adapter; it replaces the
        // field's initial empty list.
        timeZones = TimeZoneUtil.getAvailableTimeZones();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SystemSettingTimezoneLayoutBinding.inflate(inflater, container, false);
        setupAdapter();
        setupItemClick();
        registerBackHandling();
        SongPalToolbar.setActivityTitleText(getActivity(), SettingsProvider.getInstance().getTreeItem().getTitlePresenter().getText());
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Pairs with addKeyConsumer in registerBackHandling; the binding is dropped with the view.
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
        binding = null;
        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        // Steps SettingsProvider to the parent item only when one exists, and always returns
        // false; on its own it leaves the item's value unchanged.
        if (SettingsProvider.getInstance().getTreeItem() != null && SettingsProvider.getInstance().getTreeItem().getParent() != null) {
            SettingsProvider.getInstance().setTreeItem(SettingsProvider.getInstance().getTreeItem().getParent());
        }
        return false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }
}
