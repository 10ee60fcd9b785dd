package com.draratro.songpal.localplayer.mediadb.provider;

/**
 * Callers pair acquire with release. getInitial may return null when the first character is not
 * accepted as an initial.
 */
interface IKanaConverter {
    /**
     * Initializes converter instance.
     */
    void acquire();

    /**
     * Finalizes converter instance.
     */
    void release();

    /**
     * Converts the string to reading.
     *
     * @param src the source text.
     * @return converted reading
     */
    String convertToReading(String src, boolean onlyCountryThe);

    /**
     * Converts the string to abbreviated reading.
     *
     * @param src the source text.
     * @return converted abbreviated reading
     */
    String getAbbreviation(String src, boolean onlyCountryThe);

    /**
     * Returns the first initial of given text
     *
     * @param src the source text
     * @return The first initial
     */
    Character getInitial(String src);

    /**
     * Returns the fallback text of the source text.
     *
     * @param src the source text.
     * @return the fallback text
     */
    String toFallbackText(String src, boolean onlyCountryThe);
}
