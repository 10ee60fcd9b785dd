/*
 * Sets the activity's toolbar title for the tuner screens. When the detected source is FM, AM or
 * DAB and has a non-empty title, that title is shown; otherwise the tuner type's code string is
 * used.
 */
package com.draratro.songpal.app.view.functions.tuner;

import android.app.Activity;

import com.draratro.songpal.app.controller.browser.TunerBrowser;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.util.TextUtils;

public class ActionBarUtil {

    public static void updateToolbarTitle(Activity activity,
                                          FunctionSource source,
                                          TunerBrowser.Type type) {
        if (activity == null) {
            return;
        }

        if (source != null && hasSourceTitle(source)) {
            SongPalToolbar.setActivityTitleText(activity, source.getTitle());
        } else {
            // This branch runs for a null source, a source of another type, or an empty title. A
            // null type here leaves the title as it was.
            if (type != null) {
                SongPalToolbar.setActivityTitleText(activity, type.getCode());
            }
        }
    }

    private static boolean hasSourceTitle(FunctionSource source) {
        switch (source.getType()) {
            case FM:
            case AM:
            case DAB:
                return !TextUtils.isEmpty(source.getTitle());
            default:
                return false;
        }
    }
}
