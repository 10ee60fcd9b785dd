package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * Name: SongPalPlaylistOperation
 * <p>
 * Function: ・Operationにどんな操作なのかを記述。
 * ・Typeに単位の種類を記述。
 * </p>
 */


public class SongPalPlaylistOperationAction extends ActionLog.Action<SongPalPlaylistOperationAction> {
    /**
     * Entries follow the alphabetical order of the field names in their comments, and the enum
     * below uses the same order. All nine fields carry the false flag.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            //  created
            new CSXActionLogField.RestrictionLong(Key.created, false, 0L, Long.MAX_VALUE),
            //  event_id
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128),
            //  id
            new CSXActionLogField.RestrictionLong(Key.id, false, 0L, Long.MAX_VALUE),
            //  name
            new CSXActionLogField.RestrictionString(Key.name, false, null, 1, 256),
            //  num
            new CSXActionLogField.RestrictionInteger(Key.num, false, 0, Integer.MAX_VALUE),
            //  num_diff
            new CSXActionLogField.RestrictionInteger(Key.numDiff, false, 0, Integer.MAX_VALUE),
            //  operation
            new CSXActionLogField.RestrictionString(Key.operation, false, null, 1, 64),
            //  type
            new CSXActionLogField.RestrictionString(Key.type, false, null, 1, 128),
            //  updated
            new CSXActionLogField.RestrictionLong(Key.updated, false, 0L, Long.MAX_VALUE)
    };

    /** Action Parameter */
    private enum Key implements CSXActionLogField.Key {
        //  Unixtime(millisecond)
        created,
        //  Operationを識別するID。
        eventId,
        //  id
        id,
        //  操作をしたplaylist名
        name,
        //  成功した数
        num,
        //  失敗した数
        numDiff,
        //  どんなOperationなのか（追加・更新・削除・失敗など）
        operation,
        //  Playlistの単位の種類を明示
        type,
        //  Unixtime(millisecond)
        updated
        ;

        @Override
        public String getKeyName() {
            // Keys go out under the Java names, so "numDiff" is sent, not "num_diff".
            return this.name();
        }

    }

    public SongPalPlaylistOperationAction() {
        super(restrictions);
    }

    /** 8001 */
    @Override
    public int getActionTypeId() {
        // Fixed action number for this class; no other action in this package returns 8001.
        return 8001;
    }

    /**
     * created
     *
     * @param aLong Range:0~9223372036854775807 Default Value: null, Can not be null.
     * @return this
     */
    public SongPalPlaylistOperationAction setCreated(Long aLong) {
        // created and updated are Unix time in milliseconds, so they need Long: Integer.MAX_VALUE
        // milliseconds covers only about 24.8 days.
        setLong(Key.created, aLong);
        return this;
    }

    /**
     * Eventを識別するための一意なID。
     *
     * @param eventId Max Length:128 , Default Value: null, Can not be null.
     * @return this
     */
    public SongPalPlaylistOperationAction setEventId(String eventId) {
        setString(Key.eventId, eventId);
        return this;
    }

    /**
     * id
     *
     * @param l Range:0~9223372036854775807
     * @return this
     */
    public SongPalPlaylistOperationAction setId(Long l) {
        // id allows the full non-negative Long range, 0 to 9223372036854775807.
        setLong(Key.id, l);
        return this;
    }


    /**
     * name:
     *
     * @param name Max Length:256
     * @return this
     */
    public SongPalPlaylistOperationAction setName(String name) {
        // name allows up to 256 characters, the longest string in this action.
        setString(Key.name, name);
        return this;
    }

    /**
     * Range:0~2147483647
     *
     * @param num 成功した数
     * @return this
     */
    public SongPalPlaylistOperationAction setNum(Integer num) {
        // num counts successes and numDiff counts failures. For example, 8 added and 2 failed
        // gives num 8 and numDiff 2.
        setInteger(Key.num, num);
        return this;
    }

    /**
     * 失敗した数
     *
     * @param numDiff Range:0~2147483647
     * @return this
     */
    public SongPalPlaylistOperationAction setNumDiff(Integer numDiff) {
        // The range starts at 0, so despite the name a negative difference falls outside it.
        setInteger(Key.numDiff, numDiff);
        return this;
    }

    /**
     * operation
     *
     * @param operation Max Length:64
     * @return this
     */
    public SongPalPlaylistOperationAction setOperation(String operation) {
        // operation is limited to 64 characters, while type allows 128.
        setString(Key.operation, operation);
        return this;
    }

    /**
     * Playlistの単位の種類を明示
     *
     * @param type Max Length:128
     * @return this
     */
    public SongPalPlaylistOperationAction setType(String type) {
        setString(Key.type, type);
        return this;
    }

    /**
     * updated
     *
     * @param updated Range:0~9223372036854775807
     * @return this
     */
    public SongPalPlaylistOperationAction setUpdated(Long updated) {
        // updated has the same millisecond range as created, 0 to Long.MAX_VALUE.
        setLong(Key.updated, updated);
        return this;
    }
}
