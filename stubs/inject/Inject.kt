// Stand-in for a dependency-injection library's instance holder and provider.
package inject

import provision.Source

class InstanceHolder(@JvmField val instance: Any?) : Source {
    override fun get(): Any? = instance
}

interface InstanceProvider {
    fun get(): Any
}
