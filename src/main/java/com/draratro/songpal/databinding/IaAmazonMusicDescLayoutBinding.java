/*
 * Binds an inflated layout whose eight required children, two Buttons, a RelativeLayout, an
 * ImageView, two TextViews, a plain View and a ScrollView, become final fields beside the root.
 * Control runs from inflate through bind, or goes straight into bind for a root inflated
 * elsewhere. bind resolves every child before the constructor runs, so callers can use any field
 * without null checks. On the first missing child it throws with that child's resource name.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class IaAmazonMusicDescLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View separatorView;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final ScrollView scrollView;

  private IaAmazonMusicDescLayoutBinding(@NonNull View rootView, @NonNull Button firstButton,
      @NonNull Button secondButton, @NonNull RelativeLayout relativeLayout,
      @NonNull ImageView imageView, @NonNull TextView titleText, @NonNull View separatorView,
      @NonNull TextView bodyText, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.relativeLayout = relativeLayout;
    this.imageView = imageView;
    this.titleText = titleText;
    this.separatorView = separatorView;
    this.bodyText = bodyText;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static IaAmazonMusicDescLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IaAmazonMusicDescLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the inflater from attaching, so the returned view is the layout root
    // that bind searches, not the parent.
    View root = inflater.inflate(R.layout.G2, parent, false);
    // attachToParent set to true with a null parent throws NullPointerException in addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IaAmazonMusicDescLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    // Each id is stored before its lookup, so a break leaves id pointing at the view that was not
    // found. A found view of the wrong class fails the cast on assignment with ClassCastException
    // rather than breaking out.
    missingId: {
      id = R.id.k0;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.O0;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.O1;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.x3;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.y3;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.b4;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = R.id.z8;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.rb;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // All eight lookups succeeded, and rootView stays an uncast View.
      return new IaAmazonMusicDescLayoutBinding(rootView, firstButton, secondButton, relativeLayout,
          imageView, titleText, separatorView, bodyText, scrollView);
    }
    // getResourceName turns the numeric id into its resource name for the message. For example, a
    // missing body text reports the name of R.id.z8.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
