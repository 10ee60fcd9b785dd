/*
 * Holds three strings read once from app string resources through SongPal's context at class
 * initialization, used by CalDeviceIdLoader's init params.
 */
package com.draratro.songpal.app.actionlog;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;

/**
 * CAL利用の際に必要な設定値。
 */
final class CALConfig {
    final static String csxServerUrl = SongPal.getContext().getString(R.string.q1);
    final static String distributionUrl = SongPal.getContext().getString(R.string.p1);
    final static String distributionCertificateUrl = SongPal.getContext().getString(R.string.o1);
}
