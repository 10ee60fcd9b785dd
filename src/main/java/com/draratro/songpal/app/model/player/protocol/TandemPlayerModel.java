package com.draratro.songpal.app.model.player.protocol;

import android.graphics.Bitmap;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.TextUtils;

import java.net.URI;
import java.util.Objects;

public class TandemPlayerModel extends DefaultPlayerModel {

    /**
     * Holds -1 until setFunctionId is called.
     */
    private int functionId = -1;

    private int subFunctionId;

    private Integer tunerChannel;

    private String contentInfo;

    private Bitmap albumArt;

    private int tunerSignalLevel;

    private boolean tunerStereo;

    private int sxmBand;

    private int sxmSignalStrength;

    public TandemPlayerModel(DeviceModel device, ChangeListener eventNotifier) {
        super(device, eventNotifier);
    }


    @Override
    public void setCurrentSource(FunctionSource source) {
        super.setCurrentSource(source);
        // Keeps the DLNA model's current source in step with this model's, since PlayerModel reads
        // it to decide between tandem over IP and UPnP.
        device.getPlayerModel().getDlnaModel().setCurrentSource(source);
    }

    public synchronized TdmFunction getCurrentFunction() {

        Tandem tandem = device.getDevice().getTandem();
        // Whether the sub function ID has to match as well
        boolean isSubFunctionId = tandem != null
                && (tandem.getCapability().protocolVersion >= 0x5000 || this.subFunctionId != 255);

        // The first match in the device's function order wins, and null is returned when none
        // matches.
        for (TdmFunction tdmFunction : device.getFunctions().getTdmFunctions()) {
            if (functionId != tdmFunction.getTypeCode()) {
                continue;
            }
            if (!isSubFunctionId || this.subFunctionId == tdmFunction.getFunctionId()) {
                return tdmFunction;
            }
        }

        return null;
    }

    public synchronized int getFunctionId() {
        return functionId;
    }

    public synchronized int getSubFunctionId() {
        return subFunctionId;
    }

    public synchronized void setFunctionId(int functionId) {
        this.functionId = functionId;
    }

    public synchronized void setSubFunctionId(int subFunctionId) {
        this.subFunctionId = subFunctionId;
    }

    /**
     * Takes the source id and playback number of the function, and the function as the current
     * (detected) source, as TdmDashboardPanelLoader does.
     */
    public void setTdmFunction(TdmFunction function) {
        synchronized (this) {
            this.functionId = function.getTypeCode();
            this.subFunctionId = function.getFunctionId();
        }
        setCurrentSource(function);
    }

    /**
     * The track text arrives one field at a time; the two fields not named keep their values.
     */
    public void setTrackInfo(String title, String album, String artist) {
        updateMetaInfo(title, artist, album);
    }

    /**
     * Stored where the full player reads the frequency (getTotalTracks of PlayerModel), in Hz.
     */
    public void setTunerFrequency(int frequency) {
        setDiscNumber(frequency);
    }

    public synchronized Integer getTunerChannel() {
        return tunerChannel;
    }

    /**
     * Null means no channel.
     */
    public void setTunerChannel(Integer tunerChannel) {
        synchronized (this) {
            if (Objects.equals(tunerChannel, this.tunerChannel)) {
                return;
            }
            this.tunerChannel = tunerChannel;
        }
        listener.onPlayerChanged();
    }

    public synchronized int getTunerSignalLevel() {
        return tunerSignalLevel;
    }

    public void setTunerSignalLevel(int tunerSignalLevel) {
        synchronized (this) {
            if (tunerSignalLevel == this.tunerSignalLevel) {
                return;
            }
            this.tunerSignalLevel = tunerSignalLevel;
        }
        listener.onPlayerChanged();
    }

    public void setTunerStereoMode(boolean stereo) {
        synchronized (this) {
            if (stereo == this.tunerStereo) {
                return;
            }
            this.tunerStereo = stereo;
        }
        listener.onPlayerChanged();
    }

    public void setSxmBand(int band) {
        synchronized (this) {
            if (band == this.sxmBand) {
                return;
            }
            this.sxmBand = band;
        }
        listener.onPlayerChanged();
    }

    public void setSxmSignalStrength(int signalStrength) {
        synchronized (this) {
            if (signalStrength == this.sxmSignalStrength) {
                return;
            }
            this.sxmSignalStrength = signalStrength;
        }
        listener.onPlayerChanged();
    }

    /**
     * Read by the mini player as the PS name and by the analog full player as the frequency's name
     * (getTunerFrequencyName of PlayerModel).
     */
    public void setTunerStationName(String stationName) {
        setPsName(stationName);
        setPlaylistName(stationName);
    }

    /*
     * The SiriusXM names are stored where PlayerModel's Sxm getters read them: the artist as
     * getSxmArtistName, the song as getSxmTitle, the channel as getSxmChannelName and the
     * category as getPlaylistName.
     */
    public void setSxmArtist(String artist) {
        setCoverArtUrl(artist);
    }

    public void setSxmSong(String song) {
        setAlbumArtist(song);
    }

    public void setSxmChannelName(String channelName) {
        setAlbumName(channelName);
    }

    public void setSxmCategory(String category) {
        setProducer(category);
    }

    /**
     * Read as PlayerModel's getPresetNumber.
     */
    public void setSxmPresetNumber(int presetNumber) {
        setBitrate(presetNumber);
    }

    /**
     * Read as PlayerModel's getSxmChannelId.
     */
    public void setSxmChannelNumber(int channelNumber) {
        setReleaseYear(channelNumber);
    }

    public void setSxmContentInfo(String contentInfo) {
        setContentInfo(contentInfo);
    }

    public synchronized String getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(String contentInfo) {
        synchronized (this) {
            if (TextUtils.equals(contentInfo, this.contentInfo)) {
                return;
            }
            this.contentInfo = contentInfo;
        }
        listener.onPlayerChanged();
    }

    /**
     * The device's names for the BT phone screen, read there as getAlbumName2 (device) and
     * getArtistName2 (phone book entry).
     */
    public void setBtDeviceName(String name) {
        setSubtitle(name);
    }

    public void setBtPhoneBookName(String name) {
        setComposer(name);
    }

    /**
     * Null drops the art URL; the thumbnail then looks the cover up from the track text.
     */
    public void setAlbumArtUrl(String albumArtUrl) {
        getThumbnailInfo().setEndpoint(albumArtUrl == null ? null : URI.create(albumArtUrl), false);
    }

    public synchronized Bitmap getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(Bitmap albumArt) {
        synchronized (this) {
            if (albumArt == this.albumArt) {
                return;
            }
            this.albumArt = albumArt;
        }
        listener.onPlayerChanged();
    }

    /**
     * The option sent with a play-item browse request. Nothing in the protocol handling reports
     * one for the playing content, so it is always 0 (no option).
     */
    public int getBrowseOption() {
        return 0;
    }
}
