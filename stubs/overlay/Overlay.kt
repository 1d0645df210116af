// Stand-in for a UI toolkit's overlay host and task.
package overlay

class OverlayHost {
    @JvmField
    val steps = ArrayList<String>()

    fun runStep(name: String, step: Runnable) {
        steps.add(name)
        step.run()
    }
}

interface OverlayTask {
    fun run()
}
