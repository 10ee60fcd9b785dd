/*
 * Binds the wlansetup_no_ap_connection layout. bind requires a cancel-button container, which it
 * wraps in CommonCancelButtonLayoutBinding, and then a title and a message text. The root must be
 * a RelativeLayout. The first missing view stops binding with a NullPointerException naming its
 * ID.
 */
package com.draratro.songpal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draratro.songpal.R;

public final class WlansetupNoApConnectionBinding implements ViewBinding {
   private final RelativeLayout rootView;

   /**
    * Nested binding built from the cancel_button_layout view.
    */
   public final CommonCancelButtonLayoutBinding cancelButton;

   public final TextView messageText;

   public final TextView titleText;

   /**
    * titleText and messageText are both TextView and follow bind's lookup order. Swapping them
    * would compile but would mix up the two texts.
    */
   private WlansetupNoApConnectionBinding(RelativeLayout root, CommonCancelButtonLayoutBinding cancelButton, TextView titleText, TextView messageText) {
      this.rootView = root;
      this.cancelButton = cancelButton;
      this.titleText = titleText;
      this.messageText = messageText;
   }

   /**
    * The cancel container is found and bound first, then no_ap_title, then no_ap_message. For
    * example, if no_ap_message is absent, id is R.id.no_ap_message when the chain falls through,
    * and the message names that ID.
    */
   public static WlansetupNoApConnectionBinding bind(View view) {
      int id = R.id.cancel_button_layout;
      View cancelButtonView = ViewBindings.findChildViewById(view, id);
      if (cancelButtonView != null) {
         CommonCancelButtonLayoutBinding cancelButton = CommonCancelButtonLayoutBinding.bind(cancelButtonView);
         id = R.id.no_ap_title;
         TextView titleText = (TextView)ViewBindings.findChildViewById(view, id);
         if (titleText != null) {
            id = R.id.no_ap_message;
            TextView messageText = (TextView)ViewBindings.findChildViewById(view, id);
            if (messageText != null) {
               // The root cast requires a RelativeLayout.
               return new WlansetupNoApConnectionBinding((RelativeLayout)view, cancelButton, titleText, messageText);
            }
         }
      }

      // id holds the ID whose lookup returned null.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   public static WlansetupNoApConnectionBinding inflate(LayoutInflater inflater) {
      return inflateAttached(inflater, null, false);
   }

   /**
    * Inflates with attachToParent false so that the returned view is the layout root. addView then
    * needs a non-null parent when attaching is requested.
    */
   public static WlansetupNoApConnectionBinding inflateAttached(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View view = inflater.inflate(R.layout.wlansetup_no_ap_connection, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }

   @Override
   public RelativeLayout getRoot() {
      return this.rootView;
   }
}
