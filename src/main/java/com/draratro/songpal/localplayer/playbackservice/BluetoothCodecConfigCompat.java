/*
 * Carries Bluetooth codec settings and converts them to and from
 * android.bluetooth.BluetoothCodecConfig through reflection, without referencing that class at
 * compile time. The Object constructor reads a platform config's getters; toPlatformConfig
 * rebuilds one with the nine-argument constructor, and toPlatformBuilder with the nested Builder.
 * Codec types use an internal numbering in which 4 means the platform LDAC constant. Import maps
 * that constant to 4 and moves a platform 4 to 1000000, while both export methods map 4 back.
 * Reflection failures are swallowed: the constructor keeps whatever it read so far, and the export
 * methods return null.
 */
package com.draratro.songpal.localplayer.playbackservice;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

class BluetoothCodecConfigCompat {
    private int codecType;
    private int codecPriority;
    private int sampleRate;
    private int bitsPerSample;
    private int channelMode;
    private long codecSpecific1;
    private long codecSpecific2;
    private long codecSpecific3;
    private long codecSpecific4;

    /**
     * Takes the values as given, in the internal numbering, so a codecType of 4 is exported as the
     * platform LDAC constant.
     */
    BluetoothCodecConfigCompat(
            int codecType,
            int codecPriority,
            int sampleRate,
            int bitsPerSample,
            int channelMode,
            long codecSpecific1,
            long codecSpecific2,
            long codecSpecific3,
            long codecSpecific4) {
        this.codecType = codecType;
        this.codecPriority = codecPriority;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.channelMode = channelMode;
        this.codecSpecific1 = codecSpecific1;
        this.codecSpecific2 = codecSpecific2;
        this.codecSpecific3 = codecSpecific3;
        this.codecSpecific4 = codecSpecific4;
    }

    /**
     * Each getter is looked up and invoked on the given object and its boxed result unboxed;
     * fields not reached before a failure stay 0.
     */
    BluetoothCodecConfigCompat(Object o) {
        try {
            this.codecType = (int) o.getClass().getMethod("getCodecType").invoke(o);
            this.codecPriority = (int) o.getClass().getMethod("getCodecPriority").invoke(o);
            this.sampleRate = (int) o.getClass().getMethod("getSampleRate").invoke(o);
            this.bitsPerSample = (int) o.getClass().getMethod("getBitsPerSample").invoke(o);
            this.channelMode = (int) o.getClass().getMethod("getChannelMode").invoke(o);
            this.codecSpecific1 = (long) o.getClass().getMethod("getCodecSpecific1").invoke(o);
            this.codecSpecific2 = (long) o.getClass().getMethod("getCodecSpecific2").invoke(o);
            this.codecSpecific3 = (long) o.getClass().getMethod("getCodecSpecific3").invoke(o);
            this.codecSpecific4 = (long) o.getClass().getMethod("getCodecSpecific4").invoke(o);
            // If this lookup fails, the mapping below is skipped and the raw platform type stays.
            int ldac = (int) o.getClass().getField("SOURCE_CODEC_TYPE_LDAC").getInt(o);
            // Internally 4 stands for LDAC; a platform type of 4 is moved out of the way
            if (codecType == ldac) {
                // Example with the constant at some value L other than 4: type L becomes 4, type 4
                // becomes 1000000, and other types stay. If L is 4, the first test matches and 4
                // stays 4.
                this.codecType = 4;
            } else if (codecType == 4) {
                this.codecType = 1000000;
            }
        } catch (NoSuchMethodException
                | IllegalAccessException
                | InvocationTargetException
                | NoSuchFieldException e) {
            // Not supported.
        }
    }

    int getCodecPriority() {
        return codecPriority;
    }

    /**
     * Returns the internal numbering, with 4 for LDAC, until an export method rewrites the field.
     */
    int getCodecType() {
        return codecType;
    }

    int getSampleRate() {
        return sampleRate;
    }

    /**
     * Returns null when the class or its nine-argument constructor is missing, or when
     * construction throws.
     */
    Object toPlatformConfig() {
        try {
            Class cls = Class.forName("android.bluetooth.BluetoothCodecConfig");
            Constructor c = cls.getConstructor(
                    int.class,
                    int.class,
                    int.class,
                    int.class,
                    int.class,
                    long.class,
                    long.class,
                    long.class,
                    long.class);
            try {
                // When the field is absent, the type is passed on as is.
                int ldac = cls.getField("SOURCE_CODEC_TYPE_LDAC").getInt(cls);
                // Rewrites the field itself, so after an export getCodecType returns the platform
                // constant and a later export passes it on unchanged.
                if (codecType == 4 && codecType != ldac) {
                    codecType = ldac;
                }
            } catch (NoSuchFieldException e) {
                // Not supported.
            }
            // Arguments follow the constructor's order: type, priority, sample rate, bits per
            // sample, channel mode, then the four codec-specific values.
            return c.newInstance(
                    codecType,
                    codecPriority,
                    sampleRate,
                    bitsPerSample,
                    channelMode,
                    codecSpecific1,
                    codecSpecific2,
                    codecSpecific3,
                    codecSpecific4);
        } catch (ClassNotFoundException
                | IllegalAccessException
                | InstantiationException
                | NoSuchMethodException
                | InvocationTargetException e) {
            return null;
        }
    }

    /**
     * Needs a public no-argument Builder; any missing setter or build method makes the whole call
     * return null.
     */
    Object toPlatformBuilder() {
        try {
            Class cls = Class.forName("android.bluetooth.BluetoothCodecConfig$Builder");
            Object builder = cls.getConstructor().newInstance();
            try {
                Class configClass = Class.forName("android.bluetooth.BluetoothCodecConfig");
                // The constant comes from the config class, not from the builder.
                int ldac = configClass.getField("SOURCE_CODEC_TYPE_LDAC").getInt(configClass);
                // Same in-place remap as in toPlatformConfig, done before setCodecType so the
                // builder receives the platform value.
                if (codecType == 4 && codecType != ldac) {
                    codecType = ldac;
                }
            } catch (NoSuchFieldException e) {
                // Not supported.
            }
            cls.getMethod("setCodecType", int.class).invoke(builder, codecType);
            cls.getMethod("setCodecPriority", int.class).invoke(builder, codecPriority);
            cls.getMethod("setSampleRate", int.class).invoke(builder, sampleRate);
            cls.getMethod("setBitsPerSample", int.class).invoke(builder, bitsPerSample);
            cls.getMethod("setChannelMode", int.class).invoke(builder, channelMode);
            cls.getMethod("setCodecSpecific1", long.class).invoke(builder, codecSpecific1);
            cls.getMethod("setCodecSpecific2", long.class).invoke(builder, codecSpecific2);
            cls.getMethod("setCodecSpecific3", long.class).invoke(builder, codecSpecific3);
            cls.getMethod("setCodecSpecific4", long.class).invoke(builder, codecSpecific4);
            return cls.getMethod("build").invoke(builder);
        } catch (ClassNotFoundException
                | IllegalAccessException
                | InstantiationException
                | NoSuchMethodException
                | InvocationTargetException e) {
            return null;
        }
    }
}
