/*
 * Wraps an inflated play_playerscreen_layout whose root is an RlPassTouchView, exposing its direct
 * child views plus two nested bindings, one for the text meta block and one for the progress area.
 * bind looks the views up in a fixed order and stops at the first required one that is missing.
 * The nested blocks are bound by their own bind methods, so their failures pass out through this
 * one. A caller gets a binding either through inflate, which inflates and then calls bind, or by
 * binding a root it already has.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.player.widget.PlayControlView;
import com.draratro.songpal.app.view.gesturecontrol.RlPassTouchView;

public final class PlayPlayerscreenLayoutBinding implements ViewBinding {
  private final RlPassTouchView rootView;

  public final PlayControlView controlView;

  public final FrameLayout frameLayout;

  public final ImageView imageView1;

  public final ImageView imageView2;

  public final View infoView;

  public final ProgressBar progressBar;

  public final ScrollView scrollView;

  /**
   * Built from the text_meta child by PlayContentTextmetaLayoutBinding.bind during this class's
   * bind.
   */
  public final PlayContentTextmetaLayoutBinding textMetaBinding;

  public final RlPassTouchView touchView;

  /**
   * Not looked up: bind stores the root view itself here, so this is the same object that getRoot
   * returns.
   */
  public final RlPassTouchView touchView2;

  public final RlPassTouchView touchView3;

  /**
   * Built from the progress_area child. Its bind in turn binds both lap-time blocks, so a missing
   * lap-time digit makes this whole bind fail.
   */
  public final PlayProgressareaLayoutBinding progressAreaBinding;

  /**
   * The parameters follow the order in which bind finds the views, not the field order. Keep the
   * call in bind in step when adding or moving a view.
   */
  private PlayPlayerscreenLayoutBinding(RlPassTouchView rootView,
      PlayControlView controlView, FrameLayout frameLayout,
      RlPassTouchView touchView, ProgressBar progressBar,
      ImageView imageView1, ImageView imageView2,
      PlayContentTextmetaLayoutBinding textMetaBinding, View infoView,
      RlPassTouchView touchView2, PlayProgressareaLayoutBinding progressAreaBinding,
      RlPassTouchView touchView3,
      ScrollView scrollView) {
    this.rootView = rootView;
    this.controlView = controlView;
    this.frameLayout = frameLayout;
    this.touchView = touchView;
    this.progressBar = progressBar;
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.textMetaBinding = textMetaBinding;
    this.infoView = infoView;
    this.touchView2 = touchView2;
    this.progressAreaBinding = progressAreaBinding;
    this.touchView3 = touchView3;
    this.scrollView = scrollView;
  }

  @Override
  public RlPassTouchView getRoot() {
    return rootView;
  }

  public static PlayPlayerscreenLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PlayPlayerscreenLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params to the inflater. With attachToParent true, a null parent
    // makes addView throw.
    View root = inflater.inflate(R.layout.play_playerscreen_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PlayPlayerscreenLayoutBinding bind(View rootView) {
    // A missing required view breaks out of the block with its id, reported below.
    int id;
    missingId: {
      // Each required lookup sets id first, so the report after the block names the view that was
      // actually missing.
      id = R.id.control_view;
      PlayControlView controlView = ViewBindings.findChildViewById(rootView, id);
      if (controlView == null) {
        break missingId;
      }

      id = R.id.frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // touchView, imageView1 and imageView2 are optional and may be null.
      RlPassTouchView touchView = ViewBindings.findChildViewById(rootView, R.id.touch_view);

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      ImageView imageView1 = ViewBindings.findChildViewById(rootView, R.id.image_view);

      ImageView imageView2 = ViewBindings.findChildViewById(rootView, R.id.image_view);

      id = R.id.text_meta;
      View textMeta = ViewBindings.findChildViewById(rootView, id);
      if (textMeta == null) {
        break missingId;
      }
      // The nested bind runs only once text_meta has been found. Any exception it throws leaves
      // this bind without a result.
      PlayContentTextmetaLayoutBinding textMetaBinding = PlayContentTextmetaLayoutBinding.bind(textMeta);

      id = R.id.info_view;
      View infoView = ViewBindings.findChildViewById(rootView, id);
      if (infoView == null) {
        break missingId;
      }

      // The cast comes in the middle of the sequence. A root that is not an RlPassTouchView throws
      // ClassCastException here, but only after control_view through info_view have all been
      // found.
      RlPassTouchView touchView2 = (RlPassTouchView) rootView;

      id = R.id.progress_area;
      View progressArea = ViewBindings.findChildViewById(rootView, id);
      if (progressArea == null) {
        break missingId;
      }
      // A missing view inside progress_area is raised from PlayProgressareaLayoutBinding.bind, or
      // deeper from PlayLaptimeLayoutBinding.bind, and names that inner id rather than
      // progress_area.
      PlayProgressareaLayoutBinding progressAreaBinding = PlayProgressareaLayoutBinding.bind(progressArea);

      id = R.id.touch_view_3;
      RlPassTouchView touchView3 = ViewBindings.findChildViewById(rootView, id);
      if (touchView3 == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      return new PlayPlayerscreenLayoutBinding((RlPassTouchView) rootView, controlView, frameLayout,
          touchView, progressBar, imageView1, imageView2, textMetaBinding, infoView,
          touchView2, progressAreaBinding, touchView3, scrollView);
    }
    // Reached only through a break. If scroll_view is the only missing view, for example, id holds
    // R.id.scroll_view and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
