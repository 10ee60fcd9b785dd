package com.draratro.huey.dlna;

import java.util.HashMap;

/**
 * This class manages mutex object to ensure that a mutex object
 * is instantiated only once and the object is shared by multiple
 * objects.
 */
public class HueyMutexObject {
	/** Accessor lock */
	private static final Object sLock = new Object();
	
	/** Mutex objects keyed by identifier */
	private static HashMap<String, _MutexObject> sMutex = new HashMap<String, _MutexObject>();
    
	/**
	 * Get or create a mutex object corresponding to the argument.
	 * @param aId an identifier
	 * @return a mutex object corresponding to the argument
	 */
	public static Object getMutexObject(final String aId) {
        // The first get for an id creates the entry with refCount 0. Each later get adds one, so
        // refCount is the number of gets minus one.
        synchronized (sLock) {
        	_MutexObject no = sMutex.get(aId);
        	if (no == null) {
        		no = new _MutexObject();
				sMutex.put(aId, no);
				return no.mutex;
			}
			++no.refCount;
			return no.mutex;
		}
	}

	/**
	 * Release a mutex object corresponding to the argument.
	 * @param aId an identifier
	 */
	public static void releaseMutexObject(final String aId) {
		synchronized (sLock) {
			_MutexObject no = sMutex.get(aId);
			// The test reads the value before the decrement, so the release that finds 0 removes
			// the entry. Example: two gets leave 1, and the second release removes it.
			if (no.refCount-- == 0) {
				sMutex.remove(aId);
			}
		}
	}

	/**
	 * This class is a wrapper to manage a mutex.
	 */
	static class _MutexObject {
		public final Object mutex;
		public int refCount;
		_MutexObject() {
			mutex = new Object();
			refCount = 0;
		}
	}
}
