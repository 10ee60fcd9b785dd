/*
 * Binds the wlansetup_completion layout. bind first takes an optional content_layout, then
 * requires an included OK-button container, which it binds through CommonOkButtonLayoutBinding,
 * and two title and message texts. The nested binding is stored as a field in place of the raw
 * view. Missing required views raise a NullPointerException that names the first absent ID.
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

public final class WlansetupCompletionBinding implements ViewBinding {
   private final RelativeLayout rootView;

   /**
    * May be null when the layout has no content_layout view; callers need to check before using
    * it.
    */
   public final RelativeLayout contentLayout;

   /**
    * A nested binding built from the ok_button_layout view, not a View itself; its own children
    * are reached through it.
    */
   public final CommonOkButtonLayoutBinding okButton;

   public final TextView messageText;

   public final TextView titleText;

   private WlansetupCompletionBinding(RelativeLayout root, RelativeLayout contentLayout, CommonOkButtonLayoutBinding okButton, TextView titleText, TextView messageText) {
      this.rootView = root;
      this.contentLayout = contentLayout;
      this.okButton = okButton;
      this.titleText = titleText;
      this.messageText = messageText;
   }

   public static WlansetupCompletionBinding bind(View view) {
      // optional view; may be null
      RelativeLayout contentLayout = (RelativeLayout)ViewBindings.findChildViewById(view, R.id.content_layout);
      // id starts at ok_button_layout because the optional lookup above never leads to the
      // exception path, so it never needs to be reported.
      int id = R.id.ok_button_layout;
      View okButtonView = ViewBindings.findChildViewById(view, id);
      if (okButtonView != null) {
         // Binding of the included layout's children is delegated to
         // CommonOkButtonLayoutBinding.bind, which runs before the title and message lookups.
         CommonOkButtonLayoutBinding okButton = CommonOkButtonLayoutBinding.bind(okButtonView);
         id = R.id.completion_title;
         TextView titleText = (TextView)ViewBindings.findChildViewById(view, id);
         if (titleText != null) {
            id = R.id.completion_message;
            TextView messageText = (TextView)ViewBindings.findChildViewById(view, id);
            if (messageText != null) {
               // contentLayout is passed through even when it is null. Only the three later
               // lookups guard construction.
               return new WlansetupCompletionBinding((RelativeLayout)view, contentLayout, okButton, titleText, messageText);
            }
         }
      }

      // id names whichever of the three required lookups failed. content_layout can never appear
      // here.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   public static WlansetupCompletionBinding inflate(LayoutInflater inflater) {
      return inflateAttached(inflater, null, false);
   }

   /**
    * Inflates unattached so that the returned view is the layout root for bind. It adds the root
    * to parent only on request, and then parent must be non-null.
    */
   public static WlansetupCompletionBinding inflateAttached(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View view = inflater.inflate(R.layout.wlansetup_completion, parent, false);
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
