/*
 * Requests whose reply classes are registered while the object is being constructed.
 */
package com.draratro.songpal.cisip.command.amp;

import com.draratro.songpal.cisip.command.DataReqInterface;

abstract class DataReqBase extends AmpReqBase implements DataReqInterface {

    public DataReqBase() {
        // Runs after AmpReqBase has built its set but before subclass fields are initialised, so
        // registerResponse must only call registerClass.
        registerResponse();
    }

}
