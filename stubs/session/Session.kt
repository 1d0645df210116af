// Stand-in for a session library's hooks, panel and its controller.
package session

interface CounterHook {
    fun increment()
}

interface SessionHook

class PanelController {
    @JvmField
    val states = HashMap<String, Boolean>()

    fun update(key: String, enabled: Boolean) {
        states[key] = enabled
    }
}

class SessionPanel(@JvmField val controller: PanelController, @JvmField val key: String)
