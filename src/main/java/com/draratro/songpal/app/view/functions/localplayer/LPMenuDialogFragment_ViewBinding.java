/*
 * Attaches click listeners to thirteen views of the menu dialog, every one of which calls the same
 * onClick on the fragment with the clicked view. The fragment must therefore tell the views apart
 * itself, for example by the view's id. The fields keep each view only so unbind can detach its
 * listener. Unbind nulls target first, then clears all thirteen listeners and fields.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPMenuDialogFragment_ViewBinding implements Unbinder {
  private LPMenuDialogFragment target;

  /**
   * Each of the thirteen view fields below exists only to be reached again in unbind; none is
   * written into the fragment.
   */
  private View albumView;

  private View albumArtistView;

  /**
   * Both this container and its parent get listeners; a tap on a clickable child is handled by
   * that child, so which view reaches onClick depends on where the tap lands.
   */
  private View albumContainerView;

  private View albumContainerParentView;

  private View trackView;

  private View trackArtistNameView;

  private View trackContainerView;

  private View titleView;

  private View trackNameView;

  private View folderView;

  private View artistView;

  private View artistContainerView;

  private View playlistView;

  /**
   * Every lookup is required, so the dialog layout must contain all thirteen ids or the
   * constructor throws partway through, leaving earlier views with listeners attached.
   */
  public LPMenuDialogFragment_ViewBinding(final LPMenuDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.at_lp_album, "method 'onClick'");
    albumView = view;
    // DebouncingOnClickListener shares one enabled flag across all its instances, so after any of
    // these views fires, clicks on the others are ignored until the main thread re-enables the
    // flag.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The listener holds the final constructor parameter, so it keeps calling the fragment
        // until the listener itself is removed in unbind; nulling the field does not stop it.
        target.onClick(clickedView);
      }
    });
    // Each of the remaining blocks repeats the same three steps: look up the view, keep it in its
    // field, and attach a debounced listener that forwards to onClick.
    view = Utils.findRequiredView(source, R.id.at_lp_album_artist, "method 'onClick'");
    albumArtistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.at_lp_album_container, "method 'onClick'");
    albumContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.at_lp_album_container_parent, "method 'onClick'");
    albumContainerParentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.at_lp_track, "method 'onClick'");
    trackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.at_lp_track_artist_name, "method 'onClick'");
    trackArtistNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.at_lp_track_container, "method 'onClick'");
    trackContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.at_lp_title, "method 'onClick'");
    titleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.at_lp_track_name, "method 'onClick'");
    trackNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.at_lp_folder, "method 'onClick'");
    folderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.at_lp_artist, "method 'onClick'");
    artistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.at_lp_artist_container, "method 'onClick'");
    artistContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.at_lp_playlist, "method 'onClick'");
    playlistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // A repeated unbind throws here, before any listener is touched, so each listener is removed
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners are removed in the order they were attached; the order has no effect, since each
    // removal is independent.
    albumView.setOnClickListener(null);
    albumView = null;
    albumArtistView.setOnClickListener(null);
    albumArtistView = null;
    albumContainerView.setOnClickListener(null);
    albumContainerView = null;
    albumContainerParentView.setOnClickListener(null);
    albumContainerParentView = null;
    trackView.setOnClickListener(null);
    trackView = null;
    trackArtistNameView.setOnClickListener(null);
    trackArtistNameView = null;
    trackContainerView.setOnClickListener(null);
    trackContainerView = null;
    titleView.setOnClickListener(null);
    titleView = null;
    trackNameView.setOnClickListener(null);
    trackNameView = null;
    folderView.setOnClickListener(null);
    folderView = null;
    artistView.setOnClickListener(null);
    artistView = null;
    artistContainerView.setOnClickListener(null);
    artistContainerView = null;
    playlistView.setOnClickListener(null);
    // With every listener gone and every field nulled, the views no longer reach the fragment
    // through this object.
    playlistView = null;
  }
}
