/*
 * Calls hidden Bluetooth A2DP and storage-volume methods through Java reflection for a debug
 * screen, and reports each outcome as a log line and a short toast. Construction asks the adapter
 * for HEADSET and A2DP profile proxies, and the service listener stores them when they arrive, so
 * every A2DP action needs both the stored proxy and an address passed to setDeviceAddress. Codec
 * work runs as a chain: readCodecStatus fetches the status object, readCodecConfig takes the
 * current config from it, and the per-field readers read that config. buildCodecConfig copies
 * those fields into a new builder, and applyCodecConfig sends the result back as the device's
 * preference. The reflective calls sit in try blocks, so a lookup or call that fails becomes a
 * report and a null or empty return instead of an exception.
 */
package com.draratro.songpal.app.debug

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothCodecConfig
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.widget.Toast
import com.draratro.songpal.util.SpLog
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method

class DebugNonSdkController(private val context: Context) {

    /**
     * Tag for every SpLog line this class writes, so its reports can be filtered out of the log.
     */
    private val logTag = "DEBUG_NON_SDK"
    /**
     * Filled and cleared only by serviceListener. It stays null until the asynchronous proxy
     * connection finishes, and until then every A2DP method reports "param null" and does nothing.
     */
    private var a2dpProfile: BluetoothA2dp? = null
    /**
     * Set and cleared by serviceListener in the same way as the A2DP proxy.
     */
    private var headset: BluetoothHeadset? = null
    /**
     * Remote device address used by each A2DP call through adapter.getRemoteDevice. The platform
     * rejects a malformed address with an exception, and the surrounding catch turns that into a
     * failure report.
     */
    private var deviceAddress: String? = null

    /**
     * Outcome tag printed before every report. OTHER_ERROR marks a precondition that stopped the
     * work early or a missing LDAC field. FIALED marks caught exceptions, and also a missing codec
     * config in buildCodecConfig.
     */
    private enum class ControlResult {
        SUCCESS, FIALED, OTHER_ERROR
    }

    /**
     * Single sink for all reports. The same text goes to the debug log and to a short toast, so
     * callers that pass withReporting=false stay silent in both.
     */
    private fun showResult(result: ControlResult, msg: String) {
        val sb: StringBuffer = StringBuffer("${result.name}: ${msg}")
        SpLog.debug(logTag, sb.toString())

        // Toast表示
        Toast.makeText(context, sb.toString(), Toast.LENGTH_SHORT).show()
    }

    /**
     * Wraps the detail in braces after the method name. For example, SUCCESS with "getSampleRate"
     * and 5 gives "SUCCESS: getSampleRate: { 5 }". A null detail prints as "null" inside the
     * braces.
     */
    private fun showResultDetail(result: ControlResult, methodName: String, details: Any?) {
        val sb: StringBuffer = StringBuffer("$methodName: { $details }")
        showResult(result, sb.toString())
    }

    /**
     * Takes effect on the next A2DP call; nothing is connected or checked here. Passing null puts
     * every A2DP method back into its "param null" early return.
     */
    fun setDeviceAddress(deviceAddress: String?) {
        this.deviceAddress = deviceAddress
    }

    @Suppress("unchecked_cast")
    fun connectA2dp(withReporting: Boolean) {
        // Both the proxy and the address are needed to reach getRemoteDevice and the reflective
        // call, so a missing one is reported as a precondition error and not as an exception.
        if (a2dpProfile == null || deviceAddress == null) {
            if (withReporting) {
                showResultDetail(ControlResult.OTHER_ERROR, "connect", "param null")
            }
            return
        }

        try {
            val btDevice: BluetoothDevice = adapter.getRemoteDevice(deviceAddress)
            val methodClass = a2dpProfile!!.javaClass
            // getMethod searches only public methods, including inherited ones, on the proxy's
            // runtime class. If no public connect(BluetoothDevice) exists, NoSuchMethodException
            // lands in the catch below and becomes a FIALED report.
            val method = methodClass.getMethod("connect", BluetoothDevice::class.java)
            // The hidden method's return value is not checked. It is only shown in the report, so
            // SUCCESS here means the call did not throw, whatever it returned.
            val result = method.invoke(a2dpProfile, btDevice)
            if (withReporting) {
                showResultDetail(ControlResult.SUCCESS, method.name, result)
            }
        } catch (ex: Exception) {
            if (withReporting) {
                showResultDetail(ControlResult.FIALED, "connect", ex.localizedMessage)
            }
        }
    }

    @Suppress("unchecked_cast")
    fun disconnectA2dp(withReporting: Boolean) {
        // Same guard as connectA2dp, so both halves of reconnectA2dp fail the same way when the
        // proxy or address is missing.
        if (a2dpProfile == null || deviceAddress == null) {
            if (withReporting) {
                showResultDetail(ControlResult.OTHER_ERROR, "disconnect", "param null")
            }
            return
        }

        try {
            val btDevice: BluetoothDevice = adapter.getRemoteDevice(deviceAddress)
            val methodClass = a2dpProfile!!.javaClass
            // Looks up the public disconnect(BluetoothDevice) on the proxy's runtime class; a
            // missing method is caught below.
            val method = methodClass.getMethod("disconnect", BluetoothDevice::class.java)
            val result = method.invoke(a2dpProfile, btDevice)
            if (withReporting) {
                showResultDetail(ControlResult.SUCCESS, method.name, result)
            }
        } catch (ex: Exception) {
            if (withReporting) {
                showResultDetail(ControlResult.FIALED, "disconnect", ex.localizedMessage)
            }
        }
    }

    /**
     * Disconnect and connect run back to back with no wait between them, and connect runs even if
     * disconnect failed. With reporting on, this can show two toasts, for example two "param null"
     * errors.
     */
    fun reconnectA2dp(withReporting: Boolean) {
        disconnectA2dp(withReporting)
        connectA2dp(withReporting)
    }

    @Suppress("unchecked_cast")
    fun readBitsPerSample(withReporting: Boolean, codecConfig: Any): Int? {
        try {
            val methodClass = codecConfig.javaClass
            val method = methodClass.getMethod("getBitsPerSample")
            // invoke returns a boxed value. The cast fails with ClassCastException, caught below,
            // if the getter returns something other than an Integer. The same holds for the other
            // Int readers.
            val resultValue = method.invoke(codecConfig) as Int
            if (withReporting) {
                showResultDetail(ControlResult.SUCCESS, method.name, resultValue)
            }
            return resultValue
        } catch (ex: Exception) {
            if (withReporting) {
                showResultDetail(ControlResult.FIALED, "getBitsPerSample", ex.localizedMessage)
            }
        }
        return null
    }

    @Suppress("unchecked_cast")
    fun readChannelMode(withReporting: Boolean, codecConfig: Any): Int? {
        try {
            val methodClass = codecConfig.javaClass
            val method = methodClass.getMethod("getChannelMode")
            val resultValue = method.invoke(codecConfig) as Int
            if (withReporting) {
                showResultDetail(ControlResult.SUCCESS, method.name, resultValue)
            }
            return resultValue
        } catch (ex: Exception) {
            if (withReporting) {
                showResultDetail(ControlResult.FIALED, "getChannelMode", ex.localizedMessage)
            }
        }
        return null
    }

    @Suppress("unchecked_cast")
    fun readCodecConfig(withReporting: Boolean): BluetoothCodecConfig? {
        try {
            // Called with reporting off so that only this method's own outcome is shown, not a
            // second toast from the status lookup.
            val codecStatus = readCodecStatus(false)
            if (codecStatus == null) {
                if (withReporting) {
                    showResultDetail(ControlResult.OTHER_ERROR, "getCodecConfig", "error getCodecStatus")
                }
                return null
            }

            val codecStatusClass = codecStatus.javaClass
            val method = codecStatusClass.getMethod("getCodecConfig")
            // Casts to the public BluetoothCodecConfig type, which lets buildCodecConfig and the
            // field readers take the result directly.
            val resultValue = method.invoke(codecStatus) as BluetoothCodecConfig
            if (withReporting) {
                showResultDetail(ControlResult.SUCCESS, method.name, resultValue)
            }
            return resultValue

        } catch (ex: Exception) {
            if (withReporting) {
                showResultDetail(ControlResult.FIALED, "getCodecConfig", ex.localizedMessage)
            }
        }
        return null
    }

    @Suppress("unchecked_cast")
    fun readCodecPriority(withReporting: Boolean, codecConfig: Any): Int? {
        try {
            val methodClass = codecConfig.javaClass
            val method = methodClass.getMethod("getCodecPriority")
            val resultValue = method.invoke(codecConfig) as Int
            if (withReporting) {
                showResultDetail(ControlResult.SUCCESS, method.name, resultValue)
            }
            return resultValue
        } catch (ex: Exception) {
            if (withReporting) {
                showResultDetail(ControlResult.FIALED, "getCodecPriority", ex.localizedMessage)
            }
        }
        return null
    }

    @Suppress("unchecked_cast")
    fun readCodecSpecific1(withReporting: Boolean, codecConfig: Any): Long? {
        try {
            val methodClass = codecConfig.javaClass
            val method = methodClass.getMethod("getCodecSpecific1")
            // The codec-specific getters are read as Long. A getter that returns a boxed Integer
            // would fail this cast and yield null.
            val resultValue = method.invoke(codecConfig) as Long
            if (withReporting) {
                showResultDetail(ControlResult.SUCCESS, method.name, resultValue)
            }
            return resultValue
        } catch (ex: Exception) {
            if (withReporting) {
                showResultDetail(ControlResult.FIALED, "getCodecSpecific1", ex.localizedMessage)
            }
        }
        return null
    }

    @Suppress("unchecked_cast")
    fun readCodecSpecific2(withReporting: Boolean, codecConfig: Any): Long? {
        try {
            val methodClass = codecConfig.javaClass
            val method = methodClass.getMethod("getCodecSpecific2")
            val resultValue = method.invoke(codecConfig) as Long
            if (withReporting) {
                showResultDetail(ControlResult.SUCCESS, method.name, resultValue)
            }
            return resultValue
        } catch (ex: Exception) {
            if (withReporting) {
                showResultDetail(ControlResult.FIALED, "getCodecSpecific2", ex.localizedMessage)
            }
        }
        return null
    }

    @Suppress("unchecked_cast")
    fun readCodecSpecific3(withReporting: Boolean, codecConfig: Any): Long? {
        try {
            val methodClass = codecConfig.javaClass
            val method = methodClass.getMethod("getCodecSpecific3")
            val resultValue = method.invoke(codecConfig) as Long
            if (withReporting) {
                showResultDetail(ControlResult.SUCCESS, method.name, resultValue)
            }
            return resultValue
        } catch (ex: Exception) {
            if (withReporting) {
                showResultDetail(ControlResult.FIALED, "getCodecSpecific3", ex.localizedMessage)
            }
        }
        return null
    }

    @Suppress("unchecked_cast")
    fun readCodecSpecific4(withReporting: Boolean, codecConfig: Any): Long? {
        try {
            val methodClass = codecConfig.javaClass
            val method = methodClass.getMethod("getCodecSpecific4")
            val resultValue = method.invoke(codecConfig) as Long
            if (withReporting) {
                showResultDetail(ControlResult.SUCCESS, method.name, resultValue)
            }
            return resultValue
        } catch (ex: Exception) {
            if (withReporting) {
                showResultDetail(ControlResult.FIALED, "getCodecSpecific4", ex.localizedMessage)
            }
        }
        return null
    }

    @Suppress("unchecked_cast")
    fun readCodecStatus(withReporting: Boolean): Any? {
        if (a2dpProfile == null || deviceAddress == null) {
            if (withReporting) {
                showResultDetail(ControlResult.OTHER_ERROR, "getCodecStatus", "param null")
            }
            return null
        }

        try {
            // Class.forName gives the same class object as BluetoothDevice::class.java. The spread
            // arrayOf builds the parameter-type list that getMethod expects.
            val btDeviceClass: Class<*> = Class.forName("android.bluetooth.BluetoothDevice")
            val methodClass = a2dpProfile!!.javaClass
            val method = methodClass.getMethod("getCodecStatus", *arrayOf(btDeviceClass))
            val btDevice: BluetoothDevice = adapter.getRemoteDevice(deviceAddress)
            // The cast to non-null Any throws NullPointerException if the hidden call returns
            // null, for example when no status is available. The catch turns that into a FIALED
            // report and a null return.
            val resultValue = method.invoke(a2dpProfile, btDevice) as Any
            if (withReporting) {
                showResultDetail(ControlResult.SUCCESS, method.name, resultValue)
            }
            return resultValue
        } catch (ex: Exception) {
            if (withReporting) {
                showResultDetail(ControlResult.FIALED, "getCodecStatus", ex.localizedMessage)
            }
        }
        return null
    }

    @Suppress("unchecked_cast")
    fun readCodecType(withReporting: Boolean, codecConfig: Any): Int? {
        try {
            val methodClass = codecConfig.javaClass
            val method = methodClass.getMethod("getCodecType")
            val resultValue = method.invoke(codecConfig) as Int
            if (withReporting) {
                showResultDetail(ControlResult.SUCCESS, method.name, resultValue)
            }
            return resultValue
        } catch (ex: Exception) {
            if (withReporting) {
                showResultDetail(ControlResult.FIALED, "getCodecType", ex.localizedMessage)
            }
        }
        return null
    }

    @Suppress("unchecked_cast")
    fun showCodecsLocalCapabilities(withReporting: Boolean) {
        try {
            val codecStatus = readCodecStatus(false)
            if (codecStatus == null) {
                if (withReporting) {
                    showResultDetail(ControlResult.OTHER_ERROR, "getCodecsLocalCapabilities", "error getCodecStatus")
                }
                return
            }

            val codecStatusClass = codecStatus.javaClass
            // Needs a public no-argument getCodecsLocalCapabilities on the status object's runtime
            // class. Whatever it returns is shown through its toString.
            val method = codecStatusClass.getMethod("getCodecsLocalCapabilities")
            val resultValue = method.invoke(codecStatus)
            if (withReporting) {
                showResultDetail(ControlResult.SUCCESS, method.name, resultValue)
            }
        } catch (ex: Exception) {
            if (withReporting) {
                showResultDetail(ControlResult.FIALED, "getCodecsLocalCapabilities", ex.localizedMessage)
            }
        }
    }

    @Suppress("unchecked_cast")
    fun showCodecsSelectableCapabilities(withReporting: Boolean) {
        try {
            val codecStatus = readCodecStatus(false)
            if (codecStatus == null) {
                if (withReporting) {
                    showResultDetail(ControlResult.OTHER_ERROR, "getCodecsSelectableCapabilities", "error getCodecStatus")
                }
                return
            }

            val codecStatusClass = codecStatus.javaClass
            val method = codecStatusClass.getMethod("getCodecsSelectableCapabilities")
            val resultValue = method.invoke(codecStatus)
            if (withReporting) {
                showResultDetail(ControlResult.SUCCESS, method.name, resultValue)
            }
        } catch (ex: Exception) {
            if (withReporting) {
                showResultDetail(ControlResult.FIALED, "getCodecsSelectableCapabilities", ex.localizedMessage)
            }
        }
    }

    @Suppress("unchecked_cast")
    fun readSampleRate(withReporting: Boolean, codecConfig: Any): Int? {
        try {
            val methodClass = codecConfig.javaClass
            val method = methodClass.getMethod("getSampleRate")
            val resultValue = method.invoke(codecConfig) as Int
            if (withReporting) {
                showResultDetail(ControlResult.SUCCESS, method.name, resultValue)
            }
            return resultValue
        } catch (ex: Exception) {
            if (withReporting) {
                showResultDetail(ControlResult.FIALED, "getSampleRate", ex.localizedMessage)
            }
            // Returns null straight from the catch. Callers see the same result as the other
            // readers, which fall through to a trailing return null.
            return null
        }
    }

    /**
     * Reports one toast per volume. The toasts are queued, so several volumes show one after
     * another. An empty list reports nothing, and getStorageVolumes itself sits outside the try.
     */
    fun showStorageVolumeStates(withReporting: Boolean) {
        val storageVolumes: List<StorageVolume> = storageManager.getStorageVolumes()
        for (volume in storageVolumes) {
            try {
                val storageVolumeClazz = Class.forName("android.os.storage.StorageVolume")
                // Looks up getState on the StorageVolume class, not on the runtime class, and
                // invokes it on each volume. An exception for one volume is caught in the loop and
                // does not stop the rest.
                val getPath = storageVolumeClazz.getMethod("getState")
                val resultValue = getPath.invoke(volume)
                if (withReporting) {
                    showResultDetail(ControlResult.SUCCESS, getPath.name, resultValue)
                }
            } catch (ex: Exception) {
                if (withReporting) {
                    showResultDetail(ControlResult.FIALED, "getState", ex.localizedMessage)
                }
            }
        }
    }

    fun showStorageVolumeUuids(withReporting: Boolean) {
        val storageVolumes: List<StorageVolume> = storageManager.getStorageVolumes()
        for (volume in storageVolumes) {
            try {
                val storageVolumeClazz = Class.forName("android.os.storage.StorageVolume")
                // Same per-volume pattern as showStorageVolumeStates, calling getUuid. A volume
                // with no UUID reports a null detail.
                val getPath = storageVolumeClazz.getMethod("getUuid")
                val resultValue = getPath.invoke(volume)
                if (withReporting) {
                    showResultDetail(ControlResult.SUCCESS, "getUuid", resultValue)
                }
            } catch (ex: Exception) {
                if (withReporting) {
                    showResultDetail(ControlResult.FIALED, "getUuid", ex.localizedMessage)
                }
            }
        }
    }

    @Suppress("unchecked_cast")
    fun buildCodecConfig(withReporting: Boolean): BluetoothCodecConfig? {
        try {
            // The Kotlin escape \$ yields a literal "$", so the name is the nested class's binary
            // name, BluetoothCodecConfig.Builder.
            val codecConfigBuilderClass: Class<*> = Class.forName("android.bluetooth.BluetoothCodecConfig\$Builder")
            // getConstructor() finds only a public no-argument constructor; without one,
            // NoSuchMethodException goes to the outer catch.
            val codecConfigBuilderConst: Constructor<*> = codecConfigBuilderClass.getConstructor()
            val codecConfigBuilder: Any = codecConfigBuilderConst.newInstance()

            // withReporting is passed through to every read, so a full run with reporting on can
            // show about twenty toasts: one for each read, one for each setter and one for build.
            val codecConfig: BluetoothCodecConfig? = readCodecConfig(withReporting)
            if (codecConfig == null) {
                if (withReporting) {
                    showResult(ControlResult.FIALED, "getCodecConfig")
                }
                return null
            }

            // Each reader returns null on failure instead of throwing, so these lines always
            // finish. A null value only fails later, when it is passed to a setter.
            val codecType: Int? = readCodecType(withReporting, codecConfig)
            val codecPriority: Int? = readCodecPriority(withReporting, codecConfig)
            val sampleRate: Int? = readSampleRate(withReporting, codecConfig)
            val bitsPerSample: Int? = readBitsPerSample(withReporting, codecConfig)
            val channelMode: Int? = readChannelMode(withReporting, codecConfig)
            val codecSpecific1: Long? = readCodecSpecific1(withReporting, codecConfig)
            val codecSpecific2: Long? = readCodecSpecific2(withReporting, codecConfig)
            val codecSpecific3: Long? = readCodecSpecific3(withReporting, codecConfig)
            val codecSpecific4: Long? = readCodecSpecific4(withReporting, codecConfig)

            // LDAC対応
            var setCodecType: Int? = codecType
            // Gets a value only when the public static field exists. Otherwise
            // NoSuchFieldException takes the early return below, so no config is built on a
            // platform without that field.
            val ldacType: Int?
            try {
                val codecConfigClazz: Class<*> = Class.forName("android.bluetooth.BluetoothCodecConfig")
                val ldacField: Field = codecConfigClazz.getField("SOURCE_CODEC_TYPE_LDAC")
                // For a static field the object argument to getInt is ignored, so passing the
                // class object here reads the constant.
                ldacType = ldacField.getInt(codecConfigClazz)
                if (setCodecType != null && setCodecType == 4) {
                    setCodecType = 4
                } else if (setCodecType != null && setCodecType == 4) {
                    setCodecType = 1000000
                }
                // When the current type is 4 and the platform constant differs from 4, the builder
                // gets the constant. For example, a type of 4 and a constant of 7 would pass 7.
                // Any other type passes through as read.
                if (setCodecType != null && setCodecType == 4 && ldacType != setCodecType) {
                    setCodecType = ldacType
                }
            } catch (ex: NoSuchFieldException) {
                if (withReporting) {
                    showResultDetail(ControlResult.OTHER_ERROR, "BluetoothCodecConfigBuilder", "error ldacType")
                }
                // This return sits inside the inner try, so only a missing field ends the method
                // here. Other exceptions from this block go to the outer catch.
                return null
            }

            // Int::class.java is the primitive int class, so getMethod matches a setter that takes
            // int and not Integer. The cast only satisfies the array's declared element type.
            val setCodecTypeMthd = codecConfigBuilderClass.getMethod("setCodecType", *arrayOf<Class<Any>>(Int::class.java as Class<Any>))
            // Reflection unboxes the Integer into the int parameter. A null value makes invoke
            // throw IllegalArgumentException, which the outer catch reports as a builder failure
            // with a null return.
            setCodecTypeMthd.invoke(codecConfigBuilder, setCodecType)
            if (withReporting) {
                showResult(ControlResult.SUCCESS, setCodecTypeMthd.name)
            }

            val setCodecPriorityMthd = codecConfigBuilderClass.getMethod("setCodecPriority", *arrayOf<Class<Any>>(Int::class.java as Class<Any>))
            // Same primitive-parameter rule: a null priority from readCodecPriority ends the build
            // in the outer catch.
            setCodecPriorityMthd.invoke(codecConfigBuilder, codecPriority)
            if (withReporting) {
                showResult(ControlResult.SUCCESS, setCodecPriorityMthd.name)
            }

            val setSampleRateMthd = codecConfigBuilderClass.getMethod("setSampleRate", *arrayOf<Class<Any>>(Int::class.java as Class<Any>))
            // Each setter's report names only the method. The value passed is not shown, unlike
            // the read reports, which show their values.
            setSampleRateMthd.invoke(codecConfigBuilder, sampleRate)
            if (withReporting) {
                showResult(ControlResult.SUCCESS, setSampleRateMthd.name)
            }

            val setBitsPerSampleMthd = codecConfigBuilderClass.getMethod("setBitsPerSample", *arrayOf<Class<Any>>(Int::class.java as Class<Any>))
            setBitsPerSampleMthd.invoke(codecConfigBuilder, bitsPerSample)
            if (withReporting) {
                showResult(ControlResult.SUCCESS, setBitsPerSampleMthd.name)
            }

            val setChannelModeMthd = codecConfigBuilderClass.getMethod("setChannelMode", *arrayOf<Class<Any>>(Int::class.java as Class<Any>))
            setChannelModeMthd.invoke(codecConfigBuilder, channelMode)
            if (withReporting) {
                showResult(ControlResult.SUCCESS, setChannelModeMthd.name)
            }

            // Long::class.java is the primitive long class, so the four codec-specific setters are
            // matched with a long parameter.
            val setCodecSpecific1Mthd = codecConfigBuilderClass.getMethod("setCodecSpecific1", *arrayOf<Class<Any>>(Long::class.java as Class<Any>))
            setCodecSpecific1Mthd.invoke(codecConfigBuilder, codecSpecific1)
            if (withReporting) {
                showResult(ControlResult.SUCCESS, setCodecSpecific1Mthd.name)
            }

            val setCodecSpecific2Mthd = codecConfigBuilderClass.getMethod("setCodecSpecific2", *arrayOf<Class<Any>>(Long::class.java as Class<Any>))
            setCodecSpecific2Mthd.invoke(codecConfigBuilder, codecSpecific2)
            if (withReporting) {
                showResult(ControlResult.SUCCESS, setCodecSpecific2Mthd.name)
            }

            val setCodecSpecific3Mthd = codecConfigBuilderClass.getMethod("setCodecSpecific3", *arrayOf<Class<Any>>(Long::class.java as Class<Any>))
            setCodecSpecific3Mthd.invoke(codecConfigBuilder, codecSpecific3)
            if (withReporting) {
                showResult(ControlResult.SUCCESS, setCodecSpecific3Mthd.name)
            }

            val setCodecSpecific4Mthd = codecConfigBuilderClass.getMethod("setCodecSpecific4", *arrayOf<Class<Any>>(Long::class.java as Class<Any>))
            // Last field copied. The builder now holds all nine values taken from the current
            // config, with only the codec type possibly replaced.
            setCodecSpecific4Mthd.invoke(codecConfigBuilder, codecSpecific4)
            if (withReporting) {
                showResult(ControlResult.SUCCESS, setCodecSpecific4Mthd.name)
            }

            val build = codecConfigBuilderClass.getMethod("build")
            // The cast fails, and the failure is caught below, if build returns anything other
            // than a BluetoothCodecConfig.
            val resultValue = build.invoke(codecConfigBuilder) as BluetoothCodecConfig
            if (withReporting) {
                showResult(ControlResult.SUCCESS, build.name)
            }
            return resultValue
        } catch (ex: Exception) {
            if (withReporting) {
                showResultDetail(ControlResult.FIALED, "BluetoothCodecConfigBuilder", ex.localizedMessage)
            }
        }
        return null
    }

    fun refreshBluetoothGatt() {
        SpLog.debug(logTag, "[未実装] BluetoothGatt refresh")
    }

    @Suppress("unchecked_cast")
    fun applyCodecConfig(withReporting: Boolean) {
        // Checked before building, so a missing proxy or address is reported as "param null" and
        // not as a failure to build the config.
        if (a2dpProfile == null || deviceAddress == null) {
            if (withReporting) {
                showResultDetail(ControlResult.OTHER_ERROR, "setCodecConfigPreference", "param null")
            }
            return
        }

        try {
            val codecConfigClazz: Class<*> = Class.forName("android.bluetooth.BluetoothCodecConfig")
            // Built with reporting off, so one call here shows at most one toast. Any failure
            // inside the build only shows up as "error new CodecConfig".
            val setCodecConfig: BluetoothCodecConfig? = buildCodecConfig(false)
            if (setCodecConfig == null) {
                if (withReporting) {
                    showResultDetail(ControlResult.OTHER_ERROR, "setCodecConfigPreference", "error new CodecConfig")
                }
                return
            }

            val btDeviceClass: Class<*> = Class.forName("android.bluetooth.BluetoothDevice")
            val btHeadsetClazz: Class<*>? = a2dpProfile!!.javaClass
            // The parameter types must match the hidden method exactly: BluetoothDevice and then
            // BluetoothCodecConfig, both found by class name.
            val setCodecConfigPrefM: Method? = btHeadsetClazz?.getMethod("setCodecConfigPreference", *arrayOf<Class<*>>(btDeviceClass, codecConfigClazz))
            val btDevice: BluetoothDevice = adapter.getRemoteDevice(deviceAddress)
            // Arguments are passed in the order declared in the lookup above. SUCCESS means only
            // that the call did not throw; whether the device accepted the config is not checked
            // here.
            setCodecConfigPrefM?.invoke(a2dpProfile, *arrayOf<Any>(btDevice, setCodecConfig))
            if (withReporting) {
                showResult(ControlResult.SUCCESS, setCodecConfigPrefM?.name!!)
            }
        } catch (ex: Exception) {
            if (withReporting) {
                showResultDetail(ControlResult.FIALED, "setCodecConfigPreference", ex.localizedMessage)
            }
        }
    }

    @Suppress("unchecked_cast")
    fun readSourceCodecType(withReporting: Boolean, codecConfig: Any): Int? {
        try {
            val methodClass = codecConfig.javaClass
            val field = methodClass.getField("SOURCE_CODEC_TYPE_LDAC")
            val resultValue = field.getInt(codecConfig)
            if (withReporting) {
                showResultDetail(ControlResult.SUCCESS, field.name, resultValue)
            }
            return resultValue
        } catch (ex: Exception) {
            if (withReporting) {
                showResultDetail(ControlResult.FIALED, "SOURCE_CODEC_TYPE_LDAC", ex.localizedMessage)
            }
        }
        return null
    }

    /**
     * Receives both profile proxies requested in init, possibly later and on another thread. The
     * stored references are what the A2DP methods check before acting.
     */
    private val serviceListener = object : BluetoothProfile.ServiceListener {
        @Suppress("unchecked_cast")
        override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
            // Only HEADSET and A2DP are stored. A callback for any other profile is ignored.
            when (profile) {
                BluetoothProfile.HEADSET -> {
                    headset = proxy as BluetoothHeadset
                }
                BluetoothProfile.A2DP -> {
                    a2dpProfile = proxy as BluetoothA2dp
                }
            }
        }
        // Clearing the reference sends later A2DP calls back to their "param null" path instead of
        // calling through a dead proxy.
        override fun onServiceDisconnected(profile: Int) {
            when (profile) {
                BluetoothProfile.HEADSET  -> {
                    headset = null
                }
                BluetoothProfile.A2DP -> {
                    a2dpProfile = null
                }
            }
        }
    }

    /**
     * Declared before init, like bluetoothManager and serviceListener. Kotlin runs property
     * initializers and init blocks in declaration order, so all three are set before the proxy
     * requests run.
     */
    private val storageManager: StorageManager =
            context.getSystemService(Context.STORAGE_SERVICE) as StorageManager

    private val bluetoothManager: BluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

    /**
     * A getter, not a stored value, so each access reads the adapter from bluetoothManager again.
     */
    private val adapter: BluetoothAdapter
        get() = bluetoothManager.adapter

    /**
     * getProfileProxy only starts the binding. Its answer comes through serviceListener, so A2DP
     * calls made right after construction can still find a null proxy.
     */
    init {
        adapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET)
        adapter.getProfileProxy(context, serviceListener, BluetoothProfile.A2DP)
    }
}
