/*
 * Looks up the playlist-name EditText in a dialog fragment's view and stores it in the fragment's
 * field. unbind clears that field again and throws if it is called a second time.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.songpal.R;

public class LPPlaylistNameEditDialogFragment_ViewBinding implements Unbinder {
  private LPPlaylistNameEditDialogFragment target;

  public LPPlaylistNameEditDialogFragment_ViewBinding(LPPlaylistNameEditDialogFragment target,
      View source) {
    this.target = target;

    // Throws an IllegalStateException naming mPlaylistNameEditText if the id is absent from source
    // or the view found is not an EditText.
    target.mPlaylistNameEditText = Utils.findRequiredViewAsType(source, R.id.playlist_name_edit_text, "field 'mPlaylistNameEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    LPPlaylistNameEditDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlaylistNameEditText = null;
  }
}
