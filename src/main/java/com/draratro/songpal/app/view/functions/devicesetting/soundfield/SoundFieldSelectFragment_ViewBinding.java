/*
 * Binds the sound-field list view into its fragment field during construction and clears it again
 * on unbind.
 */
package com.draratro.songpal.app.view.functions.devicesetting.soundfield;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class SoundFieldSelectFragment_ViewBinding implements Unbinder {
  private SoundFieldSelectFragment target;

  /**
   * Throws if the layout lacks lv_sound_filed or if that view is not a ListView.
   */
  public SoundFieldSelectFragment_ViewBinding(SoundFieldSelectFragment target, View source) {
    this.target = target;

    target.mLvSoundField = Utils.findRequiredViewAsType(source, R.id.lv_sound_filed, "field 'mLvSoundField'", ListView.class);
  }

  /**
   * A second call throws, because the first call sets target to null before clearing the field.
   */
  @Override
  public void unbind() {
    SoundFieldSelectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLvSoundField = null;
  }
}
