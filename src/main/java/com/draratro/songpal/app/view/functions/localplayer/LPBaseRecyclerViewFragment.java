package com.draratro.songpal.app.view.functions.localplayer;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;

/**
 *  It initializes RecyclerView and associates RecyclerView.Adapter in addition to inheritance of
 *  fast scrolling view feature from {@link LPBaseBrowseFragment}.
 *
 */

public abstract class LPBaseRecyclerViewFragment extends LPBaseBrowseFragment {

    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;
    protected boolean dataLoaded = false;

    @Override
    public abstract AlScreen getScreen();

    @Override
    public void onDestroyView() {
        recyclerView = null;
        super.onDestroyView();
    }

    @Override
    protected void refreshUi() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    protected abstract RecyclerView.Adapter createAdapter(Object data);

    protected abstract void initRecyclerView();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // The RecyclerView is looked up before the super class sets up the fast scroll view
        recyclerView = view.findViewById(R.id.Ta);
        super.onViewCreated(view, savedInstanceState);
        // Must follow super.onViewCreated, which sets up fastScrollerLayout, and needs recyclerView found above.
        fastScrollerLayout.attachRecyclerView(R.layout.S2, R.id.Bd, recyclerView);
    }

    @Override
    protected void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        super.onSongPalServicesBound(event);
        initLoader();
        // initRecyclerView and the background colour below rely on recyclerView already set in onViewCreated.
        initRecyclerView();

        if (viewHelper != null && viewHelper.isPlaybackSupported()) {
            recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.v));
        }
    }

    @Override
    protected void handleLoadFinished(Loader loader, Object data) {
        // Set on every load, even when an adapter already exists; subclasses gate saving and
        // refreshing on it.
        dataLoaded = true;

        // Set adapter when it is not created yet
        if (adapter == null) {
            // The adapter is built only once; later loads keep it until handleLoaderReset clears
            // it.
            adapter = createAdapter(data);
            recyclerView.setAdapter(adapter);

            // Evaluated only at creation; e.g. 8 rows enables fast scroll and 7 does not.
            fastScrollerLayout.setFastScrollEnabled(adapter.getItemCount() > 7);
        }
    }

    @Override
    protected void handleLoaderReset(Loader loader) {
        // The next handleLoadFinished will build a new adapter.
        adapter = null;
    }

}
