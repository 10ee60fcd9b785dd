/*
 * A connected log that uses SongPalConnectedAction with generic Content items; its action type id
 * is always SONGPAL_CONNECTED.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalConnectedAction;

// pojo template for SONGPAL application
public class SongPalConnected extends ActionLog<SongPalConnectedAction, Contents<Content<?>>> {

	/**
	 * This override is deprecated and has an empty body: the argument is dropped, so contents
	 * cannot be supplied through this method.
	 */
	@Deprecated
	@Override
	public void setContents(Contents<Content<?>>  Contents) {
		; // do nothing
	}

	public SongPalConnected() {
		super();
	}

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.SONGPAL_CONNECTED.getValue();
	}

}
