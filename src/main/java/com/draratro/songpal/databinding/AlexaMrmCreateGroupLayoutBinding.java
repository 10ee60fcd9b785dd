/*
 * Wraps layout R.layout.t, whose root is a LinearLayout, in an object with final fields for its
 * child views. inflate builds the view tree and passes it to bind, which looks the children up by
 * id. Only createButton must exist; headerView and scrollView stay null when the layout lacks
 * them.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class AlexaMrmCreateGroupLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Null when the inflated layout has no view with id b4, so callers must check it before use.
   */
  @Nullable
  public final View headerView;

  @NonNull
  public final Button createButton;

  @Nullable
  public final ScrollView scrollView;

  private AlexaMrmCreateGroupLayoutBinding(@NonNull LinearLayout rootView,
      @Nullable View headerView, @NonNull Button createButton, @Nullable ScrollView scrollView) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.createButton = createButton;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlexaMrmCreateGroupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlexaMrmCreateGroupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters from it; attaching happens
    // below, and attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.t, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlexaMrmCreateGroupLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A failed required lookup breaks out with id still set to the id it tried; for example, a
    // missing u9 leaves id = R.id.u9 for the error message.
    missingId: {
      View _headerView = ViewBindings.findChildViewById(rootView, R.id.b4);

      id = R.id.u9;
      Button _createButton = ViewBindings.findChildViewById(rootView, id);
      if (_createButton == null) {
        break missingId;
      }

      ScrollView _scrollView = ViewBindings.findChildViewById(rootView, R.id.pb);

      return new AlexaMrmCreateGroupLayoutBinding((LinearLayout) rootView, _headerView,
          _createButton, _scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
