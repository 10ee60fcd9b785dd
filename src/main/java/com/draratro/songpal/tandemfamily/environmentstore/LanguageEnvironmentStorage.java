package com.draratro.songpal.tandemfamily.environmentstore;

/**
 * Keeps one language code per identifier and store group pair, read back and overwritten by that
 * pair.
 */
public interface LanguageEnvironmentStorage {
    /**
     * @param identifier    The identifier
     * @param storeGroup    The store group
     * @return language code
     */
    byte getLanguage(String identifier, int storeGroup);

    /**
     * @param identifier    The identifier
     * @param storeGroup    The store group
     * @param language      The language code
     * @return success
     */
    boolean setLanguage(String identifier, int storeGroup, byte language);
}
