/*
 * Enumerates two template kinds; ScreenCallback reports its load results tagged with one of them.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

public enum TemplateKind {
    SCREEN_DEFINITION, DESIGN_TEMPLATE
}
