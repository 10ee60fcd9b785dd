/*
 * Sends content directory actions over SOAP: each public method passes an action name, a static
 * array of argument names and the caller's values to the inherited invokeAction, then wraps the
 * returned SoapResponse in a type specific to that action. Names and values are matched by
 * position, so each name array must list its names in the same order its method passes values.
 * Integer paging parameters are converted to strings first, and actions without inputs pass an
 * empty name array and no values. Any UpnpActionException from invokeAction propagates unchanged
 * to the caller.
 */
package com.draratro.songpal.upnp.client.cds;

import com.draratro.songpal.upnp.client.SoapClient;
import com.draratro.songpal.upnp.client.SoapOptions;
import com.draratro.songpal.upnp.client.SoapResponse;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.device.UpnpService;

public class CdsClient extends SoapClient {

    /**
     * Argument names for Browse, in the same order browse supplies objectId, browseFlag, filter,
     * startingIndex, requestedCount and sortCriteria.
     */
    private static final String[] BROWSE_ARGS = new String[]{"ObjectID", "BrowseFlag", "Filter",
            "StartingIndex", "RequestedCount", "SortCriteria"};
    private static final String[] CREATE_OBJECT_ARGS = new String[]{"ContainerID", "Elements"};
    private static final String[] CREATE_REFERENCE_ARGS = new String[]{"ContainerID", "ObjectID"};
    private static final String[] DELETE_RESOURCE_ARGS = new String[]{"ResourceURI"};
    private static final String[] DESTROY_OBJECT_ARGS = new String[]{"ObjectID"};
    /**
     * Empty name arrays for GetSearchCapabilities, GetSortCapabilities and GetSystemUpdateID,
     * whose calls pass no values.
     */
    private static final String[] EMPTY_SEARCH_ARGS = new String[]{};
    private static final String[] EMPTY_SORT_ARGS = new String[]{};
    private static final String[] EMPTY_SYSTEM_UPDATE_ARGS = new String[]{};
    private static final String[] EXECUTE_OPERATION_ARGS = new String[]{"ObjectID",
            "ActionDirective"};
    /**
     * ExportResource and ImportResource use identical names but separate arrays, so changing one
     * leaves the other untouched.
     */
    private static final String[] EXPORT_RESOURCE_ARGS = new String[]{"SourceURI",
            "DestinationURI"};
    private static final String[] GET_OPERATION_LIST_ARGS = new String[]{"ObjectID"};
    private static final String[] GET_TRANSFER_PROGRESS_ARGS = new String[]{"TransferID"};
    private static final String[] IMPORT_RESOURCE_ARGS = new String[]{"SourceURI",
            "DestinationURI"};
    /**
     * Like BROWSE_ARGS but starting with ContainerID and SearchCriteria; search supplies its six
     * values in this order.
     */
    private static final String[] SEARCH_ARGS = new String[]{"ContainerID", "SearchCriteria",
            "Filter", "StartingIndex", "RequestedCount", "SortCriteria"};
    private static final String[] STOP_TRANSFER_ARGS = new String[]{"TransferID"};
    /**
     * UpdateObject names; the method passes objectId, currentTagValue and newTagValue in this
     * order.
     */
    private static final String[] UPDATE_OBJECT_ARGS = new String[]{"ObjectID", "CurrentTagValue",
            "NewTagValue"};

    /**
     * Service description and options go straight to SoapClient; no state is added here.
     */
    public CdsClient(UpnpService upnpService, SoapOptions options) {
        super(upnpService, options);
    }

    /**
     * Invokes X_ExecuteOperation on objectId with the directive passed as given; the reply's
     * Result is read through X_ExecuteOperationResponse.
     */
    public X_ExecuteOperationResponse executeOperation(String objectId, String actionDirective)
            throws UpnpActionException {
        SoapResponse response = invokeAction("X_ExecuteOperation", EXECUTE_OPERATION_ARGS,
                objectId, actionDirective);
        return new X_ExecuteOperationResponse(response);
    }

    /**
     * The reply's OperationList output is readable through X_GetOperationListResponse.
     */
    public X_GetOperationListResponse getOperationList(String objectId) throws UpnpActionException {
        SoapResponse response = invokeAction("X_GetOperationList", GET_OPERATION_LIST_ARGS,
                objectId);
        return new X_GetOperationListResponse(response);
    }

    public BrowseResponse browse(String objectId, String browseFlag, String filter,
            int startingIndex, int requestedCount, String sortCriteria)
            throws UpnpActionException {
        // Paging ints become decimal strings, e.g. startingIndex 0 and requestedCount 50 are sent
        // as "0" and "50"; compare NumberReturned with TotalMatches on the reply to page onward.
        SoapResponse response = invokeAction("Browse", BROWSE_ARGS, objectId, browseFlag, filter,
                String.valueOf(startingIndex), String.valueOf(requestedCount), sortCriteria);
        return new BrowseResponse(response);
    }

    public CreateObjectResponse createObject(String containerId, String elements)
            throws UpnpActionException {
        // elements is passed on as one string argument without any processing here.
        SoapResponse response = invokeAction("CreateObject", CREATE_OBJECT_ARGS, containerId,
                elements);
        return new CreateObjectResponse(response);
    }

    public CreateReferenceResponse createReference(String containerId, String objectId)
            throws UpnpActionException {
        SoapResponse response = invokeAction("CreateReference", CREATE_REFERENCE_ARGS, containerId,
                objectId);
        return new CreateReferenceResponse(response);
    }

    public DeleteResourceResponse deleteResource(String resourceUri) throws UpnpActionException {
        // Single-argument actions pass one value to match their one-name array.
        SoapResponse response = invokeAction("DeleteResource", DELETE_RESOURCE_ARGS, resourceUri);
        return new DeleteResourceResponse(response);
    }

    public DestroyObjectResponse destroyObject(String objectId) throws UpnpActionException {
        SoapResponse response = invokeAction("DestroyObject", DESTROY_OBJECT_ARGS, objectId);
        return new DestroyObjectResponse(response);
    }

    public ExportResourceResponse exportResource(String sourceUri, String destinationUri)
            throws UpnpActionException {
        SoapResponse response = invokeAction("ExportResource", EXPORT_RESOURCE_ARGS, sourceUri,
                destinationUri);
        return new ExportResourceResponse(response);
    }

    /**
     * No inputs: an empty name array and no values.
     */
    public GetSearchCapabilitiesResponse getSearchCapabilities() throws UpnpActionException {
        SoapResponse response = invokeAction("GetSearchCapabilities", EMPTY_SEARCH_ARGS);
        return new GetSearchCapabilitiesResponse(response);
    }

    public GetSortCapabilitiesResponse getSortCapabilities() throws UpnpActionException {
        SoapResponse response = invokeAction("GetSortCapabilities", EMPTY_SORT_ARGS);
        return new GetSortCapabilitiesResponse(response);
    }

    /**
     * The reply is wrapped in GetSystemUpdateIDResponse, which adds no accessors of its own.
     */
    public GetSystemUpdateIDResponse getSystemUpdateId() throws UpnpActionException {
        SoapResponse response = invokeAction("GetSystemUpdateID", EMPTY_SYSTEM_UPDATE_ARGS);
        return new GetSystemUpdateIDResponse(response);
    }

    /**
     * transferId identifies the transfer; the same argument name is used by StopTransferResource.
     */
    public GetTransferProgressResponse getTransferProgress(String transferId)
            throws UpnpActionException {
        SoapResponse response = invokeAction("GetTransferProgress", GET_TRANSFER_PROGRESS_ARGS,
                transferId);
        return new GetTransferProgressResponse(response);
    }

    public ImportResourceResponse importResource(String sourceUri, String destinationUri)
            throws UpnpActionException {
        SoapResponse response = invokeAction("ImportResource", IMPORT_RESOURCE_ARGS, sourceUri,
                destinationUri);
        return new ImportResourceResponse(response);
    }

    public SearchResponse search(String containerId, String searchCriteria, String filter,
            int startingIndex, int requestedCount, String sortCriteria) throws UpnpActionException {
        // Same paging conversion as browse; the integers are turned into strings before sending.
        SoapResponse response = invokeAction("Search", SEARCH_ARGS, containerId, searchCriteria,
                filter, String.valueOf(startingIndex), String.valueOf(requestedCount), sortCriteria);
        return new SearchResponse(response);
    }

    public StopTransferResourceResponse stopTransferResource(String transferId)
            throws UpnpActionException {
        SoapResponse response = invokeAction("StopTransferResource", STOP_TRANSFER_ARGS,
                transferId);
        return new StopTransferResourceResponse(response);
    }

    /**
     * currentTagValue and newTagValue are forwarded as given, as the second and third values.
     */
    public UpdateObjectResponse updateObject(String objectId, String currentTagValue,
            String newTagValue) throws UpnpActionException {
        SoapResponse response = invokeAction("UpdateObject", UPDATE_OBJECT_ARGS, objectId,
                currentTagValue, newTagValue);
        return new UpdateObjectResponse(response);
    }
}
