/*
 * A screen listing two LDAC quality options as radio rows: position 0 selects HIGH and position 1
 * selects ADAPTIVE. Like the Bluetooth screen, it waits for a services connection event from the
 * bus before creating its adapter. Choosing a value that differs from the service's current one
 * logs the change, writes it to the service and logs the result. HIGH then shows
 * LdacQualityConfirmationDialogFragment, whose dismissal calls onConfirmationDismissed to go back.
 * ADAPTIVE goes back at once. Choosing the value already set only refreshes the list.
 */
package com.draratro.songpal.app.view.appsettings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.ApplicationSettingCategory;
import com.draratro.songpal.app.j2objc.actionlog.param.ApplicationSettingItem;
import com.draratro.songpal.app.j2objc.actionlog.param.ApplicationSettingValue;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.PreferenceSelectionListItemLayoutBinding;
import com.draratro.songpal.databinding.PreferenceSelectionListLayoutBinding;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class LdacQualitySettingFragment extends Fragment implements LdacQualityConfirmationDialogFragment.LdacQualityConfirmationDialogFragmentCallback {
    /**
     * Written after the service write. HIGH is logged with the ON tracking name and every other
     * quality with OFF.
     */
    private static void reportQualitySelection(@NonNull final Const.LdacQuality quality) {
        LoggerWrapper.logApplicationSettingReceived(ApplicationSettingCategory.BLUETOOTH,
                ApplicationSettingItem.LDAC_QUALITY,
                (Const.LdacQuality.HIGH == quality ? ApplicationSettingValue.ON : ApplicationSettingValue.OFF).getTrackingName());
    }

    /**
     * Same mapping as reportQualitySelection, but logged before the service write.
     */
    private static void reportQualityChange(@NonNull final Const.LdacQuality quality) {
        LoggerWrapper.logApplicationSettingChanging(ApplicationSettingCategory.BLUETOOTH,
                ApplicationSettingItem.LDAC_QUALITY,
                (Const.LdacQuality.HIGH == quality ? ApplicationSettingValue.ON : ApplicationSettingValue.OFF).getTrackingName());
    }

    /**
     * Null until a connection event brings a service; onQualitySelected returns early while it is
     * null.
     */
    private PlaybackService playbackService;
    private SelectionListAdapter selectionAdapter;
    private PreferenceSelectionListLayoutBinding binding;

    public static LdacQualitySettingFragment newInstance() {
        return new LdacQualitySettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The binding is created before bus registration, so a connection event handled from
        // registration on finds a list view to fill.
        binding = PreferenceSelectionListLayoutBinding.inflate(inflater, container, false);

        BusProvider.getBus().register(this);
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.X);
        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    /**
     * Called by the confirmation dialog on its button or on cancel. onBackPressed pops the back
     * stack entry added when this screen was opened, which returns to the Bluetooth output screen.
     */
    @Override
    public void onConfirmationDismissed() {
        // getActivity() can be null at this point, and then nothing happens.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void bindSelectionList() {
        // binding is set to null in onDestroyView(), but the connection event may still arrive, so both
        // binding and its list view are rechecked.
        if (binding == null || binding.listView == null) {
            return;
        }
        binding.listView.setAdapter(selectionAdapter);
        binding.listView.setOnItemClickListener(this::onListItemClick);
    }

    /**
     * The adapter keeps the service itself, not a copy of its quality, so every redraw reads the
     * current value.
     */
    private void setupAdapter() {
        selectionAdapter = new SelectionListAdapter(getActivity(), playbackService);
        bindSelectionList();
    }

    @Subscribe
    public void onSongPalServicesBound(@NonNull final SongPalServicesConnectionEvent serviceEvent) {
        // A detached fragment ignores the event and creates no adapter.
        if (isDetached()) {
            return;
        }

        playbackService = serviceEvent.getPlaybackService();
        // Without a service no adapter is made, and the list stays empty.
        if (playbackService == null) {
            return;
        }

        setupAdapter();
    }

    private void onListItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        onQualitySelected(position);
    }

    /**
     * The argument is a list position, not an enum value. Example: position 0 while the service
     * reports ADAPTIVE switches to HIGH and opens the dialog. Position 0 while it already reports
     * HIGH matches neither branch and only refreshes the list, as does any position other than 0
     * or 1.
     */
    public void onQualitySelected(int quality) {
        if (playbackService == null) {
            return;
        }

        if (quality == 0 && playbackService.getLdacQuality() != Const.LdacQuality.HIGH) {
            reportQualityChange(Const.LdacQuality.HIGH);
            playbackService.setLdacQuality(Const.LdacQuality.HIGH);
            reportQualitySelection(Const.LdacQuality.HIGH);
            // Tagged with its class name; the screen stays open until the dialog calls
            // onConfirmationDismissed.
            new LdacQualityConfirmationDialogFragment().show(getFragmentManager(),
                    LdacQualityConfirmationDialogFragment.class.getName());

        } else if (quality == 1 && playbackService.getLdacQuality() != Const.LdacQuality.ADAPTIVE) {
            // The ADAPTIVE path shows no dialog and returns to the previous screen straight after
            // the write.
            reportQualityChange(Const.LdacQuality.ADAPTIVE);
            playbackService.setLdacQuality(Const.LdacQuality.ADAPTIVE);
            reportQualitySelection(Const.LdacQuality.ADAPTIVE);
            getActivity().onBackPressed();
        }
        // Runs on every path, including when nothing changed, so the radio buttons always match
        // the service.
        selectionAdapter.notifyDataSetChanged();
    }

    /**
     * Two fixed rows: HIGH first, then the other option. This order must match the position checks
     * in onQualitySelected and the radio rule in getView.
     */
    static class SelectionListAdapter extends BaseAdapter {
        private final List<ListItem> items;
        private final LayoutInflater inflater;
        /**
         * Queried on every getView call to decide which radio button is checked.
         */
        private PlaybackService playbackService;

        /**
         * Stored as the tag of each row view, so a recycled row reuses its binding instead of
         * being inflated again.
         */
        static class ViewHolder {
            final PreferenceSelectionListItemLayoutBinding binding;

            ViewHolder(PreferenceSelectionListItemLayoutBinding binding) {
                this.binding = binding;
            }
        }

        /**
         * Title and summary for one row; a null summary hides the summary view.
         */
        static class ListItem {
            String title;
            String summary;
        }

        /**
         * Strings are resolved once here from the given context, so both rows keep the text that
         * was current when the adapter was created.
         */
        SelectionListAdapter(Context context, PlaybackService playbackService) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            List<ListItem> listItems = new ArrayList<>();
            {
                ListItem item = new ListItem();
                item.title = context.getString(R.string.U0);
                item.summary = context.getString(R.string.V0);
                listItems.add(item);
            }
            {
                ListItem item = new ListItem();
                item.title = context.getString(R.string.S0);
                item.summary = context.getString(R.string.T0);
                listItems.add(item);
            }
            items = listItems;
            this.playbackService = playbackService;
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
            // Every row reports id 0; clicks are handled by position only.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View itemView = view;
            ViewHolder holder;

            // A non-null view is a recycled row that was created here and already carries a
            // ViewHolder tag.
            if (view == null) {
                final PreferenceSelectionListItemLayoutBinding binding = PreferenceSelectionListItemLayoutBinding.inflate(inflater, viewGroup, false);
                itemView = binding.getRoot();
                holder = new ViewHolder(binding);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Row 0 is checked exactly when the quality is HIGH, and row 1 exactly when it is not.
            // For ADAPTIVE: row 0 gives (true)==(false), so false; row 1 gives (false)==(false),
            // so true. Exactly one row is checked.
            holder.binding.radioButton.setChecked((position==0) == (playbackService.getLdacQuality() == Const.LdacQuality.HIGH));
            holder.binding.titleText.setText(items.get(position).title);

            String summary  = items.get(position).summary;
            if (summary == null) {
                holder.binding.summaryText.setVisibility(View.GONE);
                return itemView;
            }

            holder.binding.summaryText.setText(summary);
            // Set back to VISIBLE because a recycled row may have been hidden by the null-summary
            // branch.
            holder.binding.summaryText.setVisibility(View.VISIBLE);
            return itemView;
        }
    }

}
