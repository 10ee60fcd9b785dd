/*
 * Binds the Spotify description's titles, descriptions, disclaimer, divider and scroll container
 * into the fragment, and routes taps on the learn-more link to onClickLearnMoreLink. Every lookup
 * is required, so the inflated layout must hold all eight ids. Unbind nulls the fields and
 * detaches the link listener.
 */
package com.draratro.songpal.app.view.functions.functionlist.description;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class SpotifyDescriptionFragment_ViewBinding implements Unbinder {
  private SpotifyDescriptionFragment target;

  /**
   * Holds the link view separately so its listener can still be removed after the target's field
   * is cleared.
   */
  private View viewLearnMoreLink;

  public SpotifyDescriptionFragment_ViewBinding(final SpotifyDescriptionFragment target,
      View source) {
    this.target = target;

    View view;
    target.mSpotifyTitle = Utils.findRequiredViewAsType(source, R.id.spotify_title, "field 'mSpotifyTitle'", TextView.class);
    target.mSpotifyDescription = Utils.findRequiredViewAsType(source, R.id.spotify_description, "field 'mSpotifyDescription'", TextView.class);
    target.mSpotifyTitle2 = Utils.findRequiredViewAsType(source, R.id.spotify_title2, "field 'mSpotifyTitle2'", TextView.class);
    target.mSpotifyDescription2 = Utils.findRequiredViewAsType(source, R.id.spotify_description2, "field 'mSpotifyDescription2'", TextView.class);
    // One lookup serves both the field and the click binding; the cast then checks that the view
    // is a TextView.
    view = Utils.findRequiredView(source, R.id.spotify_learn_more_link, "field 'mSpotifyLearnMoreLink' and method 'onClickLearnMoreLink'");
    target.mSpotifyLearnMoreLink = Utils.castView(view, R.id.spotify_learn_more_link, "field 'mSpotifyLearnMoreLink'", TextView.class);
    viewLearnMoreLink = view;
    // The debouncing listener filters rapid repeat taps before calling into the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLearnMoreLink();
      }
    });
    target.mSpotifyDisclaimer = Utils.findRequiredViewAsType(source, R.id.spotify_disclaimer, "field 'mSpotifyDisclaimer'", TextView.class);
    // Kept as a plain View, so this id accepts any view type.
    target.mDividerLayout = Utils.findRequiredView(source, R.id.divider_layout, "field 'mDividerLayout'");
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.dlg_viewPager, "field 'mScrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    SpotifyDescriptionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpotifyTitle = null;
    target.mSpotifyDescription = null;
    target.mSpotifyTitle2 = null;
    target.mSpotifyDescription2 = null;
    target.mSpotifyLearnMoreLink = null;
    target.mSpotifyDisclaimer = null;
    target.mDividerLayout = null;
    target.mScrollView = null;

    // Detaching the listener drops the view's reference to the anonymous listener, which holds the
    // fragment.
    viewLearnMoreLink.setOnClickListener(null);
    viewLearnMoreLink = null;
  }
}
