package com.draratro.songpal.upnp.client.rcsv;

import com.draratro.songpal.upnp.client.SoapClient;
import com.draratro.songpal.upnp.client.SoapOptions;
import com.draratro.songpal.upnp.client.SoapResponse;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.device.UpnpService;

/**
 * RcsClient is a client to be used for UPnP RenderingControl service.
 */
public class RcsClient extends SoapClient
{
	/**
	 * Each array lists SOAP argument names in the order their values are passed to invokeAction. A
	 * name and its value pair by position, so reorder both together.
	 */
	private static final String[] listPresetsArgs = new String[]{"InstanceID"};
	private static final String[] selectPresetArgs = new String[]{"InstanceID", "PresetName"};
	private static final String[] getMuteArgs = new String[]{"InstanceID", "Channel"};
	private static final String[] setMuteArgs = new String[]{"InstanceID", "Channel", "DesiredMute"};
	private static final String[] getVolumeArgs = new String[]{"InstanceID", "Channel"};
	private static final String[] setVolumeArgs = new String[]{"InstanceID", "Channel", "DesiredVolume"};
	private static final String[] getVolumeDBArgs = new String[]{"InstanceID", "Channel"};
	/**
	 * SetVolumeDB sends its value under the same argument name as SetVolume, DesiredVolume.
	 */
	private static final String[] setVolumeDBArgs = new String[]{"InstanceID", "Channel", "DesiredVolume"};

	/**
	 * Constructor.
	 *
	 * @param service     UpnpService instance
	 * @param soapOptions SoapOptions that specifies client behaviors
	 */
	public RcsClient(UpnpService service, SoapOptions soapOptions) {
		super(service, soapOptions);
	}

	/**
	 * Performs SOAP GetMute Action.
	 *
	 * @return GetMute Response
	 */
	public GetMuteResponse getMute(String InstanceID, String Channel) throws UpnpActionException {
		// The generic response is rewrapped so each action returns its own type. Action failures
		// come out as the declared UpnpActionException.
		SoapResponse response = invokeAction("GetMute", getMuteArgs, InstanceID, Channel);
		return new GetMuteResponse(response);
	}

	/**
	 * Performs SOAP GetVolume Action.
	 *
	 * @return GetVolume Response
	 */
	public GetVolumeResponse getVolume(String InstanceID, String Channel) throws UpnpActionException {
		SoapResponse response = invokeAction("GetVolume", getVolumeArgs, InstanceID, Channel);
		return new GetVolumeResponse(response);
	}

	/**
	 * Performs SOAP GetVolumeDB Action.
	 *
	 * @return GetVolumeDB Response
	 */
	public GetVolumeDBResponse getVolumeDB(String InstanceID, String Channel) throws UpnpActionException {
		SoapResponse response = invokeAction("GetVolumeDB", getVolumeDBArgs, InstanceID, Channel);
		return new GetVolumeDBResponse(response);
	}

	/**
	 * Performs SOAP ListPresets Action.
	 *
	 * @return ListPresets Response
	 */
	public ListPresetsResponse listPresets(String InstanceID) throws UpnpActionException {
		SoapResponse response = invokeAction("ListPresets", listPresetsArgs, InstanceID);
		return new ListPresetsResponse(response);
	}

	/**
	 * Performs SOAP SelectPreset Action.
	 *
	 * @return SelectPreset Response
	 */
	public SelectPresetResponse selectPreset(String InstanceID, String PresetName) throws UpnpActionException {
		SoapResponse response = invokeAction("SelectPreset", selectPresetArgs, InstanceID, PresetName);
		return new SelectPresetResponse(response);
	}

	/**
	 * Performs SOAP SetMute Action.
	 *
	 * @return SetMute Response
	 */
	public SetMuteResponse setMute(String InstanceID, String Channel, boolean DesiredMute) throws UpnpActionException {
		// The boolean goes out as "1" or "0", not as "true" or "false".
		SoapResponse response = invokeAction("SetMute", setMuteArgs, InstanceID, Channel, DesiredMute ? "1" : "0");
		return new SetMuteResponse(response);
	}

	/**
	 * Performs SOAP SetVolume Action.
	 *
	 * @return SetVolume Response
	 */
	public SetVolumeResponse setVolume(String InstanceID, String Channel, int DesiredVolume) throws UpnpActionException {
		// The int is sent as its decimal text, so -5 becomes "-5". No range is checked here.
		SoapResponse response = invokeAction("SetVolume", setVolumeArgs, InstanceID, Channel, String.valueOf(DesiredVolume));
		return new SetVolumeResponse(response);
	}

	/**
	 * Performs SOAP SetVolumeDB Action.
	 *
	 * @return SetVolumeDB Response
	 */
	public SetVolumeDBResponse setVolumeDB(String InstanceID, String Channel, int DesiredVolume) throws UpnpActionException {
		// Sent as plain decimal text, the same as setVolume. No range is checked here.
		SoapResponse response = invokeAction("SetVolumeDB", setVolumeDBArgs, InstanceID, Channel, String.valueOf(DesiredVolume));
		return new SetVolumeDBResponse(response);
	}
}
