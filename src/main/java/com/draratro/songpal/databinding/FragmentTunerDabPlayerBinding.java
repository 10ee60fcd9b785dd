/*
 * Gives typed references to the views of a layout resource whose root is an RlPassTouchView.
 * inflate builds the tree and passes its root to bind. bind resolves each listed ID in a fixed
 * order, stops at the first required view that is missing, and hands the results to the private
 * constructor. @Nullable fields are null when bind finds no view with their ID. passTouchView is
 * the root itself rather than a looked-up child.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.gesturecontrol.RlPassTouchView;
import com.draratro.songpal.app.widget.InnersizeChkScrollView;

/**
 * Instances come only from bind, because the constructor is private.
 */
public final class FragmentTunerDabPlayerBinding implements ViewBinding {
  @NonNull
  private final RlPassTouchView rootView;

  @NonNull
  public final FrameLayout topLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  /**
   * Same object as rootView; bind fills it by casting the root, not by an ID lookup.
   */
  @NonNull
  public final RlPassTouchView passTouchView;

  @Nullable
  public final PlayRadioPresetControlLayoutBinding presetControl;

  @Nullable
  public final RlPassTouchView leftTouchView;

  /**
   * R.id.wa is typed here as a plain LinearLayout, whereas the analog player binding reads the
   * same ID as an LlPassTouchView.
   */
  @Nullable
  public final LinearLayout linearLayout;

  @NonNull
  public final ImageButton firstButton;

  @NonNull
  public final ImageButton secondButton;

  /**
   * Required here, unlike the analog player binding, where R.id.ld may be null.
   */
  @NonNull
  public final InnersizeChkScrollView scrollView;

  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final TextView secondLabel;

  @Nullable
  public final RelativeLayout firstPanel;

  @NonNull
  public final TextView thirdLabel;

  @NonNull
  public final TextView fourthLabel;

  @Nullable
  public final RlPassTouchView rightTouchView;

  /**
   * Holds R.id.ge, which is optional here but required in the analog player binding.
   */
  @Nullable
  public final RlPassTouchView farRightTouchView;

  @NonNull
  public final TextView bottomLabel;

  @NonNull
  public final ImageView iconView;

  /**
   * Typed as plain View, so callers get no widget-specific methods without casting.
   */
  @NonNull
  public final View footerView;

  private FragmentTunerDabPlayerBinding(@NonNull RlPassTouchView rootView,
      @NonNull FrameLayout topLayout, @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull RlPassTouchView passTouchView,
      @Nullable PlayRadioPresetControlLayoutBinding presetControl,
      @Nullable RlPassTouchView leftTouchView, @Nullable LinearLayout linearLayout,
      @NonNull ImageButton firstButton, @NonNull ImageButton secondButton,
      @NonNull InnersizeChkScrollView scrollView, @NonNull TextView firstLabel,
      @NonNull TextView secondLabel, @Nullable RelativeLayout firstPanel,
      @NonNull TextView thirdLabel, @NonNull TextView fourthLabel,
      @Nullable RlPassTouchView rightTouchView, @Nullable RlPassTouchView farRightTouchView,
      @NonNull TextView bottomLabel, @NonNull ImageView iconView, @NonNull View footerView) {
    this.rootView = rootView;
    this.topLayout = topLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.passTouchView = passTouchView;
    this.presetControl = presetControl;
    this.leftTouchView = leftTouchView;
    this.linearLayout = linearLayout;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.scrollView = scrollView;
    this.firstLabel = firstLabel;
    this.secondLabel = secondLabel;
    this.firstPanel = firstPanel;
    this.thirdLabel = thirdLabel;
    this.fourthLabel = fourthLabel;
    this.rightTouchView = rightTouchView;
    this.farRightTouchView = farRightTouchView;
    this.bottomLabel = bottomLabel;
    this.iconView = iconView;
    this.footerView = footerView;
  }

  @Override
  @NonNull
  public RlPassTouchView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTunerDabPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent LayoutParams and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTunerDabPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root; the parent, if given, only
    // shapes its LayoutParams.
    View root = inflater.inflate(R.layout.Q1, parent, false);
    // A true attachToParent with a null parent fails, because addView is called on parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTunerDabPlayerBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the ID of the first required view that is missing.
    int id;
    // Left by a break on a missing required view, or by the return at the end when all are
    // present.
    missingId: {
      id = R.id.j0;
      FrameLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.S0;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Required only in this binding; R.id.n3 is checked right after the title, so it is reported
      // before any button ID.
      id = R.id.n3;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not an RlPassTouchView.
      RlPassTouchView passTouchView = (RlPassTouchView) rootView;

      // A nested bind runs only when the included view exists; otherwise presetControl1 stays null
      // and binding continues.
      View presetControl = ViewBindings.findChildViewById(rootView, R.id.ta);
      PlayRadioPresetControlLayoutBinding presetControl1 = presetControl != null ? PlayRadioPresetControlLayoutBinding.bind(presetControl) : null;

      RlPassTouchView leftTouchView = ViewBindings.findChildViewById(rootView, R.id.ua);

      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, R.id.wa);

      id = R.id.Fb;
      ImageButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.Gb;
      ImageButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      // If both R.id.ld and R.id.Vd are missing, the exception names R.id.ld, because checks run
      // in this order.
      id = R.id.ld;
      InnersizeChkScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.Vd;
      TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      id = R.id.Wd;
      TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      RelativeLayout firstPanel = ViewBindings.findChildViewById(rootView, R.id.Yd);

      id = R.id.be;
      TextView thirdLabel = ViewBindings.findChildViewById(rootView, id);
      if (thirdLabel == null) {
        break missingId;
      }

      id = R.id.de;
      TextView fourthLabel = ViewBindings.findChildViewById(rootView, id);
      if (fourthLabel == null) {
        break missingId;
      }

      // Both right-side touch views are optional, so neither lookup assigns id or can break out.
      RlPassTouchView rightTouchView = ViewBindings.findChildViewById(rootView, R.id.fe);

      RlPassTouchView farRightTouchView = ViewBindings.findChildViewById(rootView, R.id.ge);

      id = R.id.he;
      TextView bottomLabel = ViewBindings.findChildViewById(rootView, id);
      if (bottomLabel == null) {
        break missingId;
      }

      id = R.id.ie;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      // The last required check, so R.id.je is reported only when every earlier required view is
      // present.
      id = R.id.je;
      View footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      return new FragmentTunerDabPlayerBinding((RlPassTouchView) rootView, topLayout, titleText,
          subtitleText, passTouchView, presetControl1, leftTouchView, linearLayout, firstButton,
          secondButton, scrollView, firstLabel, secondLabel, firstPanel, thirdLabel, fourthLabel,
          rightTouchView, farRightTouchView, bottomLabel, iconView, footerView);
    }
    // id is the ID of the failed lookup, turned into its package:type/entry resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers never receive a binding with a missing required view; they get this exception
    // instead.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
