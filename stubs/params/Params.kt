// Stand-in for an app-events library's params store.
package params

data class ParamKey(@JvmField val name: String)

class ParamsCollector {
    private val values = LinkedHashMap<ParamKey, Any?>()

    fun asMap(): Map<ParamKey, Any?> = LinkedHashMap(values)

    fun set(key: ParamKey, value: Any?) {
        values[key] = value
    }

    fun remove(key: ParamKey) {
        values.remove(key)
    }
}
