/*
 * Sections that Card.getSectionInfo sorts each card into by category.
 */
package com.draratro.songpal.app.view.overview.info;

public enum SectionInfo
{
    BLE,
    MOBILE,
    HISTORICAL,
    NON_HISTORICAL,
    MC,
    UNKNOWN
}
