/*
 * Wraps the license screen layout R.layout.A, whose root is a RelativeLayout, in fields for title,
 * body, version text and scroll view. inflate creates the tree and passes it to bind, which
 * requires all four children and throws on the first one absent.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class AppsettingLicenseLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView versionText;

  /**
   * The body, title and version arguments are all TextViews, so the compiler cannot catch them
   * being passed in the wrong order. The call in bind must keep them aligned.
   */
  private AppsettingLicenseLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView bodyText, @NonNull ScrollView scrollView, @NonNull TextView titleText,
      @NonNull TextView versionText) {
    this.rootView = rootView;
    this.bodyText = bodyText;
    this.scrollView = scrollView;
    this.titleText = titleText;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppsettingLicenseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppsettingLicenseLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only provides layout parameters here; the view is added only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.A, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppsettingLicenseLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The checks run title E0, body b3, version u7, then scroll view rb. The first failing check
      // decides which id the error reports.
      id = R.id.E0;
      TextView _titleText = ViewBindings.findChildViewById(rootView, id);
      if (_titleText == null) {
        break missingId;
      }

      id = R.id.b3;
      TextView _bodyText = ViewBindings.findChildViewById(rootView, id);
      if (_bodyText == null) {
        break missingId;
      }

      id = R.id.u7;
      TextView _versionText = ViewBindings.findChildViewById(rootView, id);
      if (_versionText == null) {
        break missingId;
      }

      id = R.id.rb;
      ScrollView _scrollView = ViewBindings.findChildViewById(rootView, id);
      if (_scrollView == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, matching getRoot's return type; a root of another type
      // fails with ClassCastException.
      return new AppsettingLicenseLayoutBinding((RelativeLayout) rootView, _bodyText, _scrollView,
          _titleText, _versionText);
    }
    // The resource name, not the raw int, goes into the message, so the error is readable without
    // a lookup table.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
