// Stand-in for a serialization library's class descriptor builder: keeps elements in order.
package descriptors

import json.ElementDescriptorBuilder

class SerialDescriptorBuilder {
    @JvmField
    val elements = ArrayList<Pair<String, ElementDescriptorBuilder>>()

    fun element(name: String, descriptor: ElementDescriptorBuilder) {
        elements.add(name to descriptor)
    }
}
