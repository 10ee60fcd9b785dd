package com.draratro.songpal.app.controller.player;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.ProductCategory;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.util.SpLog;

/**
 * Player 生成をサポートするクラス。
 *
 */
public class PlayerFactory {
    private static final String tag = PlayerFactory.class.getSimpleName();

    /**
     * A Scalar player is chosen when a ScalarProtocol exists, except for FY14_BDV. Because of the
     * else-if, an FY14_BDV with ScalarProtocol gets the dummy even when a TandemProtocol is
     * present.
     */
    public static Player create(DeviceModel deviceModel) {
        /*
         * ScalarProtocol が生成されていたら Scalar を使う (FY14_BDV は除く)。
         * ScalarProtocol がなく TandemProtocol が生成されていたら Tandem を使う。
         */
        // Read once: a lost speaker's Scalar is cleared on a network thread at any moment.
        final Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar != null) {
            if (deviceModel.getProductCategory() != ProductCategory.FY14_BDV) {
                return new ScalarPlayer(scalar,
                        deviceModel.getPlayerModel());
            }
        } else if (deviceModel.getDevice().getTandem() != null) {
            return new TandemPlayer(deviceModel.getDevice().getTandem(),
                    deviceModel.getPlayerModel());

        }
        // Reached when neither protocol is active, or for FY14_BDV with ScalarProtocol.
        SpLog.error(tag, "No active protocol to create player controller");
        // ダミーの Player を生成して返す。
        return new Player() {
        };
    }
}
