// Stand-in for a serialization library's JSON element and descriptor references.
package json

class JsonElement(private val text: String) {
    override fun toString(): String = text
}

typealias JsonNode = JsonElement

class ElementDescriptorBuilder(@JvmField val ref: Any)

class JsonArraySerializerRef(@JvmField val kind: Int)
