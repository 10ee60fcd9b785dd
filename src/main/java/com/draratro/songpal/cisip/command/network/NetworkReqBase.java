/*
 * Holds the set of response classes a network request accepts. The constructor seeds it with this
 * package's NoExecutable and NoFunction replies, and DataReqBase adds its own reply type through
 * registerClass once this constructor has finished.
 */
package com.draratro.songpal.cisip.command.network;

import com.draratro.songpal.cisip.command.CisCommand;

import java.util.HashSet;
import java.util.Set;

/**
 * Base Class for Request Commands.
 * 
 *
 */
class NetworkReqBase extends CisCommand {


  // set for registered responses
  private Set<Class<?>> registeredClasses = new HashSet<Class<?>>(3);

  /**
   * Constructor.
   */
  public NetworkReqBase() {
    super();

    this.registeredClasses.add(NoExecutable.class);
    this.registeredClasses.add(NoFunction.class);
  }

  /*
   * (non-Javadoc)
   * @see
   * com.draratro.songpal.cisip.command.CisCommand#registerClass(java.lang.Class)
   */
  @Override
  protected final boolean registerClass(Class<?> clazz) {
    // Returns false if the class was already registered, because HashSet.add ignores duplicates.
    return this.registeredClasses.add(clazz);
  }

}
