/*
 * Holds direct references to the views of the layout R.layout.y1, whose root must be a
 * RelativeLayout. Callers either inflate the layout through one of the two inflate methods, both
 * of which end in bind, or pass an already inflated view straight to bind. bind looks up eleven
 * required views by id in a fixed order and wraps the view found under R.id.D8 in a
 * RecognationMicBinding. If any of the eleven is absent, bind throws a NullPointerException naming
 * the first id it could not find. Every field is final and set once in the private constructor, so
 * a finished binding never changes.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class DialogVoiceRecogCustomBinding implements ViewBinding {
  /**
   * The inflated layout root, returned by getRoot; it is the same object that was handed to bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView firstTextView;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final ImageButton imageButton;

  @NonNull
  public final TextView secondTextView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView thirdTextView;

  @NonNull
  public final TextView fourthTextView;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Nested binding built from the view found under R.id.D8; views inside that subtree are reached
   * through this object rather than through fields of this class.
   */
  @NonNull
  public final RecognationMicBinding recognationMic;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  /**
   * Private so that instances come only from bind, which has already checked every argument
   * against null before calling it.
   */
  private DialogVoiceRecogCustomBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView firstTextView, @NonNull RelativeLayout relativeLayout,
      @NonNull ImageButton imageButton, @NonNull TextView secondTextView,
      @NonNull ImageView imageView, @NonNull TextView thirdTextView,
      @NonNull TextView fourthTextView, @NonNull LinearLayout linearLayout,
      @NonNull RecognationMicBinding recognationMic, @NonNull Button firstButton,
      @NonNull Button secondButton) {
    this.rootView = rootView;
    this.firstTextView = firstTextView;
    this.relativeLayout = relativeLayout;
    this.imageButton = imageButton;
    this.secondTextView = secondTextView;
    this.imageView = imageView;
    this.thirdTextView = thirdTextView;
    this.fourthTextView = fourthTextView;
    this.linearLayout = linearLayout;
    this.recognationMic = recognationMic;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVoiceRecogCustomBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left detached and gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVoiceRecogCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout parameters
    // that suit the parent while the view stays detached. The view is then attached by hand, so
    // bind always receives the layout root rather than the parent. If attachToParent is true,
    // parent must not be null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.y1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVoiceRecogCustomBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // The order of these lookups decides which id the exception reports when several views are
      // absent; if both R.id.X and R.id.He are missing, the block is left at X, so the message
      // names X and He is never looked up.
      id = R.id.c;
      TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      id = R.id.Q;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.R;
      ImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.X;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      id = R.id.f0;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.g0;
      TextView thirdTextView = ViewBindings.findChildViewById(rootView, id);
      if (thirdTextView == null) {
        break missingId;
      }

      id = R.id.h0;
      TextView fourthTextView = ViewBindings.findChildViewById(rootView, id);
      if (fourthTextView == null) {
        break missingId;
      }

      id = R.id.i0;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.D8;
      View recognationMicView = ViewBindings.findChildViewById(rootView, id);
      if (recognationMicView == null) {
        break missingId;
      }
      // Reached only after the view is known to exist, so the nested bind never receives null.
      RecognationMicBinding recognationMic = RecognationMicBinding.bind(recognationMicView);

      id = R.id.He;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.Ie;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout; any other root type throws
      // ClassCastException here, even though all eleven lookups succeeded.
      return new DialogVoiceRecogCustomBinding((RelativeLayout) rootView, firstTextView,
          relativeLayout, imageButton, secondTextView, imageView, thirdTextView, fourthTextView,
          linearLayout, recognationMic, firstButton, secondButton);
    }
    // Converts the numeric id of the first missing view into its full resource name, of the form
    // package:type/entry, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
