/*
 * Declares an empty final class with no fields or methods.
 */
package com.draratro.songpal.app.view.adapter;

public final class AdapterPlaceholder {
}
