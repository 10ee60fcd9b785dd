/*
 * MDC report action-log record whose contents are typed as SongPalMDCContent of
 * SongPalMDCContentInfo; it overrides only the type ID, so action and contents keep their
 * inherited setters.
 */
package com.draratro.csx.bda.format.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalReportAction;
import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalMDCContent;
import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalMDCContentInfo;

public class SongPalReportMDC
        extends ActionLog<SongPalReportAction, Contents<SongPalMDCContent<SongPalMDCContentInfo>>> {

    /**
     * アクションのタイプIDを返します。
     *
     * @return アクションタイプID
     */
    @Override
    public Integer getActionTypeId() {
        // Yields the REPORT value, the same for every instance of this record.
        return ActionTypeId.REPORT.getValue();
    }

}
