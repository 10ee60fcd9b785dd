/*
 * Binds an inflated layout with eleven required children, among them two Buttons, a CheckBox,
 * three TextViews and a scroll view of type InnersizeChkScrollView, and exposes them as final
 * fields beside an uncast root. inflate builds the root from a layout resource and hands it to
 * bind, and bind can also be called on a root inflated elsewhere. bind looks each child up in a
 * fixed order and throws on the first miss, so a returned instance never has a missing view.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.widget.InnersizeChkScrollView;

public final class InformGhaSetupLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final InnersizeChkScrollView scrollView;

  @NonNull
  public final Button secondButton;

  private InformGhaSetupLayoutBinding(@NonNull View rootView,
      @NonNull RelativeLayout relativeLayout, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull FrameLayout frameLayout,
      @NonNull ImageView imageView, @NonNull CheckBox checkBox,
      @NonNull LinearLayout linearLayout, @NonNull TextView footerText,
      @NonNull Button firstButton, @NonNull InnersizeChkScrollView scrollView,
      @NonNull Button secondButton) {
    this.rootView = rootView;
    this.relativeLayout = relativeLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.frameLayout = frameLayout;
    this.imageView = imageView;
    this.checkBox = checkBox;
    this.linearLayout = linearLayout;
    this.footerText = footerText;
    this.firstButton = firstButton;
    this.scrollView = scrollView;
    this.secondButton = secondButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static InformGhaSetupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InformGhaSetupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching and returning parent, because bind needs the layout
    // root itself.
    View root = inflater.inflate(R.layout.L2, parent, false);
    // When true, parent must be non-null or addView throws NullPointerException. The root stays
    // attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InformGhaSetupLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    // Lookups follow field order, and each id is set before its lookup, so a break leaves it on
    // the missing view. The found view is cast to the declared type on assignment, so a mismatch
    // throws ClassCastException instead.
    missingId: {
      id = R.id.N1;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.s3;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.t3;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.b4;
      // This id must resolve to a FrameLayout within this root. A view of another class under it
      // fails the cast.
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.q5;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.q9;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.r9;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.s9;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.z9;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.wb;
      // The scroll child must be an InnersizeChkScrollView or a subclass of it. A plain ScrollView
      // under this id fails the cast.
      InnersizeChkScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.if_;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      // Reached only after all eleven views are found.
      return new InformGhaSetupLayoutBinding(rootView, relativeLayout, titleText, subtitleText,
          frameLayout, imageView, checkBox, linearLayout, footerText, firstButton, scrollView,
          secondButton);
    }
    // For example, if only the second button is absent, all ten earlier lookups pass and the
    // message names the resource of R.id.if_.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
