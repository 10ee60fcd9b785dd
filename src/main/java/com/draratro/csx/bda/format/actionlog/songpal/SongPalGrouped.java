/*
 * A grouped log that pairs SongPalGroupedAction with generic Content items and reports
 * SONGPAL_GROUPED as its action type id.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalGroupedAction;

// pojo template for SONGPAL application
public class SongPalGrouped extends ActionLog<SongPalGroupedAction, Contents<Content<?>>> {

	/**
	 * This override is deprecated and does nothing, so any contents list handed to it is discarded
	 * rather than stored.
	 */
	@Deprecated
	@Override
	public void setContents(Contents<Content<?>>  Contents) {
		; // do nothing
	}

	public SongPalGrouped() {
		super();
	}

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.SONGPAL_GROUPED.getValue();
	}

}
