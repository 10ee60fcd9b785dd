/*
 * Builds an alarm option request for one alarm index and can also parse the same layout. setInfo
 * picks the option code from the class of the info object. setData reads the index, the option and
 * four info bytes from a frame. toStream writes the index and the option, then the info bytes and
 * a reserved 0 when info is set.
 */
package com.draratro.songpal.dsappli.command.timer;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.data.AlarmOptionInfo;
import com.draratro.songpal.dsappli.data.AlarmOptionInfoOnOff;
import com.draratro.songpal.dsappli.data.AlarmOptionInfoRepeatMode;
import com.draratro.songpal.dsappli.data.AlarmOptionInfoSoundSource;
import com.draratro.songpal.dsappli.data.AlarmOptionInfoVolume;
import com.draratro.songpal.dsappli.param.timer.AccessoryAlarmOption;

import java.io.ByteArrayOutputStream;

public class SetAlarmOptionInfo extends DsCommand {
	@SuppressWarnings("unused")
	private final int headerLength = 4;
	@SuppressWarnings("unused")
	private final int typeLength = 3;
	@SuppressWarnings("unused")
	private final int dataLength = 4;

	/**
	 * Alarm index written first in the payload; it is 1 until setIndex or setData changes it.
	 */
	private int index = 1;
	private AccessoryAlarmOption option = AccessoryAlarmOption.UNKNOWN;
	private AlarmOptionInfo info = null;

	public SetAlarmOptionInfo() {
		category = 0x03;
		commandCode = 0x13;
	}

	public void setInfo(AlarmOptionInfo info) {
		// Classes that match none of the four, null included, set UNKNOWN but are still stored as
		// info.
		if (info instanceof AlarmOptionInfoOnOff) {
			option = AccessoryAlarmOption.ON_OFF;

		} else if (info instanceof AlarmOptionInfoRepeatMode) {
			option = AccessoryAlarmOption.REPEAT;

		} else if (info instanceof AlarmOptionInfoSoundSource) {
			option = AccessoryAlarmOption.SOUND_SOURCE;

		} else if (info instanceof AlarmOptionInfoVolume) {
			option = AccessoryAlarmOption.VOLUME;

		} else {
			option = AccessoryAlarmOption.UNKNOWN;
		}

		this.info = info;
	}

	@Override
	public void setData(byte[] data) {
		index = toUnsigned(data[3]);
		option = AccessoryAlarmOption.fromValue(data[4]);

		// VOLUME_INDICATION is folded into UNKNOWN, so it gets no info object and its payload is
		// not parsed.
		if (option == AccessoryAlarmOption.VOLUME_INDICATION) {
			option = AccessoryAlarmOption.UNKNOWN;
		}

		switch (option) {
		case ON_OFF:
			info = new AlarmOptionInfoOnOff();
			break;

		case REPEAT:
			info = new AlarmOptionInfoRepeatMode();
			break;

		case SOUND_SOURCE:
			info = new AlarmOptionInfoSoundSource();
			break;

		case VOLUME:
			info = new AlarmOptionInfoVolume();
			break;

		default:
			info = null;
			break;
		}

		// Bytes 5 to 8 follow the index at byte 3 and the option at byte 4; they are read only
		// when a known option has built an info object.
		if (info != null) {
			byte[] payload = new byte[4];
			System.arraycopy(data, 5, payload, 0, 4);

			info.parseBytes(payload);
		}
	}

	@Override
	public ByteArrayOutputStream toStream() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		stream.write(normalizeCategory(category));
		stream.write(encodeCommand(category, commandCode));

		stream.write(7/* Data Size */);

		stream.write(index);
		stream.write(option.getCode());
		// With null info, only the index and option bytes follow the size. Otherwise its four
		// bytes and a reserved 0 follow, as in ReturnAlarmOptionInfo.
		if (info != null) {
			byte[] bytes = info.toBytes();
			stream.write(bytes, 0, bytes.length);
			stream.write(0);
		}

		return stream;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
