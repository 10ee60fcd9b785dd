package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * <p>Name: SongPalPlayerStatusReceived</p>
 * <p>Function: 再生状態を受信する際に発火するイベント</p>
 */
public class SongPalPlayerStatusReceivedAction extends SongPalPlayerStatusActionBase<SongPalPlayerStatusReceivedAction> {
    /**
     * state is 1 to 32 characters with the false flag. eventId comes from the base class.
     */
    private static final CSXActionLogField.Restriction[] restrictions = {
            //  state
            new CSXActionLogField.RestrictionString(Key.state, false, null, 1, 32),
    };

    /** Action Parameter */
    private static enum Key implements CSXActionLogField.Key {
        // PlayerStatusの報告状態。
        state,
        ;

        @Override
        public String getKeyName() {
            return this.name();
        }
    }

    public SongPalPlayerStatusReceivedAction() {
        // Hands this list to the base constructor, which uses it after its own eventId
        // restriction.
        super(restrictions);
    }

    /** 9028 */
    @Override
    public int getActionTypeId() {
        // Same fields as SongPalPlayerStatusObtainedAction. Only this value, 9028 against 9029,
        // tells the two apart.
        return 9028;
    }

    /**
     * Requierd.
     * state状態を通知する。例ではplayingの場合。
     *
     * @param state Max Length:32 , Default Value: null, Can not be null.
     * @return this
     */
    public SongPalPlayerStatusReceivedAction setState(String state) {
        setString(Key.state, state);
        return this;
    }
}
