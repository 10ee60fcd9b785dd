/*
 * Chooses and builds the content browser for a tuner band from the protocol the device exposes.
 * The checks run in a fixed order: an UNKNOWN type, then the FY14_BDV category, then a Scalar
 * connection, then a Tandem connection, and the first match decides the result. Every path that
 * builds nothing logs a warning and returns null, so callers must handle null.
 */
package com.draratro.songpal.app.controller.browser;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.ProductCategory;
import com.draratro.songpal.app.protocol.scalar.data.Function;
import com.draratro.songpal.util.SpLog;

public class TunerBrowserDelegateFactory {
    private static final String TAG = TunerBrowserDelegateFactory.class.getSimpleName();

    public static FileBrowser<? extends StorageItem<? extends StorageItem, ?>> createBrowser(DeviceModel deviceModel, TunerBrowser.Type type) {
        if (type == TunerBrowser.Type.UNKNOWN) {
            SpLog.warn(TAG, "Nothing to do for Unknown Type");
            return null;
        }

        // This category is tested before the Scalar client, so such a device gets no browser even
        // when it has a Scalar connection; the branch only logs and falls through to the final
        // null.
        if (deviceModel.getProductCategory() == ProductCategory.FY14_BDV) {
            SpLog.warn(TAG, "InfoServer?");
        } else if (deviceModel.getDevice().getScalar() != null) {
            // Each supported band maps to the Function.Type of the same name; for example FM
            // builds a ScalarContentsBrowser for Function.Type.FM, while any other type logs and
            // yields null.
            if (type == TunerBrowser.Type.AM) {
                return new ScalarContentsBrowser(deviceModel.getDevice().getScalar(),
                        deviceModel.getFunctions().getScalarFunctions(),
                        Function.Type.AM,
                        deviceModel.getPlayerModel());
            } else if (type == TunerBrowser.Type.FM) {
                return new ScalarContentsBrowser(deviceModel.getDevice().getScalar(),
                        deviceModel.getFunctions().getScalarFunctions(),
                        Function.Type.FM,
                        deviceModel.getPlayerModel());
            } else if (type == TunerBrowser.Type.DAB) {
                return new ScalarContentsBrowser(deviceModel.getDevice().getScalar(),
                        deviceModel.getFunctions().getScalarFunctions(),
                        Function.Type.DAB,
                        deviceModel.getPlayerModel());
           } else {
                SpLog.warn(TAG, type + " is unsupported on Scalar");
            }
        } else if (deviceModel.getDevice().getTandem() != null) {
            // The Tandem branch ignores the requested type: every type other than UNKNOWN gets the
            // same browser, built with the device version.
            return new TdmContentsBrowser(deviceModel.getDevice().getTandem(),
                    deviceModel.getFunctions().getTdmFunctions(),
                    deviceModel.getDeviceVersion(),
                    deviceModel.getPlayerModel());
        } else {
            SpLog.warn(TAG, "Not yet implemented");
        }
        return null;
    }
}
