/*
 * A group log that uses SongPalGroupAction with generic Content items and reports SONGPAL_GROUP as
 * its action type id.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalGroupAction;

// pojo template for SONGPAL application
public class SongPalGroup extends ActionLog<SongPalGroupAction, Contents<Content<?>>> {

	/**
	 * This override is deprecated and has an empty body: contents passed in are dropped, leaving
	 * the log's contents untouched by this call.
	 */
	@Deprecated
	@Override
	public void setContents(Contents<Content<?>>  Contents) {
		; // do nothing
	}

	public SongPalGroup() {
		super();
	}

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.SONGPAL_GROUP.getValue();
	}

}
