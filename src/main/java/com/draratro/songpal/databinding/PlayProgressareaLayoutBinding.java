/*
 * Wraps an inflated play_progressarea_layout with a RelativeLayout root, exposing a seek bar, two
 * image buttons, an image, a text and two lap-time blocks. bind walks the ids in a fixed order and
 * fails on the first missing one. It runs the lap-time binds in between its own lookups, so an
 * error inside laptime_1 is raised before progress_image is even looked up. inflate inflates the
 * layout, attaches it only on request and then goes through the same bind.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.SeekBarGestureControl;

/**
 * Binding for play_progressarea_layout. laptime_1 and laptime_2 are each bound as a
 * PlayLaptimeLayoutBinding, so each must contain that layout's time digits.
 */
public final class PlayProgressareaLayoutBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final SeekBarGestureControl seekBar;

  public final ImageButton imageButton1;

  public final ImageButton imageButton2;

  public final ImageView imageView;

  /**
   * Its getRoot is the laptime_1 view itself, which PlayLaptimeLayoutBinding.bind casts to
   * LinearLayout.
   */
  public final PlayLaptimeLayoutBinding laptimeBinding1;

  public final PlayLaptimeLayoutBinding laptimeBinding2;

  public final TextView textView;

  /**
   * The parameters follow bind's lookup order rather than the field order. The call in bind must
   * pass the views in this same order.
   */
  private PlayProgressareaLayoutBinding(RelativeLayout rootView,
      SeekBarGestureControl seekBar, PlayLaptimeLayoutBinding laptimeBinding1,
      ImageView imageView, ImageButton imageButton1, TextView textView,
      PlayLaptimeLayoutBinding laptimeBinding2, ImageButton imageButton2) {
    this.rootView = rootView;
    this.seekBar = seekBar;
    this.laptimeBinding1 = laptimeBinding1;
    this.imageView = imageView;
    this.imageButton1 = imageButton1;
    this.textView = textView;
    this.laptimeBinding2 = laptimeBinding2;
    this.imageButton2 = imageButton2;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static PlayProgressareaLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PlayProgressareaLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. If attachToParent is true, parent must be non-null
    // for addView.
    View root = inflater.inflate(R.layout.play_progressarea_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PlayProgressareaLayoutBinding bind(View rootView) {
    // A missing required view breaks out of the block with its id, reported below.
    int id;
    missingId: {
      id = R.id.seek_bar;
      SeekBarGestureControl seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // laptime_1 must itself be a LinearLayout, because the nested bind casts it, and it must
      // contain that layout's six digit views. Otherwise the nested bind throws, and its message
      // names the inner id.
      id = R.id.laptime_1;
      View textMetaBlock = ViewBindings.findChildViewById(rootView, id);
      if (textMetaBlock == null) {
        break missingId;
      }
      PlayLaptimeLayoutBinding laptimeBinding1 = PlayLaptimeLayoutBinding.bind(textMetaBlock);

      id = R.id.progress_image;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.image_button_1;
      ImageButton imageButton1 = ViewBindings.findChildViewById(rootView, id);
      if (imageButton1 == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.laptime_2;
      View textMetaBlock2 = ViewBindings.findChildViewById(rootView, id);
      if (textMetaBlock2 == null) {
        break missingId;
      }
      // This runs only after laptime_1, progress_image, image_button_1 and progress_text have all
      // been found, so a fault in this block shows up only when those earlier views exist.
      PlayLaptimeLayoutBinding laptimeBinding2 = PlayLaptimeLayoutBinding.bind(textMetaBlock2);

      id = R.id.image_button_2;
      ImageButton imageButton2 = ViewBindings.findChildViewById(rootView, id);
      if (imageButton2 == null) {
        break missingId;
      }

      // The RelativeLayout cast happens last, after all seven lookups and both nested binds have
      // succeeded.
      return new PlayProgressareaLayoutBinding((RelativeLayout) rootView, seekBar, laptimeBinding1,
          imageView, imageButton1, textView, laptimeBinding2, imageButton2);
    }
    // If image_button_2 alone is missing, id is R.id.image_button_2 at this point and the
    // NullPointerException names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
