/*
 * Mutable holder for one transition's crossfade parameters, where NO_VALUE (-1) marks an unknown
 * BPM.
 */
package com.draratro.songpal.localplayer.playbackservice;

public class CrossfadeInfo
	{
	public static int NO_VALUE = -1;
	
	public Const.CrossfadeMode  crossfadeMode      = Const.CrossfadeMode.OFF;
	public Const.CrossfadeSkipSilence  skipSilenceMode  = Const.CrossfadeSkipSilence.OFF;
	
	public int  fadeInStartTime  = 0;
	public int  fadeOutEndTime   = 0;
	
	public int  currentBpm       = NO_VALUE;
	public int  nextBpm          = NO_VALUE;
	
	public int  fadeInDuration   = 0;
	}
