// Stand-in for a coroutine library's waiter, handed in by the caller.
package waiting

import java.util.concurrent.CancellationException

interface Waiter {
    fun cancel(cause: CancellationException?)
    fun resumeWith(result: Any?)
}
