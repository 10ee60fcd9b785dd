/*
 * A discover log that uses SongPalDiscoverAction with generic Content items and reports
 * SONGPAL_DISCOVER as its action type id.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalDiscoverAction;

// pojo template for SONGPAL application
public class SongPalDiscover extends ActionLog<SongPalDiscoverAction, Contents<Content<?>>> {

	/**
	 * This override is deprecated and has an empty body, so whatever contents the caller supplies
	 * are ignored by this class.
	 */
	@Deprecated
	@Override
	public void setContents(Contents<Content<?>>  Contents) {
		; // do nothing
	}
	
	public SongPalDiscover() {
		super();
	}
	
	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.SONGPAL_DISCOVER.getValue();
	}

}
