package com.draratro.prc.sdk.push

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.draratro.prc.sdk.common.DIContainer
import com.draratro.prc.sdk.common.register
import com.draratro.prc.sdk.common.resolve
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * This helper provides the firebase token.<br>
 * When fetching the token fails, it retries up to 10 times.
 */
internal class FirebaseTokenFetcher(container: DIContainer?, app: FirebaseApp?) : TokenListenerRegistry {

    companion object {

        /**
         * Each attempt has its own executor, shut down here. Attempts run with callCount 0 to 10,
         * so at most 11 requests before the handler gets null.
         */
        fun onTokenTaskComplete(
            service: ExecutorService,
            handler: (String?) -> Unit,
            callCount: Int,
            fetcher: FirebaseTokenFetcher,
            task: Task<String>
        ) {
            service.shutdown()
            // The handler gets the result only when the task succeeded and the result is non-null; anything else counts
            // as a failed attempt.
            if (task.isSuccessful && task.result != null) {
                handler(task.result)
            } else if (callCount < 10) {
                fetcher.requestToken(handler, callCount + 1)
            } else {
                handler(null)
            }
        }
    }

    /**
     * Without a container, one is built holding a single token Task, from the given app's
     * FirebaseMessaging if present, else the default instance.
     */
    private val registry: DIContainer = container ?: run {
        val c = DIContainer()
        val messaging = FirebaseMessaging::class.java.run {
            app?.get(this)
        }
        val task = messaging?.token ?: FirebaseMessaging.getInstance().token
        c.register(Task::class.java) { task }
        c
    }

    /**
     * Add a handler for receive firebase token
     * @param handler to receive a firebase token (String or null)
     */
    override fun addListener(handler: (String?) -> Unit) {
        requestToken(handler = handler, callCount = 0)
    }

    /**
     * Request to get firebase token
     * @param handler to receive a firebase token (String or null)
     * @param callCount the request count to call this method recursively
     */
    private fun requestToken(handler: (String?) -> Unit, callCount: Int) {
        // A new executor per attempt, because onTokenTaskComplete shuts the previous one down.
        val service = Executors.newSingleThreadExecutor()
        (registry.resolve(Task::class.java) as Task<String>).addOnCompleteListener(service) { task: Task<String> ->
            onTokenTaskComplete(service, handler, callCount, this, task)
        }
    }
}
