/*
 * Binds a layout with two Buttons, an ImageView, a RelativeLayout and two TextViews under a
 * RelativeLayout root. bind tries the six child ids K8, L8, Q8, T8, W8, X8 in that order. The
 * first null result jumps to a single exception that names the id, and only a complete set reaches
 * the private constructor.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class MiniplayerType2LayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button prevButton;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final ImageView artworkView;

  @NonNull
  public final RelativeLayout contentView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  private MiniplayerType2LayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull Button prevButton, @NonNull Button nextButton, @NonNull ImageView artworkView,
      @NonNull RelativeLayout contentView, @NonNull TextView titleText,
      @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.prevButton = prevButton;
    this.nextButton = nextButton;
    this.artworkView = artworkView;
    this.contentView = contentView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MiniplayerType2LayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching, so the returned root is detached and has no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MiniplayerType2LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the inflated root itself, which bind then
    // searches; a true attachToParent with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.B3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MiniplayerType2LayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is assigned before each lookup so the exception after the block can report which one
      // failed.
      id = R.id.K8;
      Button prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.L8;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // R.id.Q8 and R.id.T8 below are shared with the Type1, Type3 and Type5 bindings, but here
      // they are resolved only inside this layout's tree.
      id = R.id.Q8;
      ImageView artworkView = ViewBindings.findChildViewById(rootView, id);
      if (artworkView == null) {
        break missingId;
      }

      id = R.id.T8;
      RelativeLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.W8;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.X8;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all six children were found.
      return new MiniplayerType2LayoutBinding((RelativeLayout) rootView, prevButton, nextButton,
          artworkView, contentView, titleText, subtitleText);
    }
    // Reached only via break; the message carries the resource name of the last assigned id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
