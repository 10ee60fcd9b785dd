/*
 * Lets the user tick tracks in a cursor-backed list and keeps the ticked media ids in one list.
 * onCreate reads that list from the arguments. The adapter and every row holder share the same
 * list object, and row taps add or remove ids in it. onStop writes it back to the arguments, so a
 * recreated fragment starts with the same selection. After each load, a second empty view is shown
 * when there are no rows, and the base class empty view stays off. Subclasses supply the screen id
 * and an adapter that binds extra views and builds the edit data handed to the host activity.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.content.Loader;

import com.draratro.songpal.R;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.ev.AutomotiveControlActivity;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.TobDashboardActivity;
import com.draratro.songpal.localplayer.mediadb.medialib.PlaylistUtil;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.AllTrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;

public abstract class LPBaseAddTrackFragment extends LPBaseListViewFragment {

    /**
     * Toolbar title, read from the KEY_LABEL argument in onCreate and applied in onViewCreated.
     */
    protected String label;
    /**
     * Projection forced onto every track list; bindView reads media_id, title and artist by name
     * and shows placeholder text when a column is absent.
     */
    protected static final String[] TRACK_COLUMNS = new String[] {
            "_id",
            "media_id",
            "title",
            "artist"
    };
    /**
     * Media ids of ticked tracks. The same list object is handed to the adapter and to each
     * ViewHolder, so row taps change exactly the list that onStop saves.
     */
    protected ArrayList<Long> checkedIdList;
    /**
     * Empty view used by this screen in place of the base one; looked up in onViewCreated and
     * dropped in onDestroyView.
     */
    protected View emptyView2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments must be set before creation; a missing KEY_LABEL leaves the label null.
        label = args.getString("KEY_LABEL");

        checkedIdList = new ArrayList<>();

        // The stored value replaces the fresh empty list only when it is an ArrayList. The cast is
        // unchecked, so its elements are taken to be Long.
        if (args.getSerializable("KEY_CHECKED_ID_LIST") instanceof ArrayList) {
            checkedIdList = (ArrayList<Long>) args.getSerializable("KEY_CHECKED_ID_LIST");
        }
    }

    @Override
    public void onDestroyView() {
        // Puts back the left-arrow icon that onViewCreated replaced with a close icon.
        SongPalToolbar.applyNavigationImage(activity, SongPalToolbar.NavigationImageType.LEFT_ARROW);
        emptyView2 = null;
        super.onDestroyView();
    }

    @Override
    protected boolean shouldShowEmptyView() {
        // Turns off the base class empty view, because handleLoadFinished drives emptyView2
        // instead.
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        Bundle args = getArguments();
        // The arguments bundle outlives the fragment instance, so the next onCreate reads this
        // selection back.
        args.putSerializable("KEY_CHECKED_ID_LIST", checkedIdList);
    }

    @Override
    abstract public AlScreen getScreen();

    @Override
    protected TrackList createItemList() {
        // Subclasses change the source by overriding createTrackList, but the projection is always
        // replaced with TRACK_COLUMNS.
        return createTrackList()
                .setProjection(TRACK_COLUMNS);
    }

    protected TrackList createTrackList() {
        return new AllTrackList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView2 = view.findViewById(R.id.s1);
        SongPalToolbar.setActivityTitleText(activity, label);
        // The close icon is shown only while this screen is up; onDestroyView restores the arrow.
        SongPalToolbar.applyNavigationImage(activity, SongPalToolbar.NavigationImageType.CLOSE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected void handleLoadFinished(@NonNull Loader loader, Object data) {
        // Once the fragment is being removed or is detached, both the base adapter swap and the
        // empty-view update are skipped.
        if (!isRemoving() && getActivity() != null) {
            super.handleLoadFinished(loader, data);

            // A cursor with 0 rows shows emptyView2 and one with 5 rows hides it; a null or
            // non-cursor result also shows it.
            if (data instanceof Cursor) {
                Cursor cursor = (Cursor) data;
                if (cursor.getCount() == 0) {
                    emptyView2.setVisibility(View.VISIBLE);
                }
                else {
                    emptyView2.setVisibility(View.GONE);
                }
            }
            else {
                emptyView2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Row adapter for layout k3 that shares the caller's checked id list with each row holder. It
     * is an inner class so it can call the fragment's getString and slideInIfAnimated.
     */
    protected abstract class LPBaseAddTrackAdapter extends ResourceCursorAdapter {
        ArrayList<Long> checkedIds;

        protected LPBaseAddTrackAdapter(Context context, Cursor c, ArrayList<Long> list) {
            super(context, R.layout.k3, c, 0);
            checkedIds = list;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);
            // Each new row gets a holder wired to the same checked list, so a tap on any row
            // updates the list the adapter reads in bindView.
            view.setTag(new ViewHolder(view, checkedIds));
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();

            try {
                // The id is kept on the holder because the row's click listener reads it later. If
                // the column is missing, the exception skips the title, and the holder keeps the
                // id from its last binding.
                holder.mediaId = cursor.getLong(cursor
                        .getColumnIndexOrThrow("media_id"));
                String title = cursor.getString(cursor
                        .getColumnIndexOrThrow("title"));
                // An empty title is replaced by the sj placeholder string.
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.sj);
                }
                holder.titleView.setText(title);
            } catch (IllegalArgumentException e) {
                holder.titleView.setText(getString(R.string.sj));
            }

            try {
                String artist = cursor.getString(cursor
                        .getColumnIndexOrThrow("artist"));
                // An empty artist is replaced by the qj placeholder string.
                if (TextUtils.isEmpty(artist)) {
                    artist = getString(R.string.qj);
                }
                holder.artistView.setText(artist);
            } catch (IllegalArgumentException e) {
                holder.artistView.setText(getString(R.string.qj));
            }

            // Checkbox state is taken from the shared list, not from the recycled view, so reused
            // rows show the right tick.
            holder.checkBox.setChecked(checkedIds.contains(holder.mediaId));

            slideInIfAnimated(view);
            bindExtraViews(holder);
        }

        abstract void bindExtraViews(ViewHolder holder);

        /**
         * Returns whatever PlaylistUtil.addMembersToPlaylist returns when given the current
         * context, this media id and the shared checked list.
         */
        boolean isTrackChecked(long mediaId) {
            return PlaylistUtil.addMembersToPlaylist(getContext(), mediaId, checkedIds);
        }

        abstract LPPlaylistEditData createEditData();

        /**
         * Hands the subclass-built edit data to the host when it is one of three activity types;
         * any other host receives nothing.
         */
        void dispatchEditData() {
            LPPlaylistEditData data = createEditData();

            if (activity instanceof DeviceControlActivity) {
                DeviceControlActivity controllerActivity = (DeviceControlActivity) activity;
                controllerActivity.setPlaylistEditData(data);
            }
            else if (activity instanceof AutomotiveControlActivity) {
                AutomotiveControlActivity controllerActivity = (AutomotiveControlActivity) activity;
                controllerActivity.setPlaylistEditData(data);
            }
            else if (activity instanceof TobDashboardActivity) {
                TobDashboardActivity controllerActivity = (TobDashboardActivity) activity;
                controllerActivity.setPlaylistEditData(data);
            }
        }
    }

    /**
     * Holds one row's views and its current media id. It is static, so a holder keeps no reference
     * to the fragment.
     */
    static class ViewHolder {
        TextView titleView;
        TextView artistView;
        CheckBox checkBox;
        RelativeLayout rowLayout;
        long mediaId;
        ArrayList<Long> checkedIds;

        public ViewHolder(View view, final ArrayList<Long> list) {
            titleView = (TextView) view.findViewById(R.id.Ld);
            artistView = (TextView) view.findViewById(R.id.Cb);
            checkBox = (CheckBox) view.findViewById(R.id.fa);
            rowLayout = (RelativeLayout) view.findViewById(R.id.O7);
            checkedIds = list;
            // Tapping the row toggles the box and the list together: with id 42 ticked, a tap
            // unticks it and removes 42. Long.valueOf makes the call pick remove(Object), so the
            // id is removed by value, not as an index.
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        checkedIds.remove(Long.valueOf(mediaId));
                    }
                    else {
                        checkBox.setChecked(true);
                        checkedIds.add(Long.valueOf(mediaId));
                    }
                }
            });
        }
    }
}
