/*
 * Binds a RelativeLayout root that must contain one ListView with id R.id.Xb. bind throws and
 * names that id when it is missing, and the inflate overloads inflate R.layout.n5 before binding.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class SystemSettingTimezoneLayoutBinding implements ViewBinding {
  private final RelativeLayout rootView;

  /**
   * Never null in a built binding, because bind throws before construction when the list is
   * absent.
   */
  public final ListView timezoneList;

  private SystemSettingTimezoneLayoutBinding(RelativeLayout rootView,
      ListView timezoneList) {
    this.rootView = rootView;
    this.timezoneList = timezoneList;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static SystemSettingTimezoneLayoutBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.Xb;
      ListView timezoneList = ViewBindings.findChildViewById(rootView, id);
      if (timezoneList == null) {
        break missingId;
      }

      // The root must itself be a RelativeLayout for this cast to succeed.
      return new SystemSettingTimezoneLayoutBinding((RelativeLayout) rootView, timezoneList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static SystemSettingTimezoneLayoutBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  public static SystemSettingTimezoneLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.n5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
