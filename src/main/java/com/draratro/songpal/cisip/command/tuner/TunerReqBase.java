/*
 * Holds the set of response classes a tuner request accepts, pre-filled with this package's
 * NoExecutable and NoFunction and extended through the final registerClass.
 */
package com.draratro.songpal.cisip.command.tuner;

import com.draratro.songpal.cisip.command.CisCommand;

import java.util.HashSet;
import java.util.Set;

/**
 * Base Class for Request Commands.
 * 
 *
 */
class TunerReqBase extends CisCommand {


  /**
   * Constructor.
   */
  public TunerReqBase() {
    super();
    // The field initializer declared below runs as soon as super() returns, so the set already
    // exists here even though it appears later in the class.
    this.registeredClasses.add(NoExecutable.class);
    this.registeredClasses.add(NoFunction.class);

  }
  // set for registered responses
  private Set<Class<?>> registeredClasses = new HashSet<Class<?>>(3);

  /*
   * (non-Javadoc)
   * @see
   * com.draratro.songpal.cisip.command.CisCommand#registerClass(java.lang.Class)
   */
  @Override
  protected final boolean registerClass(Class<?> clazz) {
    return this.registeredClasses.add(clazz);
  }

}
