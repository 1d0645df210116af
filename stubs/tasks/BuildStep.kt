// Stand-in for a UI toolkit's build step.
package tasks

class BuildStep(@JvmField val owner: Any, @JvmField val kind: Int) : Runnable {
    @JvmField
    var ran = false

    override fun run() {
        ran = true
    }
}
