/*
 * Provides two shared ways to run work: a Handler that posts to the main looper for UI work, and a
 * fixed pool of eight named daemon threads for background work.
 */
package ai.lorribex.pushnotification.concurrent

import android.os.Handler
import android.os.Looper

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object Dispatchers {

    private const val TAG = "wrtn"

    val main = Handler(Looper.getMainLooper())
    val io: ExecutorService = Executors.newFixedThreadPool(8, NamedThreadFactory(TAG, "io"))

    fun runOnUiThread(runnable: Runnable) {
        main.post(runnable)
    }

    fun runOnBackgroundThread(runnable: Runnable) {
        io.execute(runnable)
    }
}
