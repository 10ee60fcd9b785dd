/*
 * Player model for playback on the phone itself. It keeps the base model's behavior, and
 * activateMobileLocalFunction installs a placeholder function source of type MOBILE_LOCAL_PLAYER
 * as the current source, so code that branches on the source type sees local playback. The
 * placeholder has no ID or name and reports itself as unavailable.
 */
package com.draratro.songpal.app.model.player.protocol;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;

public class LocalPlayerModel extends DefaultPlayerModel {

    private static final String TAG = DefaultPlayerModel.class.getSimpleName();

    public LocalPlayerModel(DeviceModel device, ChangeListener eventNotifier) {
        super(device, eventNotifier);
    }

    /**
     * A new placeholder instance is made on each call, so two activations install sources that are
     * different objects.
     */
    public void activateMobileLocalFunction() {
        setCurrentSource(new MobileLocalPlayerFunction());
    }

    /**
     * Source with no ID, name or title, index 0, an empty icon ID and undefined navigation.
     * isAvailable is always false.
     */
    class MobileLocalPlayerFunction implements FunctionSource {

        @Override
        public String getFunctionName() {
            return null;
        }

        @Override
        public String getId() {
            return null;
        }

        @Override
        public int getIndex() {
            return 0;
        }

        @Override
        public Type getType() {
            return Type.MOBILE_LOCAL_PLAYER;
        }

        @Override
        public IconIdInfo getIconIdInfo() {
            return IconIdInfo.fromKey("");
        }

        @Override
        public NavigationType getNavigationType() {
            return NavigationType.UNDEFINED;
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public boolean isAvailable() {
            return false;
        }
    }

}
