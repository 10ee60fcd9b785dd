/*
 * Builds and sends support-SDK requests for solution pages. Each public request method turns
 * device data into a ProductSet with buildProductSet and creates a Connection with
 * createConnection, carrying partner, app and environment info for the server chosen in
 * ConciergeConfig. It then sends the request with a ResponseListener. For browse requests, the
 * listener reports back through ConciergeUrlCallback as either a URL string or an ErrorType.
 */
package com.draratro.songpal.concierge;

import android.content.Context;

import com.draratro.songpal.concierge.model.AbstractApplicationInformationData;
import com.draratro.songpal.concierge.model.DeviceInformationData;
import com.draratro.songpal.concierge.model.ProductInfoData;
import com.draratro.songpal.concierge.piiMaskFilter.ConciergePIIMaskFilter;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.draratro.support_sdk.api.Connection;
import jp.co.draratro.support_sdk.api.ResponseListener;
import jp.co.draratro.support_sdk.request.BrowseSolutionsRequest;
import jp.co.draratro.support_sdk.request.GetTutorialRequest;
import jp.co.draratro.support_sdk.request.data.AppInfo;
import jp.co.draratro.support_sdk.request.data.EnvironmentInfo;
import jp.co.draratro.support_sdk.request.data.PartnerInfo;
import jp.co.draratro.support_sdk.request.data.ProductInfo;
import jp.co.draratro.support_sdk.request.data.ProductSet;
import jp.co.draratro.support_sdk.request.data.RequestData;
import jp.co.draratro.support_sdk.response.BrowseSolutionsResponse;
import jp.co.draratro.support_sdk.response.GetTutorialResponse;
import jp.co.draratro.support_sdk.server.SolutionsServer;

public class ConciergeWrapper {

    /**
     * ConciergeWrapper is a wrapper class around calling Concierge API.
     * Android code that needs solution url need to call functions in ConciergeWrapper
     */
    private static final SolutionsServer solutionsServer =
            ConciergeConfig.solutionsServer;

    /**
     * Sends a GetTutorialRequest for the products in deviceInfoData, built the same way as in
     * requestBrowseUrls. Errors are written to the log.
     */
    public static void requestTutorialUrls(Context context, AbstractApplicationInformationData appInfoData, DeviceInformationData deviceInfoData, String partnerId, String countryCode, String language, ConciergeTutorialUrlsCallback callback) {
        ProductSet productSet = buildProductSet(deviceInfoData);

        Connection conn = createConnection(context, appInfoData, partnerId,countryCode, language);
        conn.sendRequest(new GetTutorialRequest(), new ResponseListener<GetTutorialResponse>() {
            @Override
            public void onSuccess(GetTutorialResponse getTutorialResponse) {

            }

            @Override
            public void onError(Exception e) {
                SpLog.error("TAG",  "onError e " + e);

            }
        }, productSet);
    }

    /**
     * A null deviceInfoData sends an empty product set. A null callback is allowed, and then the
     * response is dropped. When the callback is non-null, each response reaches it through exactly
     * one of its two methods.
     */
    public static void requestBrowseUrls(Context context, AbstractApplicationInformationData appInfoData, DeviceInformationData deviceInfoData, String partnerId, String countryCode, String language, ConciergeUrlCallback callback) {

        ProductSet productSet = buildProductSet(deviceInfoData);

        Connection conn = createConnection(context, appInfoData, partnerId, countryCode, language);
        conn.sendRequest(new BrowseSolutionsRequest(), new ResponseListener<BrowseSolutionsResponse>() {
            @Override
            public void onSuccess(BrowseSolutionsResponse browseSolutionsResponse) {
                if (callback != null) {
                    // The URL object returned by the SDK is handed to the caller as a string.
                    callback.onUrlReceived(browseSolutionsResponse.getUrl().toString());
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    // IOException and its subclasses, such as a socket timeout, map to
                    // CONNECTION_ERROR. Any other exception, for example a parsing failure, maps
                    // to UNKNOWN_ERROR.
                    if (e instanceof IOException) {
                        callback.onError(ErrorType.CONNECTION_ERROR);
                    } else {
                        callback.onError(ErrorType.UNKNOWN_ERROR);
                    }
                }
            }
        }, productSet);
    }

    /**
     * The environment info takes language and country from the device's first configured locale.
     * The app info takes them from the countryCode and language parameters, so both sets go to the
     * server and may differ.
     */
    private static Connection createConnection(Context context, AbstractApplicationInformationData appInfoData, String partnerId, String countryCode, String language) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        EnvironmentInfo environmentInfo = new EnvironmentInfo.Builder(locale)
                .withLanguageFromLocale()
                .withCountryFromLocale()
                .withDefaultTimeZoneOffset()
                .withDeviceModel()
                .withOsVersion()
                .build();

        PartnerInfo partnerInfo = new PartnerInfo.Builder()
                .withPartnerId(partnerId)
                .build();

        // Upper-casing with Locale.ROOT keeps the result independent of the device locale. Under a
        // Turkish locale "it" would otherwise become "İT". A null country code stays null.
        if (countryCode != null) {
            countryCode = countryCode.toUpperCase(Locale.ROOT);
        }
        AppInfo.Builder appInfoBuilder = new AppInfo.Builder(context)
                .withAppNameFromPackage()
                .withAppVersionFromPackage()
                .withCountry(countryCode)
                .withLanguage(language);


        // appInfoData.getMetadata() must return a non-null map. Each entry is logged and copied
        // into the app info in the map's own iteration order.
        Map<String, String> metaData = appInfoData.getMetadata();
        Iterator entryIterator = metaData.entrySet().iterator();

        while(entryIterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry)entryIterator.next();
            SpLog.error("TAG", "[App Info] key : " + entry.getKey() + ", value : " + entry.getValue());
            appInfoBuilder.withMetadata(entry.getKey(), entry.getValue());
        }

        // The request data are passed as app info first and environment info second.
        return new Connection(solutionsServer, partnerInfo, new RequestData[]{appInfoBuilder.build(), environmentInfo});
    }

    /**
     * A null deviceInfoData yields an empty set. Products whose model name is empty are skipped.
     * Each remaining product gets "connected" as "true" or "false", plus "fwVer" only when the
     * firmware version is non-null.
     */
    private static ProductSet buildProductSet(DeviceInformationData deviceInfoData) {
        ProductSet.Builder productSetBuilder = new ProductSet.Builder();
        if (deviceInfoData != null) {
            List<ProductInfoData> productList = deviceInfoData.getProductInfoList();
            Iterator productIterator = productList.iterator();

            while(productIterator.hasNext()) {
                ProductInfoData product = (ProductInfoData)productIterator.next();
                if (!TextUtils.isEmpty(product.getModelName())) {
                    ProductInfo.Builder productInfoBuilder = (new ProductInfo.Builder()).withModelNameAndMetadata(product.getModelName());
                    productInfoBuilder.withIdModelName(product.getIdModelName());
                    productInfoBuilder.withMetadataEntry("connected", product.isConnected() ? "true" : "false");
                    if (product.getFwVersion() != null) {
                        productInfoBuilder.withMetadataEntry("fwVer", product.getFwVersion());
                    }

                    String jsonData = product.getJsonData();
                    if (!TextUtils.isEmpty(jsonData)) {
                        // The raw JSON goes through ConciergePIIMaskFilter, and only the masked
                        // result is logged and attached. If masking returns empty text, the "json"
                        // extra is left out and the product is still added.
                        String maskedJsonData = ConciergePIIMaskFilter.getFilteredJsonData(jsonData);
                        SpLog.error("TAG", " filtered json data " + maskedJsonData);
                        if (!TextUtils.isEmpty(maskedJsonData)) {
                            productInfoBuilder.withExtraEntry("json", maskedJsonData);
                        }
                    }

                    productSetBuilder.addProduct(productInfoBuilder.build());
                }
            }
        }

        return productSetBuilder.build();
    }

    public enum ErrorType {
        CONNECTION_ERROR,
        UNKNOWN_ERROR;

    }

    /**
     * For each browse response with a non-null callback, exactly one of these methods is called:
     * onUrlReceived on success, onError with the mapped ErrorType on failure.
     */
    public interface ConciergeUrlCallback {
        void onUrlReceived(String url);
        void onError(ErrorType errorType);
    }

    public interface ConciergeTutorialUrlsCallback {

    }


}
