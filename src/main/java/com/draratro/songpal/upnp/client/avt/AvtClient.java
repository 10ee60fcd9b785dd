/*
 * Client for the AVTransport UPnP actions, built on SoapClient. Each public method passes an
 * action name, a fixed array of argument names and the caller's values to the inherited
 * invokeAction. It then wraps the returned SoapResponse in an action-specific subclass. That
 * subclass's constructor copies the status and error fields and shares the same argument map, so
 * callers should check isError on the returned object before reading its getters.
 */
package com.draratro.songpal.upnp.client.avt;

import com.draratro.songpal.upnp.client.SoapClient;
import com.draratro.songpal.upnp.client.SoapOptions;
import com.draratro.songpal.upnp.client.SoapResponse;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.device.UpnpService;

public class AvtClient extends SoapClient {
  /**
   * The name arrays are static and shared by all instances. Values passed to invokeAction follow
   * the same order; for example, setAvTransportUri sends id, uri and meta for InstanceID,
   * CurrentURI and CurrentURIMetaData.
   */
  private static final String[] setAvTransportUriArgs = new String[] { "InstanceID", "CurrentURI", "CurrentURIMetaData" };
  private static final String[] setNextAvTransportUriArgs = new String[] { "InstanceID", "NextURI",
      "NextURIMetaData" };
  /**
   * Most actions take only InstanceID. Each still has its own array so one action's argument list
   * can change without touching the others.
   */
  private static final String[] getMediaInfoArgs = new String[] { "InstanceID" };
  private static final String[] getTransportInfoArgs = new String[] { "InstanceID" };
  private static final String[] getPositionInfoArgs = new String[] { "InstanceID" };
  private static final String[] getDeviceCapabilitiesArgs = new String[] { "InstanceID" };
  private static final String[] getTransportSettingsArgs = new String[] { "InstanceID" };
  private static final String[] stopArgs = new String[] { "InstanceID" };
  /**
   * Play needs a Speed argument after the instance id, passed through as the caller's string.
   */
  private static final String[] playArgs = new String[] { "InstanceID", "Speed" };
  private static final String[] pauseArgs = new String[] { "InstanceID" };
  private static final String[] recordArgs = new String[] { "InstanceID" };
  /**
   * Seek sends Unit and Target exactly as given; no value is checked or converted here.
   */
  private static final String[] seekArgs = new String[] { "InstanceID", "Unit", "Target" };
  private static final String[] nextArgs = new String[] { "InstanceID" };
  private static final String[] previousArgs = new String[] { "InstanceID" };
  private static final String[] setPlayModeArgs = new String[] { "InstanceID", "NewPlayMode" };
  private static final String[] setRecordQualityModeArgs = new String[] { "InstanceID", "NewRecordQualityMode" };
  private static final String[] getCurrentTransportActionsArgs = new String[] { "InstanceID" };
  /**
   * The two X_ actions name their instance argument AVTInstanceID instead of InstanceID, so the
   * caller's id goes out under that name.
   */
  private static final String[] executeOperationArgs = new String[] { "AVTInstanceID", "ActionDirective" };
  private static final String[] getOperationListArgs = new String[] { "AVTInstanceID" };

  /**
   * The service and options are handed to SoapClient unchanged.
   */
  public AvtClient(UpnpService upnpService, SoapOptions soapOptions) {
    super(upnpService, soapOptions);
  }

  /**
   * Sends X_ExecuteOperation with the instance id and directive; the reply's Result argument is
   * read through getResult on the returned object.
   */
  public X_ExecuteOperationResponse executeOperation(String avtInstanceId, String directive)
      throws UpnpActionException {
    SoapResponse response = invokeAction("X_ExecuteOperation", executeOperationArgs, avtInstanceId, directive);
    return new X_ExecuteOperationResponse(response);
  }

  /**
   * The reply's OperationList argument is read through getOperationList on the returned object.
   */
  public X_GetOperationListResponse getOperationList(String avtInstanceId) throws UpnpActionException {
    SoapResponse response = invokeAction("X_GetOperationList", getOperationListArgs, avtInstanceId);
    return new X_GetOperationListResponse(response);
  }

  /**
   * Like the other single-argument actions, the id fills InstanceID and the reply is wrapped
   * without extra accessors.
   */
  public GetCurrentTransportActionsResponse getCurrentTransportActions(String id) throws UpnpActionException {
    SoapResponse response = invokeAction("GetCurrentTransportActions", getCurrentTransportActionsArgs, id);

    return new GetCurrentTransportActionsResponse(response);
  }

  public GetDeviceCapabilitiesResponse getDeviceCapabilities(String id) throws UpnpActionException {
    SoapResponse response = invokeAction("GetDeviceCapabilities", getDeviceCapabilitiesArgs, id);

    return new GetDeviceCapabilitiesResponse(response);
  }

  /**
   * The returned object exposes CurrentURI, NextURI and NextURIMetaData from the reply.
   */
  public GetMediaInfoResponse getMediaInfo(String id) throws UpnpActionException {
    SoapResponse response = invokeAction("GetMediaInfo", getMediaInfoArgs, id);

    return new GetMediaInfoResponse(response);
  }

  /**
   * The returned object exposes RelTime, TrackDuration and TrackMetaData from the reply.
   */
  public GetPositionInfoResponse getPositionInfo(String id) throws UpnpActionException {
    SoapResponse response = invokeAction("GetPositionInfo", getPositionInfoArgs, id);

    return new GetPositionInfoResponse(response);
  }

  public GetTransportInfoResponse getTransportInfo(String id) throws UpnpActionException {
    SoapResponse response = invokeAction("GetTransportInfo", getTransportInfoArgs, id);

    return new GetTransportInfoResponse(response);
  }

  public GetTransportSettingsResponse getTransportSettings(String id) throws UpnpActionException {
    SoapResponse response = invokeAction("GetTransportSettings", getTransportSettingsArgs, id);
    return new GetTransportSettingsResponse(response);
  }

  public NextResponse next(String id) throws UpnpActionException {
    SoapResponse response = invokeAction("Next", nextArgs, id);

    return new NextResponse(response);
  }

  public PauseResponse pause(String id) throws UpnpActionException {
    SoapResponse response = invokeAction("Pause", pauseArgs, id);

    return new PauseResponse(response);
  }

  /**
   * speed fills the Speed argument, in the position right after the instance id.
   */
  public PlayResponse play(String id, String speed) throws UpnpActionException {
    SoapResponse response = invokeAction("Play", playArgs, id, speed);

    return new PlayResponse(response);
  }

  public PreviousResponse previous(String id) throws UpnpActionException {
    SoapResponse response = invokeAction("Previous", previousArgs, id);

    return new PreviousResponse(response);
  }

  public RecordResponse record(String id) throws UpnpActionException {
    SoapResponse response = invokeAction("Record", recordArgs, id);

    return new RecordResponse(response);
  }

  /**
   * The values go out in the order id, unit, target, matching seekArgs.
   */
  public SeekResponse seek(String id, String unit, String target) throws UpnpActionException {
    SoapResponse response = invokeAction("Seek", seekArgs, id, unit, target);

    return new SeekResponse(response);
  }

  /**
   * uri fills CurrentURI and meta fills CurrentURIMetaData, in that order after the id.
   */
  public SetAVTransportURIResponse setAvTransportUri(String id, String uri, String meta) throws UpnpActionException {
    SoapResponse response = invokeAction("SetAVTransportURI", setAvTransportUriArgs, id, uri, meta);

    return new SetAVTransportURIResponse(response);
  }

  /**
   * Same shape as setAvTransportUri, but uri and meta fill NextURI and NextURIMetaData.
   */
  public SetNextAVTransportURIResponse setNextAvTransportUri(String id, String uri, String meta)
      throws UpnpActionException {
    SoapResponse response = invokeAction("SetNextAVTransportURI", setNextAvTransportUriArgs, id, uri, meta);

    return new SetNextAVTransportURIResponse(response);
  }

  /**
   * playMode is sent as NewPlayMode.
   */
  public SetPlayModeResponse setPlayMode(String id, String playMode) throws UpnpActionException {
    SoapResponse response = invokeAction("SetPlayMode", setPlayModeArgs, id, playMode);

    return new SetPlayModeResponse(response);
  }

  /**
   * recordQualityMode is sent as NewRecordQualityMode.
   */
  public SetRecordQualityModeResponse setRecordQualityMode(String id, String recordQualityMode)
      throws UpnpActionException {
    SoapResponse response = invokeAction("SetRecordQualityMode", setRecordQualityModeArgs, id, recordQualityMode);

    return new SetRecordQualityModeResponse(response);
  }

  public StopResponse stop(String id) throws UpnpActionException {
    SoapResponse response = invokeAction("Stop", stopArgs, id);

    return new StopResponse(response);
  }
}
