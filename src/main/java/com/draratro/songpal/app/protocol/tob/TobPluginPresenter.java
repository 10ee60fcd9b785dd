/*
 * Resolves the display title of a PluginType by reading the type's title resource id and looking
 * that string up through the context from SongPal.getContext().
 */
package com.draratro.songpal.app.protocol.tob;

import android.content.Context;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.app.util.Presenter;

public class TobPluginPresenter implements Presenter {
    private final PluginType pluginType;

    public TobPluginPresenter(PluginType pluginType) {
        this.pluginType = pluginType;
    }

    @Override
    public String getText() {
        Context context = SongPal.getContext();
        return context.getString(pluginType.getTitleResId());
    }
}
