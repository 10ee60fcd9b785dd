/*
 * Defines the integer codes the playback service uses for commands, play state, output and input,
 * errors and sound settings, with one enum per setting and a fixed int attached to each constant.
 * Most enums pair getValue() with a static fromValue() that scans values() for a matching code.
 * When nothing matches, fromValue() returns a default chosen per enum, so decoding a stored or
 * received int never gives null and never throws. UsbPlayerMode follows the same pattern under the
 * names getCode() and fromCode(). PlayItemListOrder has no decoder, and BluetoothCodec has neither
 * accessor.
 */
package com.draratro.songpal.localplayer.playbackservice;

/**
 * Members of an interface are implicitly public and static, so each nested enum is used as
 * Const.Command, Const.PlayState and so on, with no instance needed.
 */
public interface Const {
    // Cmd
    enum Command {
        /**
         * Values run without gaps from 0 to 19.
         */
        EMPTY(0),
        NEXT(1),
        PREVIOUS(2),
        PLAY(3),
        PAUSE(4),
        TOGGLE_PAUSE(5),
        STOP(6),
        FF(7),
        REW(8),
        STOP_FFREW(9),
        USER_DELETE(10),
        HEADSETHOOK(11),
        NEXT_DOWN(12),
        NEXT_UP(13),
        PREVIOUS_DOWN(14),
        PREVIOUS_UP(15),
        OPEN(16),
        TOGGLE_SHUFFLE(17),
        TOGGLE_REPEAT(18),
        BROADCAST_METADATA(19),
        ;

        /**
         * Codes come from this field, not from ordinal(), so fromValue keeps giving the same
         * answers if constants are reordered or inserted.
         */
        private final int value;

        Command(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * An unmatched value, such as 20 or -1, yields EMPTY rather than null or an exception.
         */
        public static Command fromValue(int value) {
            // values() returns a new array on every call, and the loop compares codes in
            // declaration order, so a lookup takes at most 20 comparisons; for example,
            // fromValue(5) stops at TOGGLE_PAUSE.
            for (Command e: Command.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return EMPTY;
        }
    }

    // PlayItemListOrder
    enum PlayItemListOrder {
        PLAYBACK(0),            // For Playback
        DISPLAY_LOOP(1),        // For Display (include loop)
        DISPLAY_NOLOOP(2),      // For Display (not include loop)
        ;

        private final int value;

        PlayItemListOrder(int value) {
            this.value = value;
        }

        /**
         * This enum has getValue but no fromValue, so conversion runs only from the constant to
         * its int.
         */
        public int getValue() {
            return value;
        }
    }

    // PlayState
    enum PlayState {
        PAUSED(0),
        PLAYING(1),
        FF(2),
        REW(3),
        PAUSED_FF(4),
        PAUSED_REW(5),
        ;

        private final int value;

        PlayState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * An unknown code such as 6 or -1 decodes to PAUSED, so a bad value reads as not playing.
         */
        public static PlayState fromValue(int value) {
            for (PlayState e: PlayState.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return PAUSED;
        }
    }

    // ShuffleMode
    enum ShuffleMode {
        OFF(0),
        ON(1),
        ;

        private final int value;

        ShuffleMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Only 1 gives ON; 2 or -1 decodes to OFF.
         */
        public static ShuffleMode fromValue(int value) {
            for (ShuffleMode e: ShuffleMode.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return OFF;
        }
    }

    // RepeatMode
    enum RepeatMode {
        NONE(0),
        ONE(1),
        ALL(2),
        /**
         * PARTY_QUEUE takes code 3, next to the three ordinary repeat modes.
         */
        PARTY_QUEUE(3),
        ;

        private final int value;

        RepeatMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static RepeatMode fromValue(int value) {
            for (RepeatMode e: RepeatMode.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            // An unmatched code such as 4 decodes to NONE, which means no repeat.
            return NONE;
        }
    }

    // Output
    enum Output {
        STANDARD(0),    // SDK標準
        LOCAL(1),       // 内蔵DAC
        USBDAC(2),      // USB DAC
        WALKMAN(3),   // walkman
        DACMODE(4),   // DAC mode
        ;

        private final int value;

        Output(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Values outside 0 to 4 read as STANDARD.
         */
        public static Output fromValue(int value) {
            for (Output e: Output.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return STANDARD;
        }
    }

    // Input
    enum Input {
        LOCAL(0),       // 内蔵メモリ or SDカード
        ;

        private final int value;

        Input(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * LOCAL is both the only constant and the fallback, so this returns LOCAL for every int.
         */
        public static Input fromValue(int value) {
            for (Input e: Input.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return LOCAL;
        }
    }

    // Error
    enum Error {
        /**
         * Codes are grouped by range: 1 to 6 for media, 101 to 103 for the USB DAC, 201 for audio
         * focus and 999 for the catch-all.
         */
        SUCCESS(0),
        MEDIA_ERROR_UNSUPPORTED(1),
        MEDIA_ERROR_IO(2),
        MEDIA_ERROR_CANNOT_OPEN(3),
        MEDIA_ERROR_ALL_SKIP(4),
        MEDIA_ERROR_FILE_NOT_FOUND(5),
        AUDIOTRACK_DEAD_OBJECT(6),
        USB_DAC_NOT_SUPPORTED(101),
        USB_DAC_BUSY(102),
        USB_DAC_NOT_FOUND(103),
        AUDIOFOCUS_REQUEST_FAILED(201),
        OTHER_ERROR(999),
        ;

        private final int value;

        Error(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * An unlisted code, such as 7 or 104, maps to the catch-all OTHER_ERROR.
         */
        public static Error fromValue(int value) {
            for (Error e: Error.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return OTHER_ERROR;
        }
    }

    /**
     * DSD再生モード.
     */
    enum DsdMode {
        PCM(0),
        DOP(1),
        NATIVE(2),
        DSDIFF(3),
        ;

        private final int value;

        DsdMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static DsdMode fromValue(int value) {
            for (DsdMode e: DsdMode.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            // An unknown DSD mode decodes to PCM, the constant with code 0.
            return PCM;
        }
    }

    /**
     * DSD再生 DOP PCM変換フィルタ種別.
     */
    enum DsdFilter {
        TYPE_A(0),
        TYPE_B(1),
        ;

        private final int value;

        DsdFilter(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static DsdFilter fromValue(int value) {
            for (DsdFilter e: DsdFilter.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            // Any code other than 1 decodes to TYPE_A.
            return TYPE_A;
        }
    }

    /**
     * DSD再生時のPCM変換フィルタのゲイン設定.
     */
    enum DsdGain {
        GAIN_0DB(0),
        GAIN_3DB(1),
        ;

        private final int value;

        DsdGain(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static DsdGain fromValue(int value) {
            for (DsdGain e: DsdGain.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            // Unlike most decoders here, the fallback is GAIN_3DB, code 1, not the zero-coded
            // GAIN_0DB; so fromValue(2) gives GAIN_3DB, and only 0 gives GAIN_0DB.
            return GAIN_3DB;
        }
    }

    /**
     * DSD再生のポーズ時の動作モード.
     */
    enum DsdPause {
        STOP(0),
        DSD_ZERO(1),
        ;

        private final int value;

        DsdPause(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static DsdPause fromValue(int value) {
            for (DsdPause e: DsdPause.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            // Any code other than 1 decodes to STOP.
            return STOP;
        }
    }

    /**
     * DSEE HXの設定.
     */
    enum DseeHxMode {
        OFF(0),
        ON(1),
        ;

        private final int value;

        DseeHxMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static DseeHxMode fromValue(int value) {
            for (DseeHxMode e: DseeHxMode.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return OFF;
        }
    }

    /**
     * ノーマライザの設定.
     */
    enum NormalizerMode {
        /**
         * Here OFF is -1 and ON is 0, unlike the 0/1 off/on enums around it; so fromValue(0)
         * returns ON, and fromValue(1) finds no match and falls back to OFF.
         */
        OFF (-1),
        ON  (0),
        ;

        private final int value;

        NormalizerMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static NormalizerMode fromValue(int value) {
            for (NormalizerMode e: NormalizerMode.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return OFF;
        }
    }

    /**
     * イコライザのプリセット設定.
     */
    enum EqPreset {
        OFF             (0),
        HEAVY           (1),
        POPS            (2),
        JAZZ            (3),
        UNIQUE          (4),
        SOUL            (5),
        EASY_LISTENING  (6),
        BASS_BOOST      (7),
        TREBLE_BOOST    (8),
        CUSTOM          (9),
        USER1           (10),
        USER2           (11),
        ;

        private final int value;

        EqPreset(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static EqPreset fromValue(int value) {
            for (EqPreset e: EqPreset.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            // Codes 0 to 11 are contiguous; an out-of-range code such as 12 decodes to OFF.
            return OFF;
        }
    }

    /**
     * VPTの設定.
     */
    enum VptMode {
        STUDIO          (0),
        CLUB            (1),
        /**
         * Code 2 is not assigned, so fromValue(2) matches nothing and returns OFF, whose code is
         * 4.
         */
        CONCERT_HALL    (3),
        OFF             (4),
        ;

        private final int value;

        VptMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VptMode fromValue(int value) {
            for (VptMode e: VptMode.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return OFF;
        }
    }

    /**
     * ClearPhaseの設定.
     */
    enum ClearPhaseMode {
        /**
         * The four modes take 0 to 3 and OFF comes last at 4, so a zero code decodes to MODE1, not
         * OFF.
         */
        MODE1 (0),
        MODE2 (1),
        MODE3 (2),
        MODE4 (3),
        OFF   (4),
        ;

        private final int value;

        ClearPhaseMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ClearPhaseMode fromValue(int value) {
            for (ClearPhaseMode e: ClearPhaseMode.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            // An unmatched code such as 5 or -1 falls back to OFF.
            return OFF;
        }
    }

    /**
     * SourceDirectの設定.
     */
    enum SourceDirect {
        OFF (0),
        ON  (1),
        ;

        private final int value;

        SourceDirect(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SourceDirect fromValue(int value) {
            for (SourceDirect e: SourceDirect.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return OFF;
        }
    }


    /**
     * SoundEffectMode
     */
    enum SoundEffectMode {
        PLAYER(0),                  //!< プレイヤーが設定する
        DEVICE(1),                  //!< 端末に任す
        ;

        private final int value;

        SoundEffectMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SoundEffectMode fromValue(int value) {
            for (SoundEffectMode e: SoundEffectMode.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            // Any code other than 1 decodes to PLAYER.
            return PLAYER;
        }
    }

    /**
     * Bluetooth Codec Type
     */
    enum BluetoothCodec {
        /**
         * UNKNOWN uses -1, outside the 0 to 4 range of the named codecs.
         */
        UNKNOWN(-1),
        SBC(0),
        AAC(1),
        APTX(2),
        APTX_HD(3),
        LDAC(4),
        ;

        private final int value;

        BluetoothCodec(int value) {
            this.value = value;
        }
    }

    /**
     * LDAC Preferred Mode
     */
    enum LdacPreferred {
        UNKNOWN(-1),
        OFF(0),
        ON(1),
        ;

        private final int value;

        LdacPreferred(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static LdacPreferred fromValue(int value) {
            for (LdacPreferred e: LdacPreferred.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            // The fallback is OFF, not UNKNOWN: fromValue(-1) gives UNKNOWN, but fromValue(5)
            // gives OFF.
            return OFF;
        }
    }

    /**
     * LDAC Quality
     */
    enum LdacQuality {
        UNKNOWN(-1),
        /**
         * The codes 1000 and 1003 are not contiguous, so a value such as 1001 has no constant.
         */
        HIGH(1000),
        ADAPTIVE(1003),
        ;

        private final int value;

        LdacQuality(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static LdacQuality fromValue(int value) {
            for (LdacQuality e: LdacQuality.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            // Every unmatched code, 1001 for example, decodes to ADAPTIVE; only -1 gives UNKNOWN.
            return ADAPTIVE;
        }
    }

    /**
     * クロスフェード
     */
    enum CrossfadeMode {
        OFF(0),
        ON_VF(1),
        ON_FF(2),
        ON_TEMPO_A(3),
        ON_TEMPO_B(4),
        /**
         * OFF_MIX uses its own code, 5, and is separate from OFF at 0.
         */
        OFF_MIX(5),
        ;

        private final int value;

        CrossfadeMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static CrossfadeMode fromValue(int value) {
            for (CrossfadeMode e: CrossfadeMode.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            // Codes 0 to 5 map one to one; 6 or -1 falls back to OFF.
            return OFF;
        }
    }

    /**
     * クロスフェード 無音カット
     */
    enum CrossfadeSkipSilence {
        OFF             (0),     // 無音カットなし
        ON              (1),     // 無音カット 上書き
        ;

        private final int value;

        CrossfadeSkipSilence(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static CrossfadeSkipSilence fromValue(int value) {
            for (CrossfadeSkipSilence e: CrossfadeSkipSilence.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            // Any code other than 1 decodes to OFF.
            return OFF;
        }
    }

    /**
     * headsethookの設定
     */
    enum HeadsetHookMode {
        OFF     (0),
        ON      (1),
        ;

        private final int value;

        HeadsetHookMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static HeadsetHookMode fromValue(int value) {
            for (HeadsetHookMode e: HeadsetHookMode.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            // Any code other than 1 decodes to OFF.
            return OFF;
        }
    }

    /**
     * PlaybackRange
     */
    enum PlaybackRange {
        SELECTED(0),    // 選択された再生キューのみ再生する
        ALL(1),         // 再生キュー全体を再生する
        ;

        private final int value;

        PlaybackRange(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static PlaybackRange fromValue(int value) {
            for (PlaybackRange e: PlaybackRange.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            // Any code other than 1 decodes to SELECTED.
            return SELECTED;
        }
    }

    // DacMode
    enum DacMode {
        OFF(0),
        ON(1),
        ;

        private final int value;

        DacMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static DacMode fromValue(int value) {
            for (DacMode e: DacMode.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            // Any code other than 1 decodes to OFF.
            return OFF;
        }
    }

    // DacState (reported by the DAC mode player)
    enum DacState {
        IDLE(0),
        PLAYING(1),
        ;

        private final int value;

        DacState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Anything other than 1 reads as IDLE, so an unknown state reads as not playing.
         */
        public static DacState fromValue(int value) {
            for (DacState e: DacState.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return IDLE;
        }
    }

    // UsbPlayerMode
    enum UsbPlayerMode {
        NONE(0),
        OS(1),
        PURE_DIRECT(2),
        ;

        /**
         * This enum names its field code and its accessors getCode and fromCode, so callers cannot
         * use the getValue and fromValue names that the other enums take.
         */
        private final int code;

        UsbPlayerMode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * An unmatched code yields NONE.
         */
        public static UsbPlayerMode fromCode(int code) {
            for (UsbPlayerMode e: UsbPlayerMode.values()) {
                if (e.getCode() == code) {
                    return e;
                }
            }
            return NONE;
        }
    }
}
