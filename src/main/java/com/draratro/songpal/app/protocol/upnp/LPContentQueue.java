/*
 * Keeps the DLNA player's view of the local playback queue in step with a bound PlaybackService.
 * It converts each PlayItemInfo into a MetaData record: an HTTP resource URL on this device's
 * host:port, a cover-art URL and a composite object id. The record is then turned into a
 * DlnaContent. The previous, current and next items are held as a snapshot that updateChildren
 * rebuilds after every move or content change, and all snapshot access is guarded by
 * synchronized(this). bindService must come first, because size, getAutoNextContent and
 * playNextAuto use the service without a null check.
 */
package com.draratro.songpal.app.protocol.upnp;

import android.text.TextUtils;

import com.draratro.songpal.app.controller.browser.DlnaContent;
import com.draratro.songpal.app.util.WeakObservable;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;
import com.draratro.songpal.localplayer.playbackservice.Const.RepeatMode;
import com.draratro.songpal.localplayer.playbackservice.Const.ShuffleMode;
import com.draratro.songpal.localplayer.playbackservice.PlayItemInfo;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.upnp.client.avt.model.PlayMode;
import com.draratro.songpal.upnp.meta.MetaData;
import com.draratro.songpal.util.SpLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class LPContentQueue extends WeakObservable implements IContentQueue{
	private static final String TAG = LPContentQueue.class.getSimpleName();

	private PlaybackService service;
	/**
	 * Template whose toContent turns each MetaData into a DlnaContent.
	 */
	private DlnaContent initialContent = new DlnaContent("0", "", true, null);
	/**
	 * Snapshot fields, written only by updateChildren; each is null when the service reports no
	 * item there (mediaId -1).
	 */
	private DlnaContent previousContent = null;
	private DlnaContent currentContent = null;
	private DlnaContent nextContent = null;

	/**
	 * Matches exact strings only, so any other value, including null, is returned unchanged; for
	 * example "audio/dsf" becomes "audio/x-dsd" and "audio/flac" stays as it is.
	 */
	static private String normalizeDsdMimeType(final String mimeType) {
		for (final String type : new String[]{
				"audio/x-dsf", "audio/dsf",
				"audio/x-dff", "audio/dff"}) {
			if (type.equals(mimeType)) {
				return "audio/x-dsd";
			}
		}
		return mimeType;
	}

	private String buildCoverArtUrl(final long albumId) {
		PlayerMediaStore.Audio.CoverArt.CoverArtFileInfo coverArtFileInfo =
				PlayerMediaStore.getTrackCoverArtInfo(service, albumId, true);

		if (coverArtFileInfo == null) {
			return null;
		}

		String path = coverArtFileInfo.getPath();

		if (TextUtils.isEmpty(path)) {
			return null;
		}

		String basicUrl = "http://" + MobileContentsProvider.getHostAddress(service) + encodePath(path);

		StringBuilder sbUrl = new StringBuilder();
		String parameterString = "";

		sbUrl.append(basicUrl);
		sbUrl.append("?");

		// Only the first entry returned by getResAttrsList is used, and its protocol info is
		// wrapped between "!!" and "!!!!!".
		parameterString = "!!" + ResUtil.getResAttrsList(path, "image/jpeg").get(0).mProtocolInfo
				+ "!!!!!";
		// If encoding throws, the URL is returned ending in a bare "?"; UTF-8 is always available
		// in Java, so this branch is not expected to run.
		try {
			parameterString = URLEncoder.encode(parameterString, "UTF-8");
			sbUrl.append(parameterString);
		} catch (UnsupportedEncodingException e) {
		}
		return sbUrl.toString();
	}

	private DlnaContent toDlnaContent(final MetaData metaData) {
		if (metaData == null) {
			return null;
		}
		return initialContent.toContent(metaData);
	}

	/**
	 * Concatenates the device id prefix and the mediaId with no separator; a prefix X and mediaId
	 * 42 give "X42". The same id is embedded again in the resource parameter.
	 */
	private static String buildObjectId(final PlayItemInfo playItemInfo) {
		StringBuilder objectId = new StringBuilder();
		objectId.append(MobileContentsProvider.getDeviceId());
		objectId.append(playItemInfo.mediaId);
		return objectId.toString();
	}

	private MetaData toMetaData(final PlayItemInfo playItemInfo) {
		// mediaId -1 marks an empty slot; the null returned here makes toDlnaContent return null,
		// so that snapshot slot becomes null.
		if (playItemInfo .mediaId == -1) {
			return null;
		}

		MetaData metaData = new MetaData();

		metaData.objectId = buildObjectId(playItemInfo);

		metaData.parentId = "0";

		metaData.title = playItemInfo.title;

		metaData.upnpClass = "object.item.audioItem";

		metaData.album = playItemInfo.album;

		metaData.artist = playItemInfo.artist;

		metaData.albumArtUri = buildCoverArtUrl(playItemInfo.sourceId);

		// Milliseconds to whole seconds by integer division; 215999 ms becomes 215.
		metaData.duration = playItemInfo.duration / 1000;

		//Building resource information.
		String basicUrl = "http://" + MobileContentsProvider.getHostAddress(service) + encodePath(playItemInfo.filePath);

		StringBuilder sbUrl = new StringBuilder();
		String parameterString = "";

		sbUrl.append(basicUrl);
		sbUrl.append("?");
		final String mimeType = normalizeDsdMimeType(playItemInfo.mimeType);
		String mProtocolInfo =
				ResUtil.getResAttrsList(playItemInfo.filePath, mimeType).get(0).mProtocolInfo;

		// The layout is "!" id "!" protocolInfo "!" contentLength "!!" formatted duration "!!",
		// and the whole string is URL-encoded, so the "!" separators are percent-encoded as well.
		parameterString = "!" + buildObjectId(playItemInfo) + "!"
				+ mProtocolInfo + "!" +
				playItemInfo.contentLength + "!!" + MetaData.formatDuration(playItemInfo.duration)
				+ "!!";
		try {
			parameterString = URLEncoder.encode(parameterString, "UTF-8");
			sbUrl.append(parameterString);
		} catch (UnsupportedEncodingException e) {
		}
		SpLog.debug(TAG, "res=" + sbUrl.toString());

		MetaData.ResInfo resInfo = new MetaData.ResInfo(sbUrl.toString(), mProtocolInfo);

		ArrayList<MetaData.ResInfo> resInfoList = new ArrayList<MetaData.ResInfo>();
		resInfoList.add(resInfo);
		metaData.setResInfoList(resInfoList);
		return metaData;
	}



	/**
	 * Must be called before the queue is used; several methods below dereference service without
	 * checking it.
	 */
	@Override
	public void bindService(final PlaybackService service) {
		this.service = service;
	}

	@Override
	public int size() {
		return service.getPlayItemCount();
	}

	@Override
	public void setContents(final List<DlnaContent> contentList, final int playStartId) {
		SpLog.debug(TAG, "setPlayContents");
		updateChildren();
	}

	@Override
	public DlnaContent getAutoNextContent(){
		if(service.getRepeatMode() == RepeatMode.ONE){
			return getCurrent();
		}else{
			return getNext();
		}
	}

	@Override
	public DlnaContent getCurrent(){
		synchronized(this){
			return currentContent;
		}
	}

	@Override
	public DlnaContent getPrevious() {
		synchronized(this){
			return previousContent;
		}
	}

	/**
	 * Rebuilds all three slots from the service in one locked step, so readers never see a mix of
	 * old and new slots; with no service the old snapshot stays.
	 */
	private void updateChildren() {
		synchronized(this){
			if(service != null){
				previousContent = toDlnaContent(toMetaData(service.getPreviousPlayItemInfo()));
				currentContent = toDlnaContent(toMetaData(service.getCurrentPlayItemInfo()));
				nextContent = toDlnaContent(toMetaData(service.getNextPlayItemInfo()));
			}else{
				SpLog.debug(TAG, "updateChildren mService == null");
			}
		}
	}



	@Override
	public DlnaContent next() {
		synchronized(this){
			SpLog.debug(TAG, "next");
			if(service != null){
				service.nextSync();
				updateChildren();
				return getCurrent();
			}else {
				return null;
			}
		}
	}

	@Override
	public DlnaContent playNextAuto() {
		final DlnaContent current;
		SpLog.debug(TAG, "autoNext");
		if(service.getRepeatMode() == RepeatMode.ONE){
			current = getCurrent();
		}else{
			current = next();
		}
		return current;
	}
	@Override
	public PlayMode getPlayMode() {
		SpLog.debug(TAG, "getPlayMode");
		final PlayMode mode;
		if(service == null){
			return PlayMode.NORMAL;
		}

		if(service.getShuffleMode() == ShuffleMode.OFF){
			switch (service.getRepeatMode()) {
				case NONE:
					mode = PlayMode.NORMAL;
					break;
				case ONE:
					mode = PlayMode.REPEAT_ONE;
					break;
				case ALL:
					mode = PlayMode.REPEAT_ALL;
					break;
				default:
					mode = PlayMode.NORMAL;
					break;
			}
		}else{
			switch (service.getRepeatMode()) {
				case NONE:
					mode = PlayMode.SHUFFLE;
					break;
				case ONE:
					mode = PlayMode.REPEAT_ONE;
					break;
				case ALL:
					mode = PlayMode.SHUFFLE_REPEAT;
					break;
				default:
					mode = PlayMode.NORMAL;
					break;
			}
		}
		return mode;
	}

	@Override
	public DlnaContent previous() {
		synchronized(this){
			SpLog.debug(TAG, "previous");
			if(service != null){
				service.previousSync();
				updateChildren();
				return getCurrent();
			}else {
				return null;
			}
		}
	}

	@Override
	public void setPlayMode(final PlayMode playMode) {
		synchronized(this){
			SpLog.debug(TAG, "setPlayMode");
			if (service != null) {
				// RANDOM and SHUFFLE set the same modes, so after setPlayMode(RANDOM) getPlayMode
				// reports SHUFFLE; values not listed leave both modes untouched.
				switch (playMode) {
					case NORMAL:
						service.setRepeatMode(RepeatMode.NONE);
						service.setShuffleMode(ShuffleMode.OFF);
						break;
					case RANDOM:
						service.setRepeatMode(RepeatMode.NONE);
						service.setShuffleMode(ShuffleMode.ON);
						break;
					case SHUFFLE:
						service.setRepeatMode(RepeatMode.NONE);
						service.setShuffleMode(ShuffleMode.ON);

						break;
					case SHUFFLE_REPEAT:
						service.setRepeatMode(RepeatMode.ALL);
						service.setShuffleMode(ShuffleMode.ON);

						break;
					case REPEAT_ONE:
						service.setRepeatMode(RepeatMode.ONE);
						service.setShuffleMode(ShuffleMode.OFF);
						break;
					case REPEAT_ALL:
						service.setRepeatMode(RepeatMode.ALL);
						service.setShuffleMode(ShuffleMode.OFF);
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public void updateContents(final List<DlnaContent> contentList) {
		SpLog.debug(TAG, "updatePlayContents");
		updateChildren();
	}

	@Override
	public DlnaContent getNext() {
		synchronized(this){
			return nextContent;
		}
	}

  /**
   * Encode each path element with URLEncoder and join them together by URLs delemeter.
   */
  private String encodePath(final String path) {
    // Splitting with limit 0 drops trailing empty segments, so "/Music/My Song.mp3" becomes
    // "/Music/My%20Song.mp3" (the leading empty segment keeps the slash), while a trailing "/" is
    // lost; "+" is replaced because URLEncoder encodes spaces as "+".
    StringBuilder sb = new StringBuilder();
    String[] pathElements = path.split("/", 0);
    for (int i = 0; i < pathElements.length; i++) {
      try {
        sb.append(URLEncoder.encode(pathElements[i], "UTF-8").replace("+", "%20"));
        if (i < pathElements.length - 1) {
          sb.append("/");
        }
      } catch (UnsupportedEncodingException e) {
        //Should not occur.
      }
    }
    return sb.toString();
  }

}
