/*
 * Provides a base fragment for editing a playlist's tracks in a RecyclerView that shows a header
 * row and then either one row per track, each with a checkbox and a drag handle, or a single empty
 * row. The loader's TrackListEditor result goes to createAdapter. Track rows record cleared
 * checkboxes in a deleteList map keyed by editor track index. The options item then removes those
 * tracks and pops the fragment. Reordering runs through an ItemTouchHelper whose drags start from
 * each row's handle, and onOrderChanged fires once per finished drag that moved something. onPause
 * writes the delete marks and editor state into the arguments bundle and onCreate reads them back,
 * while each resume or finished load fetches LPPlaylistEditData from the host activity for
 * setPlaylistData.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.LPAddTrackToPlaylistEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.ev.AutomotiveControlActivity;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.TobDashboardActivity;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.TrackListEditor;
import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.TrackInfo;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  A base class for playlist edit Fragments.
 *  Subclasses inherit the common implementations of displaying and operating the views from this
 *  base class and customize the content by overriding the abstract methods.
 */

public abstract class LPBasePlaylistEditFragment extends LPBaseRecyclerViewFragment
        implements LoggableScreen {

    /**
     * Toolbar title read from KEY_LABEL in onCreate and applied in onViewCreated.
     */
    protected String label;
    /**
     * Rows marked for removal, keyed by the editor track index with the media id as value; onPause
     * stores this map so the marks survive the fragment being recreated.
     */
    protected HashMap<Integer, Long> deleteList;
    /**
     * Editor state restored from the arguments, left for subclasses to use when they build the
     * adapter.
     */
    protected Bundle adapterData;
    /**
     * Created in initRecyclerView; holders need it to start drags from their handle.
     */
    protected ItemTouchHelper itemTouchHelper;
    /**
     * Set by onMove and cleared in clearView, so onOrderChanged runs at most once per drag and
     * only if a move actually happened.
     */
    protected boolean orderChanged = false;
    protected LPUtils.ListType listType;

    /**
     * getArguments() is dereferenced directly, so this fragment must be created with an arguments
     * bundle holding KEY_LABEL and KEY_LIST_TYPE, or a NullPointerException follows.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        label = args.getString("KEY_LABEL");
        listType = (LPUtils.ListType) args.getSerializable("KEY_LIST_TYPE");

        deleteList = new HashMap<>();
        // Starts empty and is replaced only when the arguments hold a HashMap under
        // KEY_DELETE_LIST, such as the one onPause stores.
        if (args.getSerializable("KEY_DELETE_LIST") instanceof HashMap)
            deleteList = (HashMap<Integer, Long>) args.getSerializable("KEY_DELETE_LIST");

        // May be null when onPause has not yet stored editor state.
        adapterData = (Bundle) getArguments().getParcelable("KEY_ADAPTER_DATA");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.O;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.g, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public abstract AlScreen getScreen();

    @Override
    public void onDestroyView() {
        SongPalToolbar.applyNavigationImage(getActivity(), SongPalToolbar.NavigationImageType.LEFT_ARROW);
        super.onDestroyView();
    }

    /**
     * Registers for bus events while the views exist; clearViews unregisters, so the two calls
     * must stay paired.
     */
    @Override
    protected void initViews() {
        BusProvider.getBus().register(this);
    }

    @Override
    protected void clearViews() {
        BusProvider.getBus().unregister(this);
    }

    /**
     * The handled item applies pending removals, shows a snackbar and leaves the screen; every
     * other item falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.A:
                // Remove track
                LPBasePlaylistEditorAdapter adapter = getEditorAdapter();
                // Deletes the tracks whose checkbox was cleared and empties the map before the
                // message is chosen.
                adapter.removeCheckedTracks();

                // Which message shows follows isTrackListEmpty; a null message or a null getView()
                // shows no snackbar.
                if (adapter.isTrackListEmpty()) {
                    if (getView() != null && getNoneSelectedMessage() != null) {
                        SnackBarUtil.makeShortMultilineTextSnackBar(getView(), getNoneSelectedMessage()).show();
                    }
                } else {
                    if (getView() != null && getSelectedMessage() != null) {
                        SnackBarUtil.makeShortMultilineTextSnackBar(getView(), getSelectedMessage()).show();
                    }
                }
                // Popped after every handled press, whether or not anything was removed.
                getFragmentManager().popBackStack();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning null from either message method suppresses the snackbar.
     */
    protected abstract String getSelectedMessage();

    protected abstract String getNoneSelectedMessage();

    @Override
    public void onPause() {
        super.onPause();

        // Before the first load the adapter does not exist, so nothing is written and any values
        // saved earlier stay in the arguments.
        if (!dataLoaded)
            return;

        // Save delete list to the fragment's arguments bundle
        Bundle args = getArguments();
        // The same map instance the adapter and holders mutate is stored, so onCreate restores the marks
        // as they were.
        args.putSerializable("KEY_DELETE_LIST", deleteList);
        // Editor state from TrackListEditor.saveState, which onCreate reads back into adapterData.
        args.putParcelable("KEY_ADAPTER_DATA", getEditorAdapter().getSavedState());
    }

    /**
     * Called from onSongPalServicesBound after recyclerView is looked up; sets a vertical list and
     * a drag-only touch helper.
     */
    @Override
    protected void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        itemTouchHelper = new ItemTouchHelper(
            new ItemTouchHelper.SimpleCallback(ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0) {

                     @Override
                     public boolean isItemViewSwipeEnabled() {
                         return false;
                     }
                     // Long-press dragging is off, so a drag starts only when a row's handle
                     // receives ACTION_DOWN.
                     @Override
                     public boolean isLongPressDragEnabled() {
                         return false;
                     }

                     // Converts holders to adapter positions and forwards them; the adapter itself
                     // ignores moves that involve the header at position 0.
                     @Override
                     public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                         int from;
                         int to;
                         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                             from = source.getBindingAdapterPosition();
                             to = target.getBindingAdapterPosition();

                             // -1 is RecyclerView.NO_POSITION, reported while a holder's position
                             // is pending an adapter update; the move is refused then.
                             if (from == -1 || to == -1) {
                                 return false;
                             }
                         } else {
                             from = source.getAdapterPosition();
                             to = target.getAdapterPosition();
                         }

                         // Example: dragging the first track onto the third gives from 1 and to 3,
                         // so the editor moves index 0 to index 2 and the adapter notifies a move
                         // from 1 to 3.
                         getEditorAdapter().moveTrack(from, to);
                         // Returning true tells ItemTouchHelper the move took place so it keeps
                         // tracking the drag.
                         orderChanged = true;
                         return true;
                     }

                     @Override
                     public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                     }

                     @Override
                     public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                         super.onSelectedChanged(viewHolder, actionState);

                         // 2 is ItemTouchHelper.ACTION_STATE_DRAG; the cast holds because only
                         // track rows have a drag handle.
                         if (actionState == 2) {
                             ViewHolder holder = (ViewHolder) viewHolder;
                             holder.rowView.setBackgroundColor(getResources().getColor(R.color.w));
                         }
                     }

                     // Runs once when the drag or its settle animation ends.
                     @Override
                     public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                         super.clearView(recyclerView, viewHolder);

                         // Revert the background color of row
                         if (getContext() != null) {
                             TypedValue outValue = new TypedValue();
                             // Restores the theme's selectableItemBackground that the drag colour
                             // replaced; skipped when getContext() returns null.
                             getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

                             ViewHolder holder = (ViewHolder) viewHolder;
                             holder.rowView.setBackgroundResource(outValue.resourceId);
                         }

                         // Reports the reorder once per drag instead of once per onMove step, then
                         // resets the flag for the next drag.
                         if (orderChanged) {
                             onOrderChanged();
                             orderChanged = false;
                         }
                     }
                 }
        );
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    protected abstract void onOrderChanged();

    /**
     * Null until handleLoadFinished creates the adapter; onPause checks dataLoaded before using
     * it.
     */
    protected LPBasePlaylistEditorAdapter getEditorAdapter() {
        return (LPBasePlaylistEditorAdapter) adapter;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!dataLoaded)
            return;

        // Playlist data is pushed again on every onResume once data exists.
        updatePlaylistData();
    }

    /**
     * Asks whichever of the three host activity types contains this fragment for its edit data;
     * with any other host, or none, setPlaylistData receives null.
     */
    protected void updatePlaylistData() {
        FragmentActivity activity = getActivity();

        LPPlaylistEditData editData = null;
        // Prepare to update the playlist information by device control or ev control
        if (activity instanceof DeviceControlActivity) {
            DeviceControlActivity dActivity = (DeviceControlActivity) activity;
            editData = dActivity.getPlaylistEditData();
        } else if (activity instanceof AutomotiveControlActivity) {
            AutomotiveControlActivity aActivity =
                (AutomotiveControlActivity) activity;
            editData = aActivity.getPlaylistEditData();
        }  else if (activity instanceof TobDashboardActivity) {
            TobDashboardActivity aActivity =
                (TobDashboardActivity) activity;
            editData = aActivity.getPlaylistEditData();
        }

        setPlaylistData(editData);
    }

    /**
     * Implementations must accept null, which arrives when the host is not one of the three
     * activity types.
     */
    protected abstract void setPlaylistData(LPPlaylistEditData data);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SongPalToolbar.setActivityTitleText(getActivity(), label);
        // onDestroyView switches the icon back to LEFT_ARROW.
        SongPalToolbar.applyNavigationImage(getActivity(), SongPalToolbar.NavigationImageType.CLOSE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment's menu callbacks are not invoked, so the removal item
        // never appears.
        setHasOptionsMenu(true);
    }

    @Override
    protected void handleLoadFinished(Loader loader, Object data) {
        // Results other than a TrackListEditor skip the superclass, so dataLoaded stays false and
        // no adapter is created for them.
        if (!(data instanceof TrackListEditor))
            return;

        super.handleLoadFinished(loader, data);

        // Runs after super so the adapter exists and dataLoaded is true when the playlist data is
        // applied.
        updatePlaylistData();
    }

    /**
     * Adapter positions: 0 is the header, 1 to n are tracks at editor index position minus one,
     * and with no tracks position 1 is the empty row.
     */
    protected abstract static class LPBasePlaylistEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        protected LayoutInflater inflater;
        protected Context context;
        TrackListEditor trackListEditor;
        protected final DeviceId deviceId;
        protected final String playlistLabel;
        /**
         * Consulted when binding: a track's checkbox is checked unless its editor index is a key
         * here.
         */
        HashMap<Integer, Long> deleteList;
        protected final LPUtils.ListType listType;
        protected ItemTouchHelper touchHelper;

        LPBasePlaylistEditorAdapter(Context context, ItemTouchHelper touchHelper, TrackListEditor trackListEditor,
                           DeviceId deviceId, String label, HashMap<Integer, Long> deleteList,
                                    LPUtils.ListType listType) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.touchHelper = touchHelper;
            this.trackListEditor = trackListEditor;
            this.deviceId = deviceId;
            this.playlistLabel = label;
            this.deleteList = deleteList;
            this.listType = listType;
        }

        protected abstract void onDeleteListChanged();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View types match getItemViewType: 0 header, 1 track, 2 empty; any other type yields
            // null.
            if (viewType == 0) {
                return createHeaderHolder(parent);
            } else if (viewType == 1) {
                return createItemHolder(parent);
            } else if (viewType == 2) {
                return new ViewHolderEmpty(inflater.inflate(R.layout.o3, parent, false));
            }

            return null;
        }

        protected abstract ViewHolderHeader createHeaderHolder(ViewGroup parent);

        protected abstract ViewHolder createItemHolder(ViewGroup parent);

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ViewHolderHeader) {
                ViewHolderHeader headerHolder = (ViewHolderHeader) holder;
                headerHolder.titleView.setText(getHeaderText());
                Resources res = context.getResources();
                Drawable drawable = ResourcesCompat.getDrawable(res, R.drawable.y2, null);
                headerHolder.iconView.setImageDrawable(drawable);
                return;
            }
            if (holder instanceof ViewHolder) {
                ViewHolder subHolder = (ViewHolder) holder;

                // position minus one skips the header; the holder keeps the editor's track index,
                // not the adapter position, because deleteList is keyed by it.
                subHolder.position = trackListEditor.getTrackIndex(position - 1);
                TrackInfo trackItem = trackListEditor.getTrack(position - 1);
                subHolder.trackId = trackItem.getMediaId();

                String title = trackItem.getTitle();
                // Empty or missing titles and artist names fall back to string resources so no row
                // is blank.
                if (TextUtils.isEmpty(title)) {
                    title = context.getString(R.string.sj);
                }
                subHolder.titleView.setText(title);

                String subtitle = trackItem.getArtistName();
                if (TextUtils.isEmpty(subtitle)) {
                    subtitle = context.getString(R.string.qj);
                }
                subHolder.subtitleView.setText(subtitle);

                // Checked means the track is kept; a row shows unchecked only while its index is
                // marked in deleteList.
                subHolder.checkBox.setChecked(! deleteList.containsKey(subHolder.position));
            } else if (holder instanceof ViewHolderEmpty) {
                ViewHolderEmpty emptyHolder = (ViewHolderEmpty) holder;
                emptyHolder.textView.setText(getEmptyText());
            }
        }

        protected abstract String getHeaderText();

        protected abstract String getEmptyText();

        // +1 is for header item
        @Override
        public int getItemCount() {
            // Example: with 0 tracks the count is 2 (header and empty row); with 5 tracks it is 6.
            return (trackListEditor.getTrackCount() == 0) ? 2 : trackListEditor.getTrackCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < 1)
                return 0;   // Header item always in top of list
            else if (trackListEditor.getTrackCount() == 0)
                return 2;   // Empty list
            else
                return 1;   // Data item
        }

        void removeTrack(long trackId) {
            trackListEditor.addTrack(trackId);
            notifyItemInserted(getItemCount() - 1);
        }

        // Check whether the content of playlist is empty
        boolean isTrackListEmpty() {
            return trackListEditor.isEditable();
        }

        void removeCheckedTracks() {
            // onDeleteListChanged runs before the removal, while the marks still exist, and only
            // when at least one row is marked.
            if (!deleteList.isEmpty())
                onDeleteListChanged();

            // Removal is by editor track index; clearing afterwards stops stale marks from
            // unchecking rows in later binds.
            trackListEditor.removeTracks(deleteList.keySet());
            deleteList.clear();
        }

        void moveTrack(int fromPosition, int toPosition) {
            // Do nothing on header
            if (fromPosition < 1 || toPosition < 1)
                return;

            // Editor indices are the adapter positions minus one for the header.
            trackListEditor.moveTrack(fromPosition - 1, toPosition - 1);
            notifyItemMoved(fromPosition, toPosition);
        }

        Bundle getSavedState() {
            // This is the Bundle onPause stores under KEY_ADAPTER_DATA.
            return trackListEditor.saveState();
        }

    }

    /**
     * Header row whose H7 view posts an LPAddTrackToPlaylistEvent built from the constructor's
     * values; tracks is read from the field at click time, so reassigning it changes what is
     * posted.
     */
    static class ViewHolderHeader extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;
        final DeviceId deviceId;
        final long playlistId;
        final LPUtils.ListType listType;
        final String title;
        ArrayList tracks;

        public ViewHolderHeader(View itemView, DeviceId deviceId, long playlistId, String title, ArrayList tracks, LPUtils.ListType listType) {
            super(itemView);

            titleView = itemView.findViewById(R.id.J7);
            iconView = itemView.findViewById(R.id.I7);
            this.deviceId = deviceId;
            this.playlistId = playlistId;
            this.title = title;
            this.tracks = tracks;
            this.listType = listType;

            itemView.findViewById(R.id.H7).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusProvider.getBus().post(
                        new LPAddTrackToPlaylistEvent(deviceId, playlistId, title, 1, ViewHolderHeader.this.tracks, listType));
                }
            });
        }
    }

    /**
     * Track row: position is the editor track index set during binding and used as the deleteList
     * key, and trackId is the media id stored as its value.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        long trackId;
        int position;

        TextView titleView;
        TextView subtitleView;
        CheckBox checkBox;
        View rowView;

        HashMap<Integer, Long> deleteList;
        ItemTouchHelper touchHelper;

        public ViewHolder(View itemView, HashMap<Integer, Long> deleteList, ItemTouchHelper touchHelper) {
            super(itemView);

            titleView    = itemView.findViewById(R.id.Ld);
            subtitleView = itemView.findViewById(R.id.Cb);
            checkBox     = itemView.findViewById(R.id.fa);
            rowView      = itemView.findViewById(R.id.O7);

            this.deleteList = deleteList;
            this.touchHelper = touchHelper;

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row flips the checkbox through toggleChecked, keeping
                    // deleteList in step.
                    toggleChecked(checkBox.isChecked());
                }
            });

            // Trigger drag-and-drop on touching handle button
            View handle = itemView.findViewById(R.id.y5);
            handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The first touch of the handle starts a drag and consumes the event; with no
                    // touch helper the event is left unconsumed.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (ViewHolder.this.touchHelper != null) {
                            ViewHolder.this.touchHelper.startDrag(ViewHolder.this);
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        /**
         * Receives the current checked state and inverts it. Example: tapping a checked row at
         * editor index 3 with media id 42 clears the box and stores 3 to 42; tapping again checks
         * it and removes key 3.
         */
        protected void toggleChecked(boolean checkedState) {
            if (checkedState) {
                checkBox.setChecked(false);
                deleteList.put(position, trackId);
            } else {
                checkBox.setChecked(true);
                deleteList.remove(position);
            }
        }
    }

    /**
     * Single row shown when the editor has no tracks; its text comes from getEmptyText during
     * binding.
     */
    static class ViewHolderEmpty extends RecyclerView.ViewHolder {

        TextView textView;
        public ViewHolderEmpty(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.d8);
        }
    }
}
