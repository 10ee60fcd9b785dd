/*
 * Registers and unregisters this device's push token with a remote HTTPS endpoint, and records the
 * last successful registration in PushStorage. register and updateToken get a token from the
 * container's TokenListenerRegistry and then call doRegistration. doRegistration first unregisters
 * a different stored token, then sends the request through PushMessageBuilder and RequestSender,
 * and on success writes or clears the stored id, attributes and access date. All work runs in a
 * Default-dispatcher coroutine scope, and callers get results only through OnCompleteListener.
 */
package com.draratro.prc.sdk.push

import android.content.Context
import com.draratro.prc.sdk.common.DIContainer
import com.draratro.prc.sdk.common.register
import com.draratro.prc.sdk.common.resolve
import com.draratro.prc.sdk.push.attribute.IPRCAttributeRegisterCallback
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class PushDeviceRegister(
    private val context: Context,
    private val config: PushNotificationConfig
) {
    interface OnCompleteListener {
        fun onComplete(result: PushDeviceRegisterResult)
    }

    companion object {}

    /**
     * The primary constructor still builds the default container, and this body then replaces it
     * with the supplied one.
     */
    constructor(context: Context, config: PushNotificationConfig, di: DIContainer): this(context, config) {
        container = di
    }

    /**
     * Default bindings used when no container is passed in; every network and token dependency is
     * resolved through this container.
     */
    private var container: DIContainer = DIContainer().apply {
        register(TokenListenerRegistry::class.java){ FirebaseTokenFetcher(null, config.firebaseApp) }
        register(PushMessageBuilder::class.java) { PushUrlConnectionBuilder(HmacSignatureBuilder()) }
        register(RequestSender::class.java) { HttpRequestSender() }
    }

    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * This initializer runs before the init block below, which then seeds the token from storage;
     * if the init block were moved above this line, the stored value would be overwritten with
     * null.
     */
    private var token: String? = null

    init {
        val storage:PushStorage = PushStorage(context)
        this.token = storage.getRegistrationId()
    }

    private var attributeCallback: IPRCAttributeRegisterCallback? = null

    /**
     * The callback is queried every time copyAttributes runs; without one, attributes count as an
     * empty object when compared and stored.
     */
    fun setAttributeCallback(callback: IPRCAttributeRegisterCallback) {
        attributeCallback = callback
    }

    fun setToken(token: String?) {
        this.token = token
    }

    /**
     * Reads the preference file directly rather than through PushStorage; an empty string counts
     * as absent, matching how doRegistration clears the id with "".
     */
    fun readRegistrationId(): String? {
        val prefs = context.getSharedPreferences("PRC_PREFERENCE_V2", Context.MODE_PRIVATE)
        val registration_id = prefs.getString("registration_id", "")!!
        return if (registration_id.isEmpty()) {
            null
        } else {
            registration_id
        }
    }

    /**
     * A device counts as registered only when the stored id, attributes and last access date are
     * all non-null.
     */
    private fun isRegistered() :Boolean {
        val storage = PushStorage(context)
        return storage.getRegistrationId() != null && storage.getAttributes() != null && storage.getLastAccessDate() != null
    }

    /**
     * Round-tripping through a string gives a separate JSONObject, so later changes by the
     * callback's owner cannot alter the copy that is compared or stored; returns null when there
     * is no callback or it returns null.
     */
    fun copyAttributes(): JSONObject? {
        val attr = attributeCallback?.getAttributes()
        val clone = attr?.toString()?.let { JSONObject(it) }
        return clone
    }

    /**
     * Deep structural comparison: nested objects compare by keys, arrays compare element by
     * element in order, and other values use equals, so Integer 1 and Long 1 are unequal.
     */
    fun valuesEqual(a: Any?, b: Any?): Boolean {
        return when (a) {
            is JSONObject ->
                if (b is JSONObject) objectsEqual(a, b)
                else false
            is JSONArray ->
                if (b is JSONArray) {
                    if (a.length() != b.length()) false
                    else {
                        (0 until a.length()).all { i -> valuesEqual(a.get(i), b.get(i)) }
                    }
                } else false
            else -> a == b
        }
    }

    fun objectsEqual(obj1: JSONObject, obj2: JSONObject): Boolean {
        val keys1 = obj1.keys().asSequence().toSet()
        val keys2 = obj2.keys().asSequence().toSet()
        // Comparing key sets first means any extra or missing key fails, and it guarantees that
        // get below finds every key.
        if (keys1 != keys2) return false
        for (key in keys1) {
            val v1 = obj1.get(key)
            val v2 = obj2.get(key)
            if (!valuesEqual(v1, v2)) return false
        }
        return true
    }

    private fun shouldRegister(deviceToken: String): Boolean {
        val storage = PushStorage(context)
        val lastToken = storage.getRegistrationId()
        val lastAttrs = storage.getAttributes()
        var lastDateP = storage.getLastAccessDate()

        // Any missing stored value forces a fresh registration.
        if (lastToken == null || lastAttrs == null || lastDateP == null) { return true }

        // Copy registered device attribute to compare with that of stored.
        val isChange = (lastToken != deviceToken) || !objectsEqual(lastAttrs, copyAttributes() ?: JSONObject())
        var isTimeout = false
        do {
            if (!isChange) {
                var nowTime = Date()
                // convert truncates, so 6 days 23 hours gives 6 and is no timeout, while exactly 7
                // days gives 7 and forces re-registration even when nothing changed.
                val diffInDays = TimeUnit.DAYS.convert(nowTime.time - lastDateP.date.time, TimeUnit.MILLISECONDS)
                isTimeout = diffInDays >= 7
            }
        } while (false)
        return (isChange || isTimeout)
    }

    private suspend fun sendRegistration(deviceToken: String, isRegister: Boolean): PushDeviceRegisterResult {
        val urlAppName = config.appName
        val urlPlatform = config.platform

        // For example, appName "app" with platform label "android" gives
        // "/register/nprc/app/android" on register.
        val apiName = (if (isRegister) "/register" else "/unregister") + "/nprc/$urlAppName/${urlPlatform.getLabel()}"
        val baseUrl = "https://${config.host}"

        val params = JSONObject()
        params.put("device_token", deviceToken)
        val copyAttrs = if (isRegister) {
            copyAttributes()                // Copy registered attribute to register.
        } else {
            null
        }
        // Attributes go out only on register and only when non-empty, so an unregister body
        // carries just device_token.
        if (copyAttrs != null && copyAttrs.length() > 0) {
            params.put("attributes", copyAttrs)
        }

        val connResult = container.resolve(PushMessageBuilder::class.java)
            .setCategory(baseUrl)
            .setTitle(apiName)
            .setExtras(params)
            .setDate(Date())
            .setTarget(config.accessInfo)
            .setMessage(if (isRegister) "2.1.4" else null)
            .build()

        // A build error is returned as is, and no request is sent.
        val conn = when (connResult) {
            is PushUrlConnectionBuilder.PushConnectResult.Error -> return connResult.error
            is PushUrlConnectionBuilder.PushConnectResult.Success -> connResult.connection
        }

        val requestSender = container.resolve(RequestSender::class.java)
        // The same params JSON is passed to the builder and sent as the request body, on the IO
        // dispatcher.
        val result = requestSender.sendRequest(conn, params.toString(), Dispatchers.IO)

        return when (result) {
            is HttpRequestSender.Result.Success -> PushDeviceRegisterResult.SUCCESS
            is HttpRequestSender.Result.Error -> result.error
        }
    }

    private suspend fun doRegistration(update: Boolean, listener: OnCompleteListener) {
        // Expects this.token to be set already; register and updateToken assign it just before
        // calling, and unregister checks it.
        val token = this.token!!
        val stg = PushStorage(context)

        // If now token was changed, unregister old one.
        var oldToken = stg.getRegistrationId()
        if (oldToken != null && token != oldToken) {
            // The result of unregistering the old token is ignored; only the main request decides
            // the outcome.
            sendRegistration(oldToken, false)
        }

        var result = sendRegistration(token, update)
        // Storage changes only on success, so after a failure shouldRegister still sees the old
        // state and a later register retries.
        if (result == PushDeviceRegisterResult.SUCCESS) {
            if (update) {
                stg.putString("registration_id", token)
                stg.setAttributes(copyAttributes() ?: JSONObject())
                val date = Date()
                // The access date is stored as GMT text in this pattern, independent of the
                // device's time zone and locale.
                val formatter = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
                formatter.timeZone = TimeZone.getTimeZone("GMT")
                val foreignCal = Calendar.getInstance(formatter.timeZone, Locale.US)
                foreignCal.time = date
                stg.putString("last_access_date_to_prc", formatter.format(foreignCal.time))
            } else {
                stg.putString("registration_id", "")
                stg.setAttributes(null)
                stg.putString("last_access_date_to_prc", "")
            }
        }
        // The listener is called on every path, including failures, from the scope's Default
        // dispatcher.
        listener.onComplete(result)
    }

    /**
     * Returns at once. The registry callback starts a new coroutine because doRegistration is a
     * suspend function. If the token, attributes and age are unchanged, the callback reports
     * SUCCESS without any network call.
     */
    fun register(listener: OnCompleteListener) {
        scope.launch {
            val tokenProvider = container.resolve(TokenListenerRegistry::class.java)
            tokenProvider.addListener(DeviceRegisterProvider@{ deviceToken ->
                if (deviceToken == null) {
                    listener.onComplete(PushDeviceRegisterResult.GET_REGISTRATION_TOKEN_ERROR)
                    return@DeviceRegisterProvider
                }
                token = deviceToken
                if (!shouldRegister(deviceToken)) {
                    listener.onComplete(PushDeviceRegisterResult.SUCCESS)
                    return@DeviceRegisterProvider
                }
                scope.launch b@{
                    doRegistration(true, listener)
                }
            })
        }
    }

    /**
     * Uses the cached token, taken from storage at construction or set by register or setToken; if
     * there is none, it reports ILLEGAL_STATE_ERROR and sends nothing.
     */
    fun unregister(listener: OnCompleteListener) {
        scope.launch b@{
            val deviceToken = token
            if (deviceToken == null) {
                listener.onComplete(PushDeviceRegisterResult.ILLEGAL_STATE_ERROR)
                return@b
            }
            doRegistration(false, listener)
        }
    }

    /**
     * Skips the shouldRegister check, so attributes are always re-sent while a registration
     * exists.
     */
    fun updateAttributes(listener: OnCompleteListener) {
        scope.launch b@{
            if (!isRegistered()) {
                listener.onComplete(PushDeviceRegisterResult.NOT_REGISTERED_ERROR)
                return@b
            }
            doRegistration(true, listener)
        }
    }

    /**
     * Needs a prior registration, then fetches a fresh token and always re-registers;
     * doRegistration unregisters the stored token if the new one differs.
     */
    fun updateToken(listener: OnCompleteListener) {
        scope.launch b@{
            if (!isRegistered()) {
                listener.onComplete(PushDeviceRegisterResult.NOT_REGISTERED_ERROR)
                return@b
            }
            val tokenProvider = container.resolve(TokenListenerRegistry::class.java)
            tokenProvider.addListener(DeviceRegisterListenerLambda@{ deviceToken ->
                if (deviceToken == null) {
                    listener.onComplete(PushDeviceRegisterResult.GET_REGISTRATION_TOKEN_ERROR)
                    return@DeviceRegisterListenerLambda
                }
                token = deviceToken
                scope.launch {
                    doRegistration(true, listener)
                }
            })
        }
    }

    /**
     * Cancels coroutines still running in this scope when the object is finalized.
     */
    protected fun finalize() {
        scope.coroutineContext.cancel()
    }
}
