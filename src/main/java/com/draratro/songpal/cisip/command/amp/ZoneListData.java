/*
 * Parses a zone-list reply. Byte 4 holds the zone count, then each zone takes 3 bytes from index
 * 5, and only the first of those bytes is read for two flags. The results are kept until
 * getZoneList copies them out, and getZoneList throws until a frame has been parsed.
 */
package com.draratro.songpal.cisip.command.amp;

import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;

public final class ZoneListData extends CisCommand {
	private static final String tag = ZoneListData.class.getSimpleName();
	
	private int zoneCount;
	private ArrayList<ZoneData> zones; 
	private boolean parsed = false;
	
	public ZoneListData() {
		commandCode = 0xA8A2;
	}

	private ZoneData parseZone(byte[] stream, int pointer) {
		ZoneData zd = null;
		
		byte col1 = stream[pointer];
		// The unsigned shift by 6 moves bits 6 and 7 down to bits 0 and 1. So 0xC0 gives 3 and
		// sets both flags, and 0x40 sets only flagOne.
		col1 = (byte) (ByteDump.toUnsignedInt(col1) >>> 6);
		
		boolean flagOne = false;
		boolean flagTwo = false;
		
		if ((col1 & 0x01) == 0x01) {
			flagOne = true;
		}

		if (((col1 >>> 1) & 0x01) == 0x01) {
			flagTwo = true;
		}
		
		zd = new ZoneData(flagOne, flagTwo);
		
		return zd;
	}

	@Override
	public void setCommandStream(byte[] stream) {
		byte zc = stream[4];
		zoneCount = ByteDump.toUnsignedInt(zc);
		
		// A new list is made for each parse, so a second frame replaces the zones rather than
		// appending to them.
		zones = new ArrayList<>();
		
		// Zone i starts at 5 + 3i, so a count of 2 reads bytes 5 and 8, and a count of 0 leaves
		// the list empty. The array must reach the last zone's first byte.
		int pointer = 5;
		
		for(int i = 0; i < zoneCount; i++) {
			ZoneData zn = parseZone(stream, pointer);
			
			if(zn != null) {
				zones.add(zn);
			}
			
			pointer += 3;
		}

		if(zones.size() != zoneCount) {
			SpLog.error(tag, "Zone Datas size != Zone Count");
		}
		
		parsed = true;
	}
	
	public ZoneList getZoneList() {
		if(!parsed) {
			throw new IllegalStateException("setCommandStream(byte[]) has NOT been called.");
		}
		
		// Copies into a new list so callers cannot change the stored zones; the ZoneData values
		// are immutable and shared.
		ArrayList<ZoneData> list = new ArrayList<>();
		
		list.addAll(zones);
		
		return new ZoneList(zoneCount, list);
	}
	
	public static final class ZoneList {
		public final int zoneCount;
		public final ArrayList<ZoneData> zones;
		
		private ZoneList(int zoneCount, ArrayList<ZoneData> zones) {
			this.zoneCount = zoneCount;
			this.zones = zones;
		}
	}
	
	public static final class ZoneData {
		public final boolean flagOne;
		public final boolean flagTwo;
		
		private ZoneData(boolean flagOne, boolean flagTwo) {
			this.flagOne = flagOne;
			this.flagTwo = flagTwo;
		}
	}
}
