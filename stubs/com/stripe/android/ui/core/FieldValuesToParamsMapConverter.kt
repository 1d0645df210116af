// Stand-in for a payments SDK's form converter: field values to a nested params map.
package com.stripe.android.ui.core

import fields.FieldValueSet

object FieldValuesToParamsMapConverter {
    /** Each field name is a path ("card[number]"), and its value goes into the nested map at that path. */
    fun a(values: FieldValueSet): Map<String, Any?> {
        val params = LinkedHashMap<String, Any?>()
        for ((name, value) in values.values) {
            val path = b(name)
            var map = params
            for (key in path.dropLast(1)) {
                @Suppress("UNCHECKED_CAST")
                map = map.getOrPut(key) { LinkedHashMap<String, Any?>() } as LinkedHashMap<String, Any?>
            }
            map[path.last()] = value
        }
        return params
    }

    fun b(name: String): List<String> = name.split('[').map { it.removeSuffix("]") }
}
