// Stand-in for a serialization library's JSON element serializer reference.
package serializers

class JsonElementSerializerRef(@JvmField val kind: Int)
