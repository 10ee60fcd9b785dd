/*
 * Mutable per-alarm state with defaults: disabled, 00:00, ONE_DAY, BUZZER, FM, volume 0, preset 0.
 */
package com.draratro.songpal.app.protocol.dsappli.data;

import com.draratro.songpal.dsappli.param.BandNumber;
import com.draratro.songpal.dsappli.param.timer.Repeat;
import com.draratro.songpal.dsappli.param.timer.SoundSource;

public class DSappliAlarmData {

    /**
     * This is the only final field, so an instance stays tied to one alarm.
     */
    public final Alarm alarm;

    public boolean enabled = false;
    public int hour = 0;
    public int minute = 0;
    public Repeat repeat = Repeat.ONE_DAY;

    public SoundSource soundSource = SoundSource.BUZZER;

    public BandNumber band = BandNumber.FM;
    public int volume = 0;
    public int presetNumber = 0;

    public DSappliAlarmData(Alarm alarm) {
        this.alarm = alarm;
    }

}
