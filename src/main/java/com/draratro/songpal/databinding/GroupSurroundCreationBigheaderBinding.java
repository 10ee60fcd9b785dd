/*
 * Binds layout R.layout.x2, whose root is a RelativeLayout, to typed fields for six icons, three
 * text views and an optional divider. bind looks up the nine required children in a fixed order,
 * and each lookup records its id first so that a missing one can be named in the exception. The
 * divider is looked up last, and its absence is allowed. GroupSurroundCreationSelectionBinding and
 * GroupSurroundGroupNameBinding both embed this binding as their header.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class GroupSurroundCreationBigheaderBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout so that getRoot can return the narrower type. This depends on the cast
   * made in bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final ImageView thirdIcon;

  @NonNull
  public final TextView label;

  @NonNull
  public final ImageView fourthIcon;

  @NonNull
  public final ImageView fifthIcon;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final ImageView sixthIcon;

  /**
   * The only field that may be null, since bind stores whatever the divider lookup returns.
   * Callers must check it before use.
   */
  @Nullable
  public final View divider;

  /**
   * Private, so instances come only from bind.
   */
  private GroupSurroundCreationBigheaderBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView firstIcon, @NonNull ImageView secondIcon, @NonNull ImageView thirdIcon,
      @NonNull TextView label, @NonNull ImageView fourthIcon, @NonNull ImageView fifthIcon,
      @NonNull TextView firstText, @NonNull TextView secondText, @NonNull ImageView sixthIcon,
      @Nullable View divider) {
    this.rootView = rootView;
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.thirdIcon = thirdIcon;
    this.label = label;
    this.fourthIcon = fourthIcon;
    this.fifthIcon = fifthIcon;
    this.firstText = firstText;
    this.secondText = secondText;
    this.sixthIcon = sixthIcon;
    this.divider = divider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupSurroundCreationBigheaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupSurroundCreationBigheaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, supplies layout parameters for the root; attaching is done separately
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.x2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupSurroundCreationBigheaderBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so the message after the labeled block can name the
    // first required view that was not found.
    int id;
    missingId: {
      id = R.id.cd;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = R.id.dd;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = R.id.ed;
      ImageView thirdIcon = ViewBindings.findChildViewById(rootView, id);
      if (thirdIcon == null) {
        break missingId;
      }

      id = R.id.fd;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.gd;
      ImageView fourthIcon = ViewBindings.findChildViewById(rootView, id);
      if (fourthIcon == null) {
        break missingId;
      }

      id = R.id.hd;
      ImageView fifthIcon = ViewBindings.findChildViewById(rootView, id);
      if (fifthIcon == null) {
        break missingId;
      }

      id = R.id.id;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.jd;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = R.id.kd;
      ImageView sixthIcon = ViewBindings.findChildViewById(rootView, id);
      if (sixthIcon == null) {
        break missingId;
      }

      // The divider is optional in this layout.
      View divider = ViewBindings.findChildViewById(rootView, R.id.af);

      // The root is cast to RelativeLayout here. A root of another type fails with a
      // ClassCastException rather than the missing-view exception. The divider lookup above never
      // assigns id, so it can never be the one reported.
      return new GroupSurroundCreationBigheaderBinding((RelativeLayout) rootView, firstIcon,
          secondIcon, thirdIcon, label, fourthIcon, fifthIcon, firstText, secondText, sixthIcon,
          divider);
    }
    // Reached only by breaking out of the block, with id holding the required view that came back
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
