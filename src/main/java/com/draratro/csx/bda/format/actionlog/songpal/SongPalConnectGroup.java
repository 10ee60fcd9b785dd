/*
 * A connect-group log that uses SongPalConnectGroupAction and generic Content items, and reports
 * SONGPAL_CONNECT_GROUP as its action type id.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalConnectGroupAction;

// pojo template for SONGPAL application
public class SongPalConnectGroup extends ActionLog<SongPalConnectGroupAction, Contents<Content<?>>> {

	/**
	 * This override is deprecated and does nothing, so calling it leaves the log's contents as
	 * they were before the call.
	 */
	@Deprecated
	@Override
	public void setContents(Contents<Content<?>>  Contents) {
		; // do nothing
	}

	public SongPalConnectGroup() {
		super();
	}

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.SONGPAL_CONNECT_GROUP.getValue();
	}

}
