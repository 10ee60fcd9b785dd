/*
 * Binds the volumecontrol_playervolume layout to typed fields. inflate and inflateAttached produce
 * the root view and delegate to bind. bind resolves eight required children in a fixed order and
 * builds the binding only when all of them are present. The root must be a RelativeLayout. On the
 * first missing child, bind throws a NullPointerException naming that ID and returns nothing.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.player.widget.CheckableButton;

public final class VolumecontrolPlayervolumeBinding implements ViewBinding {
   /**
    * Root view that bind received, cast to RelativeLayout; getRoot returns it unchanged.
    */
   private final RelativeLayout rootView;

   public final CheckableButton checkableButton;

   public final LinearLayout container;

   public final Button firstButton;

   public final LinearLayout footer;

   public final ImageView imageView;

   public final SeekBar seekBar;

   public final Button secondButton;

   public final TextView titleView;

   /**
    * Arguments arrive in bind's lookup order. There are two LinearLayout parameters (container,
    * footer) and two Button parameters, so a reordering mistake among them would compile and
    * mis-wire fields without any error.
    */
   private VolumecontrolPlayervolumeBinding(RelativeLayout root, ImageView imageView, TextView titleView, LinearLayout container, CheckableButton checkableButton, Button firstButton, Button secondButton, SeekBar seekBar, LinearLayout footer) {
      this.rootView = root;
      this.imageView = imageView;
      this.titleView = titleView;
      this.container = container;
      this.checkableButton = checkableButton;
      this.firstButton = firstButton;
      this.secondButton = secondButton;
      this.seekBar = seekBar;
      this.footer = footer;
   }

   /**
    * The lookups run in the order player_image, player_title, player_container, checkable_button,
    * first_button, second_button, volume_seek_bar, player_footer. Each one runs only if all
    * earlier ones succeeded. For example, if volume_seek_bar is missing, the six views already
    * found are discarded, id still equals R.id.volume_seek_bar, and the exception names that ID
    * instead of any later one.
    */
   public static VolumecontrolPlayervolumeBinding bind(View view) {
      int id = R.id.player_image;
      ImageView imageView = (ImageView)ViewBindings.findChildViewById(view, id);
      if (imageView != null) {
         id = R.id.player_title;
         TextView titleView = (TextView)ViewBindings.findChildViewById(view, id);
         if (titleView != null) {
            id = R.id.player_container;
            LinearLayout container = (LinearLayout)ViewBindings.findChildViewById(view, id);
            if (container != null) {
               id = R.id.checkable_button;
               CheckableButton checkableButton = (CheckableButton)ViewBindings.findChildViewById(view, id);
               if (checkableButton != null) {
                  id = R.id.first_button;
                  Button firstButton = (Button)ViewBindings.findChildViewById(view, id);
                  if (firstButton != null) {
                     id = R.id.second_button;
                     Button secondButton = (Button)ViewBindings.findChildViewById(view, id);
                     if (secondButton != null) {
                        id = R.id.volume_seek_bar;
                        SeekBar seekBar = (SeekBar)ViewBindings.findChildViewById(view, id);
                        if (seekBar != null) {
                           id = R.id.player_footer;
                           LinearLayout footer = (LinearLayout)ViewBindings.findChildViewById(view, id);
                           if (footer != null) {
                              // Every lookup succeeded at this point. The root cast requires view
                              // to be a RelativeLayout, otherwise it throws ClassCastException.
                              return new VolumecontrolPlayervolumeBinding((RelativeLayout)view, imageView, titleView, container, checkableButton, firstButton, secondButton, seekBar, footer);
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // The shared failure exit for all eight checks. id identifies whichever lookup came back
      // null.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   /**
    * Convenience form with no parent, so the inflated root carries no container layout parameters.
    */
   public static VolumecontrolPlayervolumeBinding inflate(LayoutInflater inflater) {
      return inflateAttached(inflater, null, false);
   }

   /**
    * parent is given to inflate only for layout parameters, because attachToParent is false there,
    * so the returned view is the layout root and can be passed to bind. When attachToParent is
    * true, parent must not be null, since addView is called on it directly.
    */
   public static VolumecontrolPlayervolumeBinding inflateAttached(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View view = inflater.inflate(R.layout.volumecontrol_playervolume, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }

   /**
    * Narrows ViewBinding's View return type to RelativeLayout, which matches the cast made in
    * bind.
    */
   @Override
   public RelativeLayout getRoot() {
      return this.rootView;
   }
}
