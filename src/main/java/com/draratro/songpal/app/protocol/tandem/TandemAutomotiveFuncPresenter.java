/*
 * Maps automotive source ids to display string resources: AUX gets its own source name, and every
 * other id falls back to the inherited TandemFuncPresenter lookup.
 */
package com.draratro.songpal.app.protocol.tandem;

import com.draratro.songpal.R;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;

public class TandemAutomotiveFuncPresenter extends TandemFuncPresenter {

    public TandemAutomotiveFuncPresenter(byte sourceId, int index, boolean visible) {
        super(sourceId, index, visible);
    }

    @Override
    protected int getResId() {

        switch (SourceId.fromByteCode(sourceId)) {
            case AUX:
                return R.string.source_name_aux;
            default:
                return super.getResId();
        }
    }
}
