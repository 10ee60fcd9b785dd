package jp.co.draratro.support_sdk.api;

import java.util.Arrays;

import jp.co.draratro.support_sdk.connection.ConnectionTask;
import jp.co.draratro.support_sdk.connection.HttpUrlConnectionConnector;
import jp.co.draratro.support_sdk.connection.RequestProcessor;
import jp.co.draratro.support_sdk.connection.SolutionsServerDataProvider;
import jp.co.draratro.support_sdk.log.Logger;
import jp.co.draratro.support_sdk.request.Request;
import jp.co.draratro.support_sdk.request.data.PartnerInfo;
import jp.co.draratro.support_sdk.request.data.RequestData;
import jp.co.draratro.support_sdk.server.Server;

/**
 * Holds a server, partner info and default request data shared by every request sent through this
 * connection.
 */
public class Connection {
    final Server server;
    final PartnerInfo partnerInfo;
    final RequestData[] requestDatas;

    public Connection(Server server, PartnerInfo partnerInfo, RequestData... requestDatas) {
        this.server = server;
        this.partnerInfo = partnerInfo;
        this.requestDatas = requestDatas;
    }

    /**
     * Each call builds a fresh data provider and task. The per-call requestData is appended after
     * the constructor's defaults.
     */
    public <T> void sendRequest(Request<T> request, ResponseListener<T> listener, RequestData... requestData) {
        SolutionsServerDataProvider dataProvider = new SolutionsServerDataProvider<>(server, partnerInfo, new HttpUrlConnectionConnector(), new RequestProcessor<>());
        Logger.debug("Connected Domain is : " + server.getBaseUrl());
        new ConnectionTask<>(request, dataProvider, listener).execute(Connection.concatArrays(requestDatas, requestData));
    }

    /**
     * Returns a new array of first followed by every non-null array in args, in order. For example,
     * [a,b] + [c] + null gives [a,b,c]. A null first gives null, and the other arrays are then
     * ignored.
     */
    private static <T> T[] concatArrays(T[] first, T[]... args) {
        if (first == null) {
            return null;
        }
        if (args.length == 0) {
            return Arrays.copyOf(first, first.length);
        }
        int increasedLeng = 0;
        for (T[] arg : args) {
            if (arg != null) {
                increasedLeng += arg.length;
            }
        }
        // The copy keeps first's runtime component type, and the appended elements are stored into
        // it.
        T[] newArray = Arrays.copyOf(first, first.length + increasedLeng);
        int indexAdd = first.length;
        for (T[] arg : args) {
            if (arg != null) {
                System.arraycopy(arg, 0, newArray, indexAdd, arg.length);
                indexAdd += arg.length;
            }
        }
        return newArray;
    }
}
