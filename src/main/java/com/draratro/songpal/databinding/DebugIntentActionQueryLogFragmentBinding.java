/*
 * Binds a debug layout made of a ScrollView root and one required TextView, logText, under id U7,
 * the same id DebugAssertionLogFragmentBinding binds. inflate funnels into bind, which returns the
 * binding or throws when U7 is absent.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class DebugIntentActionQueryLogFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView logText;

  private DebugIntentActionQueryLogFragmentBinding(@NonNull ScrollView rootView,
      @NonNull TextView logText) {
    this.rootView = rootView;
    this.logText = logText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugIntentActionQueryLogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugIntentActionQueryLogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflation from attaching while parent still shapes layout params; the addView
    // below attaches only on request and throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.d1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugIntentActionQueryLogFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.U7;
      TextView logText = ViewBindings.findChildViewById(rootView, id);
      if (logText == null) {
        break missingId;
      }

      return new DebugIntentActionQueryLogFragmentBinding((ScrollView) rootView, logText);
    }
    // getResourceName turns U7's numeric value into a readable name for the exception text; an id
    // unknown to these resources makes it throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
