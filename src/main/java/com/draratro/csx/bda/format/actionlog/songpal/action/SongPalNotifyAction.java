package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.EnumBase;
import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalNotifyAction {
    /** notifyFromの定数 */
    public static enum NotifyFrom implements EnumBase {
        /**
         * Each constant carries the number that is logged; for example CLICK_BY_USER.getValue()
         * yields 1, the Integer then stored through setNotifyFrom.
         */
        SEND_TO_OS(0), CLICK_BY_USER(1);

        private Integer value;

        NotifyFrom(Integer value) {
            this.value = value;
        }

        @Override
        public Integer getValue() {
            return value;
        }
    }

    private Integer notifyFrom = null;

    /**
     * Takes the raw number, not the enum, and stores it without checking it against NotifyFrom.
     */
    public void setNotifyFrom(Integer notifyFrom) {
        this.notifyFrom = notifyFrom;
    }

    /**
     * @return null可。
     */
    @Restriction(enumType = NotifyFrom.class)
    public Integer getNotifyFrom() {
        return notifyFrom;
    }
}
