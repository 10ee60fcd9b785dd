/*
 * Stores the SongPalToolbar of an AlexaInitialSetupActivity, found in the given root, into the
 * activity and nulls it on unbind. The lookup throws if the id is missing, and calling unbind
 * twice throws IllegalStateException.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.app.view.SongPalToolbar;

public class AlexaInitialSetupActivity_ViewBinding implements Unbinder {
  private AlexaInitialSetupActivity target;

  public AlexaInitialSetupActivity_ViewBinding(AlexaInitialSetupActivity target, View source) {
    this.target = target;

    target.mSongPalToolbar = Utils.findRequiredViewAsType(source, 2131297451, "field 'mSongPalToolbar'", SongPalToolbar.class);
  }

  @Override
  public void unbind() {
    AlexaInitialSetupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSongPalToolbar = null;
  }
}
