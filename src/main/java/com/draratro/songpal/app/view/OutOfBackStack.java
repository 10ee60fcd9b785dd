/*
 * Declares no members, so implementing it only marks a type for instanceof checks.
 */
package com.draratro.songpal.app.view;

public interface OutOfBackStack {
}
