package tech.velvivan.headband_sdk.focus1

import tech.velvivan.headband_sdk.crimson.runOnMainThread

/**
 * Posts to the main thread through the same handler as the Crimson side.
 */
object MainThreadHandler {
    @JvmStatic
    fun run(action: Runnable) = runOnMainThread { action.run() }
}
