/*
 * A connect log that pairs SongPalConnectAction with generic Content items and reports
 * SONGPAL_CONNECT as its action type id.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalConnectAction;

// pojo template for SONGPAL application
public class SongPalConnect extends ActionLog<SongPalConnectAction, Contents<Content<?>>> {

	/**
	 * This override is deprecated and has an empty body: a contents list handed in is ignored and
	 * never stored by this class.
	 */
	@Deprecated
	@Override
	public void setContents(Contents<Content<?>>  Contents) {
		; // do nothing
	}

	public SongPalConnect() {
		super();
	}
	
	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.SONGPAL_CONNECT.getValue();
	}

}
