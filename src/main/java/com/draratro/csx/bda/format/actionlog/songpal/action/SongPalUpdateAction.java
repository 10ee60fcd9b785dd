/*
 * Paging details for an update record: a required id bounded 1 to 64 plus optional beginIndex,
 * endIndex and totalNumber, each declared from 0 to Integer.MAX_VALUE. It serves as the action
 * part of SongPalUpdateApplicationInfo. It has no base class, so it carries neither protocol nor
 * eventId.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * SongPalのアップデート情報のAction情報の管理<br />
 */
public class SongPalUpdateAction {
    private String id = null;
    /**
     * Each count is held only against its own bounds; nothing here relates them, so for example
     * begin 10 with end 5, or an end larger than totalNumber, passes through the setters
     * unchanged.
     */
    private Integer beginIndex = null;
    private Integer endIndex = null;
    private Integer totalNumber = null;
    
    public void setBeginIndex(Integer beginIndex) {
        this.beginIndex = beginIndex;
    }

    public void setId(String id) {
    	this.id = id;
    }

    public void setEndIndex(Integer endIndex) {
        this.endIndex = endIndex;
    }

    public void setTotalNumber(Integer totalNumber) {
    	this.totalNumber = totalNumber;
    }
    
    /**
     * @return null可。
     */
    @Restriction(maxValue = Integer.MAX_VALUE, minValue = 0)
    public Integer getBeginIndex() {
        return beginIndex;
    }
    
    /**
     * @return null可。
     */
    @Restriction(maxValue = Integer.MAX_VALUE, minValue = 0)
    public Integer getEndIndex() {
        return endIndex;
    }
    
    /**
     * @return null不可。
     */
    @Restriction(required = true, maxValue = 64, minValue = 1)
    public String getId() {
        return id;
    }
    
    /**
     * @return null可。
     */
    @Restriction(maxValue = Integer.MAX_VALUE, minValue = 0)
    public Integer getTotalNumber() {
    	return totalNumber;
    }
}
