package com.draratro.songpal.cisip.command.tuner;

import com.draratro.songpal.cisip.command.DataReqInterface;

/**
 * Base Class for Data Request Commands.
 * Note: registerResponse() is called from the constructor
 * to register accepting responses.
 *
 */
abstract class DataReqBase extends TunerReqBase implements DataReqInterface {

  /**
   * Constructor.
   */
  public DataReqBase() {
    super();
    // This runs before the subclass's own fields and commandCode are set, so overrides should only
    // register classes.
    this.registerResponse();
  }

}
