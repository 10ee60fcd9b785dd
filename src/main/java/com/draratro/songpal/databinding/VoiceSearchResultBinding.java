/*
 * Binds a DetectableSoftKeyRelativeLayout root that holds a header layout, two buttons, a buttons
 * layout, a result list and a text input, looked up by id in that order. bind throws and names the
 * first missing id. The soft key layout field is not looked up; it is the root itself, so getRoot
 * and softKeyLayout return the same object. The inflate overloads inflate R.layout.p5 and then
 * bind.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.widget.DetectableSoftKeyRelativeLayout;

public final class VoiceSearchResultBinding implements ViewBinding {
  private final DetectableSoftKeyRelativeLayout rootView;

  public final LinearLayout buttonsLayout;

  public final Button firstButton;

  public final RelativeLayout headerLayout;

  public final ListView resultList;

  public final EditText searchInput;

  public final Button secondButton;

  /**
   * Has no id check, so it cannot be missing, but a root of another type fails its cast with
   * ClassCastException.
   */
  public final DetectableSoftKeyRelativeLayout softKeyLayout;

  private VoiceSearchResultBinding(DetectableSoftKeyRelativeLayout rootView,
      RelativeLayout headerLayout, Button firstButton,
      Button secondButton, LinearLayout buttonsLayout,
      ListView resultList, DetectableSoftKeyRelativeLayout softKeyLayout,
      EditText searchInput) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.firstButton = firstButton;
    this.headerLayout = headerLayout;
    this.resultList = resultList;
    this.searchInput = searchInput;
    this.secondButton = secondButton;
    this.softKeyLayout = softKeyLayout;
  }

  @Override
  public DetectableSoftKeyRelativeLayout getRoot() {
    return rootView;
  }

  public static VoiceSearchResultBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in the order of the constructor's leading parameters; if both the header and
      // the input are missing, the message names R.id.Ge.
      id = R.id.Ge;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.Je;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.Ke;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.Le;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.Me;
      ListView resultList = ViewBindings.findChildViewById(rootView, id);
      if (resultList == null) {
        break missingId;
      }

      // The root is cast before the input lookup, so a wrong root type throws ClassCastException
      // here even when the input is also missing, and no missing-id message is produced.
      DetectableSoftKeyRelativeLayout softKeyLayout = (DetectableSoftKeyRelativeLayout) rootView;

      id = R.id.Oe;
      // This lookup is last, so a missing input is reported only when every earlier view was
      // found.
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      return new VoiceSearchResultBinding((DetectableSoftKeyRelativeLayout) rootView, headerLayout,
          firstButton, secondButton, buttonsLayout, resultList, softKeyLayout, searchInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static VoiceSearchResultBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static VoiceSearchResultBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent may be null when attachToParent is false, which is how the one-argument overload
    // calls this.
    View root = inflater.inflate(R.layout.p5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
