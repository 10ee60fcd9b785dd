/*
 * Plans the crossfade between the current and the next track for the playback service. Its
 * settings live in fields, are persisted through ResumeInfo when they change, and some are also
 * pushed to the media player. prepareNextSequence fills the shared m_crossfadeInfo and the next
 * PlayItemSequence's fade window according to the mode, while applyCrossfadeOnSwitch sets the
 * player's fade-out for the current track. Fade points come from stored party-track extra info,
 * from item fields, or from a SilenceDetector. The detector runs synchronously for the next item,
 * or asynchronously for the current item, with its result posted to the service handler. release()
 * must come last, because it nulls the detector and the service.
 */
package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.localplayer.mediadb.medialib.TrackUtil;
import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.PartyTrackExtraInfo;
import com.draratro.songpal.util.SpLog;

class CrossfadeControl
	{
	private static final String TAG = CrossfadeControl.class.getSimpleName();

	/**
	 * The service reference is kept until release() nulls it, and every setter and prepare method
	 * dereferences it.
	 */
	CrossfadeControl(final PlaybackService playbackService)
		{
		m_playbackService = playbackService;
		}

	void onPlaybackPosition(final int _iPosition)
		{
		}
	
	void onPlaybackStopped()
		{
		
		}
	
	/**
	 * Acts only for the CROSSFADE and CROSSFADE_IMMEDIATE states; any other state leaves both
	 * m_crossfadeInfo and the sequence untouched. It first resets m_crossfadeInfo from the
	 * settings, then the mode helper may overwrite the BPMs, the fade-in start or duration, or
	 * switch crossfadeMode to ON_FF as a fallback.
	 */
	void prepareNextSequence(final int _iFetchNextState, final PlaybackService.PlayItemSequence _nextSequence)
		{
		// crossfade
		if ((_iFetchNextState == NativeConst.FetchNextState.CROSSFADE.getValue()) ||
			(_iFetchNextState == NativeConst.FetchNextState.CROSSFADE_IMMEDIATE.getValue()))
			{
			m_crossfadeInfo.crossfadeMode = m_crossfadeMode;
			m_crossfadeInfo.skipSilenceMode = m_skipSilenceMode;
			m_crossfadeInfo.fadeInStartTime = m_iCrossfadeTime;
			// With CROSSFADE_IMMEDIATE the fade-out end is 0; otherwise it is the VF fade time,
			// 5000 by default.
			m_crossfadeInfo.fadeOutEndTime = _iFetchNextState == NativeConst.FetchNextState.CROSSFADE_IMMEDIATE.getValue() ? 0 : m_iVfFadeTime;
			// Reset so that BPMs from an earlier transition don't carry over; only the OFF_MIX and
			// tempo helpers set them again.
			m_crossfadeInfo.currentBpm = m_crossfadeInfo.nextBpm = CrossfadeInfo.NO_VALUE;
			m_crossfadeInfo.fadeInDuration = m_iTempoFadeInTime;

			switch(m_crossfadeMode)
				{
				case OFF:
					break;
				case OFF_MIX:
					prepareOffMix(_nextSequence);
					break;
				case ON_FF:
				case ON_VF:
					applySilenceSkip(_nextSequence);
					break;
				case ON_TEMPO_A:
					prepareNextTempoDetectA(_nextSequence);
					break;
				case ON_TEMPO_B:
					prepareNextTempoDetectB(_nextSequence);
					break;
				default:
					break;
				}

			// This runs after the mode helper, so the helper's "last == 0" fade-out choice was
			// made on the value passed in.
			if (m_playbackService.getPlayState() != Const.PlayState.PLAYING)
				{
				_nextSequence.last = 1;
				}
			}
		}
	
	/**
	 * The listener is cleared before the detector is released. The service is then nulled, which
	 * onSilenceDetected checks for posts that run later.
	 */
	void release()
		{
		if (m_silenceDetector != null)
			{
			m_silenceDetector.clearListener();
			m_silenceDetector.release();
			m_silenceDetector = null;
			}
		m_playbackService = null;
		}

	/**
	 * The requested mode is stored and persisted even in remote mode, so getCrossfadeMode reports
	 * it, but in that case the player is given OFF.
	 */
	void setCrossfadeMode(Const.CrossfadeMode mode, boolean bIsRemoteMode)
		{
		m_crossfadeMode = mode;
		ResumeInfo.setCrossfadeMode(m_playbackService.getApplicationContext(), m_crossfadeMode);
		if (bIsRemoteMode)
			mode = Const.CrossfadeMode.OFF;
		m_playbackService.getMediaPlayer().setCrossfadeMode(mode);
		}

	Const.CrossfadeMode getCrossfadeMode()
		{
		return m_crossfadeMode;
		}

	/**
	 * Returns true only when the player reports muted and the change stays within one group: OFF
	 * to OFF, ON_VF to ON_VF, or between any two modes that are neither. For example, ON_FF to
	 * ON_TEMPO_A gives true, while ON_FF to ON_VF or ON_FF to OFF gives false.
	 */
	boolean isCrossfadeModeAllowed(final Const.CrossfadeMode mode)
		{
		IMediaPlayer mediaPlayer = m_playbackService.getMediaPlayer();
		if (!mediaPlayer.isMuted())
			return false;

		if (m_crossfadeMode == Const.CrossfadeMode.OFF && mode != Const.CrossfadeMode.OFF)
			return false;
		else if (m_crossfadeMode != Const.CrossfadeMode.OFF && mode == Const.CrossfadeMode.OFF)
			return false;
		else if (m_crossfadeMode == Const.CrossfadeMode.ON_VF && mode != Const.CrossfadeMode.ON_VF)
			return false;
		else if (m_crossfadeMode != Const.CrossfadeMode.ON_VF && mode == Const.CrossfadeMode.ON_VF)
			return false;
		return true;
		}

	/**
	 * An unchanged value returns early, so nothing is persisted again.
	 */
	void setSkipSilenceMode(final Const.CrossfadeSkipSilence mode)
		{
		if (m_skipSilenceMode == mode)
			return;
		m_skipSilenceMode = mode;
		ResumeInfo.setCrossfadeSkipSilence(m_playbackService.getApplicationContext(), mode);
		}

	/**
	 * Accepts 1000 to 12000 ms inclusive; any other value returns OTHER_ERROR and changes nothing.
	 * An equal value returns SUCCESS without persisting it or calling the player.
	 */
	Const.Error setCrossfadeDuration(final int _iMilliseconds)
		{
		if (!(_iMilliseconds >= 1000 && _iMilliseconds <= 12000))
			return Const.Error.OTHER_ERROR;

		if (m_iCrossfadeTime == _iMilliseconds)
			return Const.Error.SUCCESS;

		m_iCrossfadeTime = _iMilliseconds;
		ResumeInfo.setCrossfadeTime(m_playbackService.getApplicationContext(), m_iCrossfadeTime);

		// The new duration is passed to the player through setBalance.
		m_playbackService.getMediaPlayer().setBalance(m_iCrossfadeTime);

		return Const.Error.SUCCESS;
		}

	int getCrossfadeDuration()
		{
		return m_iCrossfadeTime;
		}

	/**
	 * No range check; the value becomes the fade-in duration and the tempo-A speedChangeTime.
	 */
	void setTempoFadeInTime(final int _iMilliseconds)
		{
		if (m_iTempoFadeInTime == _iMilliseconds)
			return;

		m_iTempoFadeInTime = _iMilliseconds;
		ResumeInfo.setCrossfadeSpeedChangeTime(m_playbackService.getApplicationContext(), m_iTempoFadeInTime);
		}

	/**
	 * A percentage compared with CrossfadeUtil.getTempoDifference in tempo A; it has no range
	 * check.
	 */
	void setTempoDifferenceLimit(final int _iTempoDifferenceLimit)
		{
		if (m_iTempoDifferenceLimit == _iTempoDifferenceLimit)
			return;

		m_iTempoDifferenceLimit = _iTempoDifferenceLimit;
		ResumeInfo.setCrossfadeTempoMatchThreshold(m_playbackService.getApplicationContext(), m_iTempoDifferenceLimit);
		}

	/**
	 * Serves as the current BPM in tempo B and as the fallback when a track's BPM is missing.
	 */
	void setDefaultBpm(final int _iDefaultBpm)
		{
		if (m_iDefaultBpm == _iDefaultBpm)
			return;

		m_iDefaultBpm = _iDefaultBpm;
		ResumeInfo.setCrossfadeFixedBpm(m_playbackService.getApplicationContext(), m_iDefaultBpm);
		}

	/**
	 * Persisted as the fixed start offset; tempo B scales it by the speed ratio to cap the
	 * fade-out end.
	 */
	void setTempoFadeOutTime(final int _iMilliseconds)
		{
		if (m_iTempoFadeOutTime == _iMilliseconds)
			return;

		m_iTempoFadeOutTime = _iMilliseconds;
		ResumeInfo.setCrossfadeFixedStartOffset(m_playbackService.getApplicationContext(), m_iTempoFadeOutTime);
		}

	/**
	 * Besides persisting the value, it updates the player's fade-in time and the fadeOutEndTime
	 * used by the next non-immediate crossfade.
	 */
	void setVfFadeDuration(final int _iMilliseconds)
		{
		if (m_iVfFadeTime == _iMilliseconds)
			return;

		m_iVfFadeTime = _iMilliseconds;
		ResumeInfo.setCrossfadePrepareTime(m_playbackService.getApplicationContext(), m_iVfFadeTime);
		m_playbackService.getMediaPlayer().setFadeInTime(m_iVfFadeTime);
		}

	int getVfFadeDuration()
		{
		return m_iVfFadeTime;
		}

	/**
	 * Configures the player for the current track's fade-out. OFF and OFF_MIX do nothing; the
	 * tempo modes fall back to applyFallbackCrossfade when their stored data is missing.
	 */
	void applyCrossfadeOnSwitch()
		{
		switch(m_crossfadeMode)
			{
			case OFF:
				break;
			case OFF_MIX:
				break;
			case ON_FF:
			case ON_VF:
				applyFallbackCrossfade();
				break;
			case ON_TEMPO_A:
				prepareTempoDetectA();
				break;
			case ON_TEMPO_B:
				prepareTempoDetectB();
				break;
			default:
				break;
			}
		}

	//
	// private functions
	//

	private void applySilenceSkip(final PlaybackService.PlayItemSequence _nextSequence)
		{
		// Needs skip-silence ON. Items with no info, no title or a duration below 30000 keep
		// their fade fields unchanged.
		if (m_skipSilenceMode != Const.CrossfadeSkipSilence.ON)
			return;

		PlayItemInfo nextInfo = _nextSequence.info;
		if (nextInfo == null || nextInfo.title == null || nextInfo.duration < 30000)
			return;

		// When both are non-null, rating supplies the stored fade-in start and year the fade-out
		// end. Otherwise the detector's startSync is called and its results are read as soon as it
		// returns.
		Integer fadeInStartTime = nextInfo.rating;
		Integer fadeOutEndTime  = nextInfo.year;
		if (fadeInStartTime != null && fadeOutEndTime != null)
			{
			_nextSequence.fadeInStartTime = fadeInStartTime;
			_nextSequence.fadeOutEndTime  = fadeOutEndTime;

			SpLog.debug(TAG, "Get fadeOutStartTime from database. fadeInStartTime=" + fadeInStartTime +
						 ", fadeOutEndTime=" + fadeOutEndTime);
			}
		else
			{
			SpLog.debug(TAG, "SilenceDetector#startSync");

			ensureSilenceDetector();
			m_silenceDetector.startSync(nextInfo.title, nextInfo.format, nextInfo.sourceId);

			SpLog.debug(TAG, "SilenceDetector#startSync exit");
			// A result of -1 leaves the sequence's existing value in place.
			if (m_silenceDetector.getFirstResult() != -1)
				_nextSequence.fadeInStartTime = m_silenceDetector.getFirstResult();
			if (m_silenceDetector.getSecondResult() != -1)
				_nextSequence.fadeOutEndTime = m_silenceDetector.getSecondResult();

			// 解析結果を保存しておく。
			TrackUtil.setCrossfadeTimes(m_playbackService, nextInfo.sourceId,
					m_silenceDetector.getFirstResult(), m_silenceDetector.getSecondResult());
			}

		// The fade-in ends one crossfade time after it starts, capped at duration minus the
		// crossfade time; e.g. duration 200000, start 1500, crossfade 6000 gives min(194000,
		// 7500) = 7500.
		_nextSequence.fadeInEndTime = Math.min(nextInfo.duration - m_iCrossfadeTime, _nextSequence.fadeInStartTime + m_iCrossfadeTime);
		if (_nextSequence.last == 0)
			{
			// Fade-out is applied only when last is 0. For example, end 195000 with crossfade 6000
			// starts at 189000, and the floor of 0 covers ends shorter than the crossfade.
			_nextSequence.fadeOutStartTime = Math.max(0, _nextSequence.fadeOutEndTime - m_iCrossfadeTime);
			}
		else
			{
			// fadeOut処理をしない
			_nextSequence.fadeOutStartTime = 0;
			_nextSequence.fadeOutEndTime = 0;
			}
		}

	/**
	 * Runs when skip-silence is any mode other than OFF, unlike applySilenceSkip, which needs ON.
	 * The current item also needs a title and at least 30000 ms.
	 */
	private void applyFallbackCrossfade()
		{
		if (m_skipSilenceMode == Const.CrossfadeSkipSilence.OFF)
			return;

		PlayItemInfo currentInfo = m_playbackService.getCurrentPlayItemInfo();
		if (currentInfo.duration < 30000 || currentInfo.title == null)
			return;

		Integer fadeOutEndTime  = currentInfo.year;
		if (fadeOutEndTime != null)
			{
			SpLog.debug(TAG, "Get fadeOutStartTime from database. fadeOutEndTime=" + fadeOutEndTime);
			IMediaPlayer mediaPlayer = m_playbackService.getMediaPlayer();
			// The preamp level gets end minus crossfade, floored at 0, and setSpeed gets the end
			// itself; for example, end 200000 gives 194000 and 200000.
			mediaPlayer.setPreampLevel(Math.max(0, fadeOutEndTime - m_iCrossfadeTime));
			mediaPlayer.setSpeed(fadeOutEndTime);
			}
		else
			{
			ensureSilenceDetector();
			// Asynchronous; the result reaches the player later through onSilenceDetectorResult
			// and onSilenceDetected.
			m_silenceDetector.start(currentInfo.title, currentInfo.format, currentInfo.sourceId);
			}
		}

	/**
	 * Returns info only for PARTY_QUEUE_TRACKS queries, so outside a party queue the mix and tempo
	 * modes see no BPM and take their fallbacks.
	 */
	private PartyTrackExtraInfo getPartyTrackExtraInfo(final long _dbId)
		{
		PlayItemQuery playItemQuery = m_playbackService.getPlayItemQuery();
		if (playItemQuery == null)
			return null;

		if (playItemQuery.getType() != PlayItemQuery.Type.PARTY_QUEUE_TRACKS)
			return null;

		return new PartyTrackExtraInfo.Creator(_dbId).load(m_playbackService);
		}

	// Applies the result of an asynchronous silence detection to the current track and stores it
	private void onSilenceDetected(final int _iFadeOutEndTime, final long _sourceId)
		{
		// The post may run after release() has nulled these fields, so it returns without touching
		// anything.
		if (m_silenceDetector == null || m_playbackService == null)
			return;
		m_silenceDetector.stop();
		// -1 means no end was found; the player is left alone, but both detector results are still
		// stored.
		if (_iFadeOutEndTime != -1)
			{
			IMediaPlayer mediaPlayer = m_playbackService.getMediaPlayer();
			mediaPlayer.setPreampLevel(Math.max(0, _iFadeOutEndTime - m_iCrossfadeTime));
			mediaPlayer.setSpeed(_iFadeOutEndTime);
			}
		TrackUtil.setCrossfadeTimes(m_playbackService, _sourceId,
				m_silenceDetector.getFirstResult(), m_silenceDetector.getSecondResult());
		}

	/**
	 * Moves the result onto the service handler. The fade-in start is dropped here because only
	 * the current track's fade-out is applied.
	 */
	private void onSilenceDetectorResult(final long _sourceId, final int _iFadeInStartTime, final int _iFadeOutEndTime)
		{
		m_playbackService.getHandler().post(() -> onSilenceDetected(_iFadeOutEndTime, _sourceId));
		}

	/**
	 * Writes only to m_crossfadeInfo: the two BPMs and a fade-in start of 0. The sequence's fade
	 * fields stay unchanged.
	 */
	private void prepareOffMix(final PlaybackService.PlayItemSequence _nextSequence)
		{
		PlayItemInfo nextInfo = _nextSequence.info;
		if (nextInfo == null || nextInfo.title == null)
			return;

		PlayItemInfo currentInfo = m_playbackService.getCurrentPlayItemInfo();

		PartyTrackExtraInfo currentExtraInfo = getPartyTrackExtraInfo(currentInfo.sourceId);
		PartyTrackExtraInfo nextExtraInfo    = getPartyTrackExtraInfo(nextInfo.sourceId);

		int currentBpm = (currentExtraInfo == null) ? CrossfadeInfo.NO_VALUE : CrossfadeUtil.getBpmOrDefault(currentExtraInfo, CrossfadeInfo.NO_VALUE);
		int nextBpm = (nextExtraInfo == null) ? CrossfadeInfo.NO_VALUE : CrossfadeUtil.getBpmOrDefault(nextExtraInfo, CrossfadeInfo.NO_VALUE);

		m_crossfadeInfo.currentBpm   = currentBpm;
		m_crossfadeInfo.nextBpm      = nextBpm;
		m_crossfadeInfo.fadeInStartTime = 0;
		}

	/**
	 * Creates the detector once and reuses it for both sync and async runs; the listener is
	 * attached only at creation.
	 */
	private void ensureSilenceDetector()
		{
		if (m_silenceDetector != null)
			return;

		m_silenceDetector = new SilenceDetector();
		m_silenceDetector.setListener((sourceId, fadeInStartTime, fadeOutEndTime) ->
				onSilenceDetectorResult(sourceId, fadeInStartTime, fadeOutEndTime));
		}

	/**
	 * Needs a stored fade-out end for the current track; otherwise it uses the silence-based
	 * fallback.
	 */
	private void prepareTempoDetectA()
		{
		SpLog.debug(TAG, "prepareTempoDetectA");

		PlayItemInfo currentInfo = m_playbackService.getCurrentPlayItemInfo();

		PartyTrackExtraInfo currentExtraInfo = getPartyTrackExtraInfo(currentInfo.sourceId);

		if (currentExtraInfo == null || currentExtraInfo.getFadeOutEndTime() == null)
			{
			applyFallbackCrossfade();
			return;
			}

		final int fadeOutEndTime = CrossfadeUtil.getValueOrDefault(currentExtraInfo.getFadeOutEndTime(), currentInfo.duration);
		SpLog.debug(TAG, "prepareTempoDetectA fadeOutEndTime=" + fadeOutEndTime);

		IMediaPlayer mediaPlayer = m_playbackService.getMediaPlayer();
		mediaPlayer.setFadeCurve(1.0f, 1.0f, 0);
		// For example, a stored end of 200000 with crossfade 6000 gives a preamp level of 194000,
		// floored at 0.
		mediaPlayer.setPreampLevel(Math.max(0, fadeOutEndTime - m_iCrossfadeTime));
		mediaPlayer.setSpeed(fadeOutEndTime);
		}

	/**
	 * The BPMs are written to m_crossfadeInfo before the completeness check, so a fallback
	 * transition still carries them.
	 */
	private void prepareNextTempoDetectA(final PlaybackService.PlayItemSequence _nextSequence)
		{
		PlayItemInfo nextInfo = _nextSequence.info;
		if (nextInfo == null || nextInfo.title == null)
			return;

		PlayItemInfo currentInfo = m_playbackService.getCurrentPlayItemInfo();

		PartyTrackExtraInfo currentExtraInfo = getPartyTrackExtraInfo(currentInfo.sourceId);
		PartyTrackExtraInfo nextExtraInfo    = getPartyTrackExtraInfo(nextInfo.sourceId);

		int currentBpm = (currentExtraInfo == null) ? CrossfadeInfo.NO_VALUE : CrossfadeUtil.getBpmOrDefault(currentExtraInfo, CrossfadeInfo.NO_VALUE);
		int nextBpm = (nextExtraInfo == null) ? CrossfadeInfo.NO_VALUE : CrossfadeUtil.getBpmOrDefault(nextExtraInfo, CrossfadeInfo.NO_VALUE);

		m_crossfadeInfo.currentBpm   = currentBpm;
		m_crossfadeInfo.nextBpm      = nextBpm;

		m_crossfadeInfo.fadeInDuration = m_iTempoFadeInTime;

		// Every stored field is required; if any is missing, the mode becomes ON_FF and silence
		// skipping decides the fades.
		if (currentExtraInfo == null || nextExtraInfo == null || currentExtraInfo.getBpm() == null || nextExtraInfo.getFadeInStartTime() == null || nextExtraInfo.getFadeOutEndTime() == null || nextExtraInfo.getBpm() == null)
			{
			// fallback
			m_crossfadeInfo.crossfadeMode = Const.CrossfadeMode.ON_FF;
			applySilenceSkip(_nextSequence);
			return;
			}

		final int fadeInStartTime = CrossfadeUtil.getValueOrDefault(nextExtraInfo.getFadeInStartTime(), 0);
		final int fadeOutEndTime  = CrossfadeUtil.getValueOrDefault(nextExtraInfo.getFadeOutEndTime(),  nextInfo.duration);

		// The difference is measured relative to the current BPM. For example, 120 to 150 gives
		// 25%, which is within the default limit of 50, while 120 to 200 gives 66.7%, which falls
		// back.
		float tempoDifference = CrossfadeUtil.getTempoDifference(currentBpm, nextBpm);
		SpLog.debug(TAG, "prepareNextTempoDetectA currentBpm=" + currentBpm + " nextBpm=" + nextBpm + " tempoDifference=" + tempoDifference + " fadeInStartTime=" + fadeInStartTime + " fadeOutEndTime=" + fadeOutEndTime);
		if (tempoDifference > m_iTempoDifferenceLimit)
			{
			// fallback
			m_crossfadeInfo.crossfadeMode = Const.CrossfadeMode.ON_FF;
			applySilenceSkip(_nextSequence);
			return;
			}

		_nextSequence.fadeInStartTime = fadeInStartTime;
		// Same rule as in applySilenceSkip: the fade-in lasts one crossfade time, capped at
		// duration minus crossfade.
		_nextSequence.fadeInEndTime   = Math.min(nextInfo.duration - m_iCrossfadeTime, fadeInStartTime + m_iCrossfadeTime);
		if (_nextSequence.last == 0)
			{
			_nextSequence.fadeOutStartTime = Math.max(0, fadeOutEndTime - m_iCrossfadeTime);
			_nextSequence.fadeOutEndTime   = fadeOutEndTime;
			}
		else
			{
			// fadeOut処理をしない
			_nextSequence.fadeOutStartTime = 0;
			_nextSequence.fadeOutEndTime = 0;
			}

		// The start speed is current/next (for example, 120/150 = 0.8), with normal speed 1.0
		// reached over the tempo fade-in time.
		_nextSequence.startSpeed  = CrossfadeUtil.getSpeedRatio(currentBpm, nextBpm);
		_nextSequence.normalSpeed = 1.0f;
		_nextSequence.speedChangeTime = m_iTempoFadeInTime;
		}

	/**
	 * Scales the crossfade and tempo fade-out by defaultBpm/bpm and caps the fade-out end at their
	 * sum. For example, default 128 and bpm 160 give 0.8, so 4800 and 48000; a stored end of
	 * 200000 becomes 52800, with its start at 48000.
	 */
	private void prepareTempoDetectB()
		{
		SpLog.debug(TAG, "prepareTempoDetectB");

		PlayItemInfo currentInfo = m_playbackService.getCurrentPlayItemInfo();

		PartyTrackExtraInfo currentExtraInfo = getPartyTrackExtraInfo(currentInfo.sourceId);

		// The fade-out end and the BPM must both be stored, or the silence-based fallback is used.
		if (currentExtraInfo == null || currentExtraInfo.getFadeOutEndTime() == null || currentExtraInfo.getBpm() == null)
			{
			applyFallbackCrossfade();
			return;
			}

		int bpm = CrossfadeUtil.getBpmOrDefault(currentExtraInfo, m_iDefaultBpm);
		float speed = CrossfadeUtil.getSpeedRatio(m_iDefaultBpm, bpm);
		int tempoFadeOutTime = (int)(m_iTempoFadeOutTime * speed);
		int crossfadeTime    = (int)(m_iCrossfadeTime * speed);

		int fadeOutEndTime   = CrossfadeUtil.getValueOrDefault(currentExtraInfo.getFadeOutEndTime(), currentInfo.duration);

		fadeOutEndTime = Math.min(fadeOutEndTime, crossfadeTime + tempoFadeOutTime);
		final int fadeOutStartTime = Math.max(0, fadeOutEndTime - crossfadeTime);

		SpLog.debug(TAG, "prepareTempoDetectB bpm=" + bpm + " fadeOutEndTime=" + fadeOutEndTime);

		IMediaPlayer mediaPlayer = m_playbackService.getMediaPlayer();
		mediaPlayer.setFadeCurve(speed, speed, 0);
		mediaPlayer.setPreampLevel(fadeOutStartTime);
		mediaPlayer.setSpeed(fadeOutEndTime);
		}

	private void prepareNextTempoDetectB(final PlaybackService.PlayItemSequence _nextSequence)
		{
		PlayItemInfo nextInfo = _nextSequence.info;
		if (nextInfo == null || nextInfo.title == null)
			{
			SpLog.debug(TAG, "prepareNextTempoDetectB: info == null");
			return;
			}

		// Both BPMs are set to the default, which makes the default BPM the common target tempo.
		final int currentBpm = m_iDefaultBpm;
		m_crossfadeInfo.currentBpm = currentBpm;
		m_crossfadeInfo.nextBpm    = currentBpm;

		m_crossfadeInfo.fadeInDuration = 0;

		PartyTrackExtraInfo nextExtraInfo = getPartyTrackExtraInfo(nextInfo.sourceId);
		if (nextExtraInfo == null || nextExtraInfo.getFadeInStartTime() == null || nextExtraInfo.getFadeOutEndTime() == null || nextExtraInfo.getBpm() == null)
			{
			SpLog.debug(TAG, "prepareNextTempoDetectB: nextExtraInfo == null");

			// fallback
			m_crossfadeInfo.crossfadeMode = Const.CrossfadeMode.ON_FF;
			applySilenceSkip(_nextSequence);
			return;
			}

		int nextBpm = CrossfadeUtil.getBpmOrDefault(nextExtraInfo, m_iDefaultBpm);
		// defaultBpm/nextBpm; for example, 128/160 = 0.8, and a missing or zero BPM gives 1.0.
		float speed = CrossfadeUtil.getSpeedRatio(currentBpm, nextBpm);

		int tempoFadeOutTime = (int)(m_iTempoFadeOutTime * speed);
		int crossfadeTime    = (int)(m_iCrossfadeTime * speed);

		int fadeInSpTime     = CrossfadeUtil.getValueOrDefault(nextExtraInfo.getFadeInStartTime(), 0);
		int fadeOutSpTime    = CrossfadeUtil.getValueOrDefault(nextExtraInfo.getFadeOutEndTime(),  nextInfo.duration);

		// e.g. duration 240000, stored start 2000, stored end 235000, speed 0.8 (crossfade 4800,
		// fade-out 48000) give: fade-in start min(32000, 230400) = 32000, fade-in end 36800,
		// fade-out end min(240000, 89600) = 89600, fade-out start 84800. On short tracks the
		// duration term wins, and max 0 keeps the start non-negative.
		int fadeInStartTime  = Math.max(0, Math.min(fadeInSpTime + m_iMinCrossfadeTrackLength, nextInfo.duration - crossfadeTime * 2));
		int fadeInEndTime    = Math.min(Math.max(fadeInStartTime + crossfadeTime, crossfadeTime), nextInfo.duration);
		int fadeOutEndTime   = Math.min(Math.max(fadeOutSpTime, nextInfo.duration), fadeInStartTime + crossfadeTime * 2 + tempoFadeOutTime);
		int fadeOutStartTime = Math.min(Math.max(fadeOutEndTime - crossfadeTime, crossfadeTime), nextInfo.duration - crossfadeTime);

		SpLog.debug(TAG, "prepareNextTempoDetectB nextBpm=" + nextBpm + " speed=" + speed +
					" fadeInStartTime=" + fadeInStartTime + " fadeInEndTime=" + fadeInEndTime + " fadeOutStartTime=" + fadeOutStartTime +
					" fadeOutEndTime=" + fadeOutEndTime);

		_nextSequence.fadeInStartTime = fadeInStartTime;
		_nextSequence.fadeInEndTime   = fadeInEndTime;
		if (_nextSequence.last == 0)
			{
			_nextSequence.fadeOutStartTime = fadeOutStartTime;
			_nextSequence.fadeOutEndTime   = fadeOutEndTime;
			}
		else
			{
			// fadeOut処理をしない
			_nextSequence.fadeOutStartTime = 0;
			_nextSequence.fadeOutEndTime = 0;
			}

		// The start and normal speeds are equal and the change time is 0, so the speed stays
		// constant, unlike tempo A, which moves to 1.0.
		_nextSequence.startSpeed = speed;
		_nextSequence.normalSpeed = speed;
		_nextSequence.speedChangeTime = 0;
		}


	private PlaybackService  m_playbackService;
	/**
	 * Starts from the ResumeInfo defaults; the setters persist changes but do not read stored
	 * values back.
	 */
	private Const.CrossfadeMode  m_crossfadeMode  = ResumeInfo.defaultCrossfadeMode;
	private int  m_iCrossfadeTime   = 6000; // millisecond (the default is 6 sec.)
	private Const.CrossfadeSkipSilence  m_skipSilenceMode = ResumeInfo.defaultCrossfadeSkipSilence;
	private int  m_iTempoFadeInTime = 5000; // millisecond (the default is 5 sec.)
	/**
	 * Compared against the percentage returned by getTempoDifference.
	 */
	private int  m_iTempoDifferenceLimit = 50; // percentage
	private int  m_iDefaultBpm          = 128;
	/**
	 * Added to the stored fade-in start in tempo B, so the fade-in begins at least this far into
	 * the next track.
	 */
	private int  m_iMinCrossfadeTrackLength = 30000; // millisecond
	private int  m_iTempoFadeOutTime = 60000; // millisecond
	private int  m_iVfFadeTime = 5000; // millisecond
	/**
	 * Final and shared: each crossfade call to prepareNextSequence resets it, and its helpers
	 * overwrite it.
	 */
	private final  CrossfadeInfo  m_crossfadeInfo    = new CrossfadeInfo();
	/**
	 * Created lazily by ensureSilenceDetector and set to null by release().
	 */
	private SilenceDetector  m_silenceDetector;
	
	}
