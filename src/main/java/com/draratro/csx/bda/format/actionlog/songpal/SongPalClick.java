/*
 * A click log that uses SongPalClickAction as its action type and generic Content items, and
 * reports the shared CLICK action type id.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalClickAction;

// pojo template for SONGPAL application
public class SongPalClick extends ActionLog<SongPalClickAction, Contents<Content<?>>> {

	/**
	 * This override is deprecated and has an empty body, so any contents passed in are discarded.
	 */
	@Deprecated
	@Override
	public void setContents(Contents<Content<?>>  Contents) {
		; // do nothing
	}
	
	public SongPalClick() {
		super();
	}
	
	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.CLICK.getValue();
	}

}
