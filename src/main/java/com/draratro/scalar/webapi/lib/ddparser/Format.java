package com.draratro.scalar.webapi.lib.ddparser;

/**
 * Device Description format type
 */
enum Format {
    /**
     * DescriptionParser tries TYPE_B first and falls back to TYPE_A.
     */
    TYPE_A,
    TYPE_B; // default
}
