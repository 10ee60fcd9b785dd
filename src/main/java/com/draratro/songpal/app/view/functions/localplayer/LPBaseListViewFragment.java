/*
 * Adds a cursor-backed ListView to the browse base. The adapter and loader are created once
 * services bind, and each loader result is swapped into the adapter, setting fast scroll and the
 * empty and hint views. onStop saves the list position into the arguments and the next load
 * restores it once. The header view follows scrolling. Row slide-in animations run until the first
 * data row is visible or the empty view appears. Every animation is skipped whenever the arguments
 * carry a stored position.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import com.draratro.songpal.R;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.DbItemList;

/**
 * リスト表示を持つBaseクラス
 *
 */
public abstract class LPBaseListViewFragment extends LPBaseBrowseFragment {

    ListView listView;
    View emptyView;
    View firstHintView;
    View secondHintView;
    /**
     * Created once by initAdapter and not cleared on view destruction; while it is non-null,
     * initAdapter does nothing.
     */
    protected CursorAdapter adapter;
    /**
     * Created when the playback service is bound; it refreshes the rows through
     * notifyAdapterChanged and is released in onDestroyView.
     */
    protected PlayingItem playingItem;
    /**
     * True when the arguments carry a saved position; handleLoadFinished clears it after the first
     * restore.
     */
    private boolean hasStoredInfo = false;
    /**
     * One-way switch; onScroll turns it off and nothing turns it back on.
     */
    private boolean animateEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            hasStoredInfo = getArguments().getBoolean("is_information_stored", false);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.R;
    }

    @Override
    abstract public AlScreen getScreen();

    private void initAdapter() {
        // The null guard means repeated service binds create the adapter and start the loader only
        // once. If listView is unset, getView must already be non-null.
        if (adapter == null) {
            adapter = createAdapter();
            if (listView == null) {
                listView = (ListView) getView().findViewById(R.id.t1);
            }
            listView.setAdapter(adapter);
            initLoader();
        }
    }

    protected abstract CursorAdapter createAdapter();

    protected abstract DbItemList createItemList();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (listView == null) {
            listView = (ListView) view.findViewById(R.id.t1);
        }
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.q1);
        firstHintView = view.findViewById(R.id.l1);
        secondHintView = view.findViewById(R.id.k1);
        // Connects the fast scroller to the list, using layout S2 with view Bd.
        fastScrollerLayout.attachListView(R.layout.S2, R.id.Bd, listView);
        // Header setup and the scroll listener run only while the list has no header views, so a
        // list that already has them is not set up twice.
        if (activity != null && listView.getHeaderViewsCount() == 0) {
            LayoutInflater inflater =
                    (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            updateHeaderVisibility(inflater, listView);
            setupScrollListener();
        }
    }

    @Override
    public void onDestroyView() {
        if (playingItem != null) {
            playingItem.release();
        }
        listView = null;
        emptyView = null;
        firstHintView = null;
        secondHintView = null;
        super.onDestroyView();
    }

    /**
     * The parameters are unused. The header view shows when the list has no header views of its
     * own and hides otherwise.
     */
    protected void updateHeaderVisibility(LayoutInflater inflater, ListView parent) {
        if (hasNoHeaders()) {
            headerView.setVisibility(View.VISIBLE);
        }
        else {
            headerView.setVisibility(View.GONE);
        }
    }

    protected boolean hasListHeader() {
        return listView.getHeaderViewsCount() != 0;
    }

    /**
     * Adds a 150 ms start delay when smoothly is true, and does nothing when a stored position
     * exists.
     */
    protected void fadeInView(View view, boolean smoothly) {
        if (isStateRestored()) return;
        Animation animation =  AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        if (smoothly) {
            animation.setStartOffset(150);
        }
        view.startAnimation(animation);
    }

    protected void animateIn(View view) {
        if (isStateRestored()) return;
        Animation animation =  AnimationUtils.loadAnimation(getActivity(), R.anim.x);
        view.startAnimation(animation);
    }

    /**
     * ListViewのアイテムアニメーションの代用
     */
    protected void slideInView(View view, boolean isInstant) {
        // Stands in for per-item list animation, delayed by 100 ms when the list has header views;
        // isInstant starts it at once.
        if (isStateRestored()) return;
        Animation slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.z);
        if (hasListHeader()) {
            slideUpAnimation.setStartOffset(100);
        }
        view.startAnimation(slideUpAnimation);
        if (isInstant) {
            slideUpAnimation.startNow();
        }
    }

    protected void slideInIfAnimated(View view) {
        if (animateEnabled) {
            slideInView(view, false);
        }
    }

    protected void slideInAnimated(View view, boolean isInstant) {
        if (animateEnabled) {
            slideInView(view, isInstant);
        }
    }

    /**
     * Reads the argument afresh on each call, unlike hasStoredInfo. Once onStop has saved a
     * position, animations stay off for as long as these arguments live.
     */
    private boolean isStateRestored() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("is_information_stored", false);
    }

    protected boolean hasNoHeaders() {
        return listView.getHeaderViewsCount() == 0;
    }

    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void refreshUi() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
        initAdapter();
        if (playbackService != null) {
            // Playback changes reported by PlayingItem redraw the rows.
            playingItem =
                    new PlayingItem(playbackService, () -> notifyAdapterChanged());
        }
        Context context = getContext();
        // Gives the list the v background for devices that support playback, only when the context
        // and list exist.
        if (viewHelper != null && viewHelper.isPlaybackSupported() && context != null) {
            if (listView != null) {
                listView.setBackgroundColor(ContextCompat.getColor(context, R.color.v));
            }
        }
    }

    @Override
    protected Loader createLoader(int loaderId, Bundle option) {
        // Builds a new item list for each loader; the id and bundle are ignored.
        return createItemList().createLoader(getContext());
    }

    @Override
    protected void handleLoadFinished(@NonNull Loader loader, Object data) {
        // Without an adapter the result is dropped.
        if (adapter == null) {
            return;
        }
        adapter.swapCursor((Cursor)data);
        // Fast scroll turns on only above 7 rows: 8 rows enable it and 7 disable it.
        fastScrollerLayout.setFastScrollEnabled(adapter.getCount() > 7);
        if (adapter.isEmpty() && !isEmptyViewSuppressed()
                && shouldShowEmptyView()) {

            emptyView.setVisibility(View.VISIBLE);
            slideInAnimated(emptyView, false); // エントリーモーション

            // More than 2 header views show both hints, 1 or 2 show only the first, and 0 show
            // none.
            if (listView.getHeaderViewsCount() > 2) {
                firstHintView.setVisibility(View.VISIBLE);
                secondHintView.setVisibility(View.VISIBLE);
            } else if (listView.getHeaderViewsCount() > 0){
                firstHintView.setVisibility(View.VISIBLE);
            }
        }
        else {
            // INVISIBLE hides the empty view but keeps its layout space.
            emptyView.setVisibility(View.INVISIBLE);
        }

        /*
        保存したリスト位置を復元する。
         */
        if (hasStoredInfo) {
            if (getArguments() == null) {
                return;
            }
            listView.setAdapter(adapter);
            // Restores the saved first visible index and pixel offset; a missing listview_top
            // reads as 0.
            listView.setSelectionFromTop(
                    getArguments().getInt("listview_position"),
                    getArguments().getInt("listview_top"));
            hasStoredInfo = false;
            // The header shows only when the restored position is past the first item.
            if (getArguments().getInt("listview_position") > 0) {
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStop() {
        // The position is always saved, into a new bundle when the fragment has no arguments.
        if (getArguments() == null) {
            Bundle bundle = new Bundle();
            saveListPosition(bundle);
            setArguments(bundle);
        }
        else {
            saveListPosition(getArguments());
        }
        super.onStop();
    }

    private void saveListPosition(Bundle bundle) {
        bundle.putInt("listview_position", listView.getFirstVisiblePosition());
        // The top offset is written only when rows are on screen; otherwise the earlier value, or
        // 0, stays.
        if (listView.getChildCount() > 0) {
            bundle.putInt("listview_top", listView.getChildAt(0).getTop());
        }
        // From now on this flag turns off animations through isStateRestored and asks the next
        // load to restore the position.
        bundle.putBoolean("is_information_stored", true);
    }

    @Override
    protected void handleLoaderReset(@NonNull Loader loader) {
        if (adapter == null) {
            return;
        }
        // Drops the cursor reference when the loader resets.
        adapter.swapCursor(null);
    }

    private void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (!isAdded()) {
                    return;
                }
                fastScrollerLayout.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // The header shows once the first item has scrolled off or when the list has no
                // header views.
                if (firstVisibleItem > 0 || hasNoHeaders()) {
                    headerView.setVisibility(View.VISIBLE);
                } else {
                    headerView.setVisibility(View.GONE);
                }
                // Animations stop once visible items outnumber headers plus footers: with 1
                // header, 0 footers and 2 visible items, they stop. They also stop once the empty
                // view is showing.
                if (animateEnabled &&
                        (listView.getHeaderViewsCount() + listView.getFooterViewsCount() < visibleItemCount
                                || emptyView.getVisibility() == View.VISIBLE)) {
                    animateEnabled = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!isAdded()) {
                    return;
                }
                fastScrollerLayout.onScrollStateChanged(view, scrollState);
            }
        });
    }
}
