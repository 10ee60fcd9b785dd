/*
 * Declares a callback that receives a view Visibility value whenever a layout update is reported.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action;

import com.draratro.snc.ad.plugin.sncadvoci.view.ViewType.Visibility;

public interface LayoutUpdateListener {
    void onLayoutUpdate(Visibility visibility);
}
