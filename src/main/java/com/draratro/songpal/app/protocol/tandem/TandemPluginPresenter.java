/*
 * Presents a plugin type as text by resolving that type's title string resource through the
 * application context on each getText call.
 */
package com.draratro.songpal.app.protocol.tandem;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.app.util.Presenter;

public class TandemPluginPresenter implements Presenter {

    private final PluginType pluginType;

    public TandemPluginPresenter(final PluginType pluginType) {
        this.pluginType = pluginType;
    }

    @Override
    public String getText() {
        return SongPal.getContext().getString(pluginType.getTitleResId());
    }
}
