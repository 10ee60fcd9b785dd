/*
 * Holds the int codes shared with the native audio engine: how the next track is fetched, sample
 * formats, result codes, DAC-mode source and test mode. Each constant carries a fixed value read
 * through getValue(). SampleType and SpAudioResult also decode ints, falling back to an Unknown or
 * Other constant when no code matches.
 */
package com.draratro.songpal.localplayer.playbackservice;

/**
 * ネイティブ用定数.
 */
interface NativeConst {
    /**
     * This enum has no fromValue, so its codes only flow from Java to native.
     */
    enum FetchNextState {
        GAPLESS(0),
        CROSSFADE(1),
        CROSSFADE_IMMEDIATE(2),
        ;

        private final int value;

        FetchNextState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum SampleType {
        /**
         * The PCM types take 16 to 19 and UInt8 takes 101, the same codes as
         * UsbAudioTrack.SampleType; 102, used there for DSDIFF, has no constant here and decodes
         * to SampleType_Unknown.
         */
        Int16LSB(16),
        Int24LSB(17),
        Int32LSB(18),
        Float32LSB(19),
        SampleType_Unknown(-1),
        UInt8(101),
        ;

        private final int value;

        SampleType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SampleType fromValue(int value) {
            for (SampleType e: SampleType.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return SampleType_Unknown;
        }
    }

    enum SpAudioResult {
        /**
         * OK is 0 and failures are negative from -1 to -25, with -11 unused and Other at -99.
         */
        OK                  (0),
        InvalidParam        (-1),
        FileNotFound        (-2),
        BufferOverrun       (-3),
        SampleTypeNotMatch  (-4),
        FilterNotFound      (-5),
        AccessDenied        (-6),
        NotSupported        (-7),
        NullPointer         (-8),
        OutOfMemory         (-9),
        NotImplemented      (-10),
        InvalidFormat       (-12),
        CannotOpen          (-13),
        InvalidState        (-14),
        IOError             (-15),
        NoOutputDevice      (-16),
        UsbDacNotSupported  (-17),
        FsNotSupported      (-18),
        UsbError            (-19),
        DeviceBusy          (-20),
        SignalProcessError  (-21),
        UsbDacNotFound      (-22),
        Cancel              (-23),
        AudioTrackDeadObject (-24),
        AudioFocusRequestFailed (-25),

        Other               (-99),
        ;

        private final int value;

        SpAudioResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unmatched codes, including -11 and any positive value, fall back to Other, so
         * UsbAudioTrack.toResult reports them as a failure.
         */
        public static SpAudioResult fromValue(int value) {
            for (SpAudioResult e: SpAudioResult.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return Other;
        }
    }

    /**
     * Where the DAC mode player takes its sound from in its test setting.
     */
    enum SourceType {
        FILE(0),
        USB(1),
        ;

        private final int value;

        SourceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * NORMAL is the only mode outside the engine's test builds.
     */
    enum TestMode {
        NORMAL(0),
        ;

        private final int value;

        TestMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
