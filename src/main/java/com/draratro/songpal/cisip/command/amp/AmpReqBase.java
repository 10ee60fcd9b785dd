/*
 * Gives amp requests a set of response classes, seeded with NoExecutable and NoFunction.
 * registerClass adds more and returns false for a duplicate. It is final, so subclasses cannot go
 * around the set.
 */
package com.draratro.songpal.cisip.command.amp;

import com.draratro.songpal.cisip.command.CisCommand;

import java.util.HashSet;
import java.util.Set;

class AmpReqBase extends CisCommand {

    private Set<Class<?>> registeredClasses = new HashSet<>(3);
    
    public AmpReqBase() {
    	registeredClasses.add(NoExecutable.class);
    	registeredClasses.add(NoFunction.class);
    }
    
    @Override
    protected final boolean registerClass(Class<?> c) {
    	
    	return registeredClasses.add(c);
    }
}
