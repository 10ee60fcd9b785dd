/*
 * Holds an entity id and a window id as two read-only strings.
 */
package app.ads.entity

class EntityWindowId(
    val entityId :String,
    val windowId :String) {

}
