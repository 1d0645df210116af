// Stand-in for a coroutine library's main dispatcher.
package dispatch

import threads.MainThread

object Dispatcher {
    fun post(action: Runnable) {
        MainThread.HANDLER.post(action)
    }
}
