package com.draratro.prc.sdk.push

import com.google.firebase.FirebaseApp
import com.draratro.prc.sdk.common.Platform

/**
 * The config for push notification.
 */
public class PushNotificationConfig(
    /**
     * The application name.<br>
     * About the restriction of app name is follows.
     * - It has at least 1 character and at most 36 characters.
     */
    public val appName: String,
    /**
     * The Push Authentication String.
     */
    public val accessInfo: PushAString,
    /**
     * The host such as "example.com".
     */
    public val host: String,
    /**
     * The application development platform.
     */
    public val platform: Platform,
    /**
     * The FirebaseApp, or null when none is given.
     */
    public val firebaseApp: FirebaseApp?
) {

    /**
     * Left empty so extension functions can be attached to the companion.
     */
    public companion object {}

    /**
     * Checked at construction, so every config has an appName of 1 to 36 characters and a
     * non-empty host; otherwise IllegalArgumentException is thrown.
     */
    init {
        if (appName.isEmpty()) {
            throw IllegalArgumentException("The appName is empty.")
        } else if (appName.length > 36) {
            throw IllegalArgumentException("The appName has more letters than 36.")
        }

        if (host.isEmpty()) {
            throw IllegalArgumentException("The host is empty.")
        }
    }

}
