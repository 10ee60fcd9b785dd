/*
 * Static tempo helpers that replace missing values with defaults and compute a speed ratio and a
 * tempo difference, using neutral results when a BPM is unknown or zero.
 */
package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.PartyTrackExtraInfo;

class CrossfadeUtil
	{
	static int getBpmOrDefault(final PartyTrackExtraInfo _info, final int _iDefaultBpm)
		{
		   final Integer bpm = _info.getBpm();
		   return (bpm == null || bpm == CrossfadeInfo.NO_VALUE) ? _iDefaultBpm : bpm;
		}

	static int getValueOrDefault(final Integer _value, final int _iDefaultValue)
		{
		   return (_value == null) ? _iDefaultValue : _value;
		}

	/**
	 * Returns 1.0 for NO_VALUE or a zero next BPM; otherwise current/next, for example 128/160 =
	 * 0.8.
	 */
	static float getSpeedRatio(final int _iCurrentBpm, final int _iNextBpm)
		{
		if (_iNextBpm == CrossfadeInfo.NO_VALUE || _iCurrentBpm == CrossfadeInfo.NO_VALUE)
			return 1.0f;
		
		if (_iNextBpm == 0)
			return 1.0f;
		else
			return (float)_iCurrentBpm / (float)_iNextBpm;
		}

	/**
	 * A percentage of the current BPM. The 1000 returned for unknown or zero BPMs exceeds the
	 * default limit of 50, so tempo A falls back.
	 */
	static float getTempoDifference(final int _iCurrentBpm, final int _iNextBpm)
		{
		if (_iCurrentBpm == CrossfadeInfo.NO_VALUE || _iNextBpm == CrossfadeInfo.NO_VALUE)
			return 1000.0f;

		if (_iCurrentBpm == 0)
			return 1000.0f;
		else
			return Math.abs(_iCurrentBpm - _iNextBpm) / (float)_iCurrentBpm * 100.0f;
		}
	}
