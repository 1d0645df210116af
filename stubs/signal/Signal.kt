// Stand-in for a one-shot latch.
package signal

import java.util.concurrent.CountDownLatch

class Signal {
    private val latch = CountDownLatch(1)

    fun release() {
        latch.countDown()
    }
}
