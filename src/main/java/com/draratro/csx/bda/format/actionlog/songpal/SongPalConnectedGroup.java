/*
 * A connected-group log that pairs SongPalConnectedGroupAction with generic Content items and
 * reports SONGPAL_CONNECTED_GROUP as its fixed action type id.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalConnectedGroupAction;

// pojo template for SONGPAL application
public class SongPalConnectedGroup extends ActionLog<SongPalConnectedGroupAction, Contents<Content<?>>> {

	/**
	 * This override is deprecated and does nothing: any contents list passed here is discarded
	 * rather than kept on the log.
	 */
	@Deprecated
	@Override
	public void setContents(Contents<Content<?>>  Contents) {
		; // do nothing
	}

	public SongPalConnectedGroup() {
		super();
	}

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.SONGPAL_CONNECTED_GROUP.getValue();
	}

}
