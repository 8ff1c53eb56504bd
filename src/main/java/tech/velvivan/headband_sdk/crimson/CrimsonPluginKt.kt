package tech.velvivan.headband_sdk.crimson

import android.os.Handler
import android.os.Looper
import timber.log.Timber

/**
 * The handler is created on first use and is bound to the main looper.
 */
private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

fun log(msg: String) {
    Timber.d(msg)
}

fun runOnMainThread(action: () -> Unit) {
    // Always posts, so the action runs later even when called from the main thread.
    handler.post { action() }
}
