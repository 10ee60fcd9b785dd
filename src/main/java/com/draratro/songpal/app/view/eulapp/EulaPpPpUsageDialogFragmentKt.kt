/*
 * Private helpers that fetch string resources through the app context, one filling a format string
 * with another resource's text.
 */
package com.draratro.songpal.app.view.eulapp

import androidx.annotation.StringRes
import com.draratro.songpal.app.SongPal

private fun findResourceString(@StringRes id: Int, @StringRes format: Int) : String{
    return SongPal.getAppContext().getString(id, findResourceString(format))
}

private fun findResourceString(@StringRes id: Int) : String{
    return SongPal.getAppContext().getString(id)
}
