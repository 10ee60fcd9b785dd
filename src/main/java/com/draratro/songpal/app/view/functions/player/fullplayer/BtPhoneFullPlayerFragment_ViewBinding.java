/*
 * Binds a Bluetooth phone full-player fragment to its layout: status, service name and phone name
 * labels, two clickable containers for redial and voice dial with their labels, and the player
 * container. The two containers get debounced listeners that call the fragment's redial and
 * voice-dial handlers. unbind later nulls every field and detaches both listeners.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class BtPhoneFullPlayerFragment_ViewBinding implements Unbinder {
  private BtPhoneFullPlayerFragment target;

  /**
   * Kept only so unbind can remove the redial and voice-dial listeners from the same views the
   * constructor wired.
   */
  private View redialView;

  private View voiceDialView;

  public BtPhoneFullPlayerFragment_ViewBinding(final BtPhoneFullPlayerFragment target,
      View source) {
    this.target = target;

    View view;
    target.mBtPhoneStatus = Utils.findRequiredViewAsType(source, R.id.txtv_btphone_status, "field 'mBtPhoneStatus'", TextView.class);
    target.mBtPhoneServiceName = Utils.findRequiredViewAsType(source, R.id.txtv_btphone_service_name, "field 'mBtPhoneServiceName'", TextView.class);
    target.mBtPhonePhoneName = Utils.findRequiredViewAsType(source, R.id.txtv_btphone_phone_name, "field 'mBtPhonePhoneName'", TextView.class);
    // The redial target is the RelativeLayout container, not a button, so a tap anywhere in that
    // container calls onClickRedial.
    view = Utils.findRequiredView(source, R.id.bt_phone_redial_container, "field 'mBtPhoneRedialButton' and method 'onClickRedial'");
    target.mBtPhoneRedialButton = Utils.castView(view, R.id.bt_phone_redial_container, "field 'mBtPhoneRedialButton'", RelativeLayout.class);
    redialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRedial();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_phone_voice_dial_container, "field 'mBtPhoneVoiceDialButton' and method 'onClickVoiceDial'");
    target.mBtPhoneVoiceDialButton = Utils.castView(view, R.id.bt_phone_voice_dial_container, "field 'mBtPhoneVoiceDialButton'", RelativeLayout.class);
    voiceDialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickVoiceDial();
      }
    });
    target.mBtPhoneRedialLabel = Utils.findRequiredViewAsType(source, R.id.bt_phone_redial_label, "field 'mBtPhoneRedialLabel'", TextView.class);
    target.mBtPhoneVoiceDialLabel = Utils.findRequiredViewAsType(source, R.id.bt_phone_voice_dial_label, "field 'mBtPhoneVoiceDialLabel'", TextView.class);
    target.mPlayerContainer = Utils.findRequiredViewAsType(source, R.id.player_container, "field 'mPlayerContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BtPhoneFullPlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the work means a repeated unbind throws rather than touching views
    // that were already released.
    this.target = null;

    target.mBtPhoneStatus = null;
    target.mBtPhoneServiceName = null;
    target.mBtPhonePhoneName = null;
    target.mBtPhoneRedialButton = null;
    target.mBtPhoneVoiceDialButton = null;
    target.mBtPhoneRedialLabel = null;
    target.mBtPhoneVoiceDialLabel = null;
    target.mPlayerContainer = null;

    // Listeners hold the fragment through the captured target, so they are removed before the
    // references here are dropped.
    redialView.setOnClickListener(null);
    redialView = null;
    voiceDialView.setOnClickListener(null);
    voiceDialView = null;
  }
}
