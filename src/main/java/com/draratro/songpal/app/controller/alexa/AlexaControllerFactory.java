/*
 * Builds an AlexaController for a device together with an encryption manager. The manager is
 * seeded from the device id and given an RSA public key chosen from raw resources by product
 * category. If setting the key fails with EncryptException, the failure is only logged and the
 * controller is still built. In that case the manager has no common key, so its isReady returns
 * false.
 */
package com.draratro.songpal.app.controller.alexa;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.protocol.scalar.data.ProductType;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.util.SpLog;

public class AlexaControllerFactory {
    private static final String LOG_TAG = AlexaControllerFactory.class.getSimpleName();

    public static AlexaController create(DeviceModel device) {
        AlexaEncryptionClientManager manager = new AlexaEncryptionClientManager(device.getDevice().getId().toString());
        try {
            // Set Public Key File
            manager.setRSAPublicKey(SongPal.getAppContext(), getPublicKeyResId(device));
        } catch (EncryptException e) {
            SpLog.warn(LOG_TAG, "EncryptException : " + e);
        }

        return new AlexaController(device, manager);
    }

    private static int getPublicKeyResId(DeviceModel device) {
        Scalar scalar = device.getDevice().getScalar();
        // With no Scalar, or with any product category other than PAS_ODM, the default key
        // resource is used.
        if (scalar != null) {
            ProductType productType = ProductType.fromTypeName(scalar.getInterfaceInformation().productCategory);
            switch (productType) {
                case PAS_ODM: {
                    return R.raw.alexa_initial_setup_publickey_pasodm;
                }
            }
        }
        return R.raw.alexa_initial_setup_publickey;
    }
}
