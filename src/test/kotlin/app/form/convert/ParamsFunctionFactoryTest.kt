/*
 * Tests ParamsFunctionFactory, which maps a kind number, plus the input handed to the function it
 * returns, to a result. Depending on the kind, that result is a parameter-list function, a null
 * check, a constant, a JSON fragment or a converted value. Param-list kinds check how many params
 * they are given and fail with IllegalArgumentException and a fixed message. The serializer kinds
 * named by the JSON descriptor line up with the constant kinds tested here. A second constructor
 * that takes an ExpirationHelper prunes dated values in a ParamsCollector.
 */
package app.form.convert

import core.FloatPair
import core.UnaryParamFunction
import defaults.ModelState
import defaults.ModelValue
import descriptors.SerialDescriptorBuilder
import encoding.EncodingContext
import expiration.ExpirationHelper
import fields.FieldValueSet
import json.JsonArraySerializerRef
import json.JsonElement
import java.util.AbstractMap
import org.junit.Assert.*
import org.junit.Test
import packing.PackedFloatPair
import params.ParamKey
import params.ParamsCollector
import results.ResultHolder
import runtime.InvocationContext
import runtime.JsonNothing
import serializers.JsonElementSerializerRef
import vectors.ZeroFloatPair

class ParamsFunctionFactoryTest {
    /**
     * Makes the factory for a kind and applies it to the input in one step.
     */
    private fun build(kind: Int, input: Any?) = ParamsFunctionFactory(kind)(input)

    private fun failure(kind: Int, input: Any?) =
        assertThrows(IllegalArgumentException::class.java) { build(kind, input) }.message

    @Test
    fun paramListKindsBuildTheirModes() {
        val params = listOf("a", "b")
        val modes = (0..9).map { (build(it, params) as ParamListFunction).apply { assertSame(params, this.params) }.mode }
        // Kinds 0 to 9 map to fixed modes in this order, and each keeps the very list it was
        // given.
        assertEquals(listOf(6, 2, 3, 9, 5, 1, 8, 13, 15, 14), modes)
        assertEquals(16, (build(12, params) as ParamListFunction).mode)
        assertEquals(16, (build(12, emptyList<Any>()) as ParamListFunction).mode)
        // Kind 12 wants pairs: an empty list passes, while 3 params fail with the count in the
        // message.
        assertEquals("Function should have even number of params, but 3 were given.", failure(12, listOf(1, 2, 3)))
    }

    @Test
    fun isNullAndIsNotNull() {
        val identity: (Any?) -> Any? = { it }
        val isNull = build(10, listOf(identity)) as UnaryParamFunction
        val isNotNull = build(11, listOf(identity)) as UnaryParamFunction
        // Each check applies the single param, identity here, to the argument and then tests the
        // result for null.
        assertEquals(listOf(true, false), listOf(isNull(null), isNull("x")))
        assertEquals(listOf(false, true), listOf(isNotNull(null), isNotNull("x")))
        assertEquals("IsNull function should have exactly 1 params, but 2 were given.", failure(10, listOf(identity, identity)))
        assertEquals("IsNotNull function should have exactly 1 params, but 0 were given.", failure(11, emptyList<Any>()))
    }

    @Test
    fun constantOnlyKinds() {
        val context = object : InvocationContext {}
        (13..16).forEach { assertNull(build(it, context)) }
        assertSame(JsonNothing, build(21, emptyList<Any>()))
        assertSame(JsonNothing, build(22, object : ResultHolder {}))
        val output = StringBuilder()
        assertSame(JsonNothing, build(26, EncodingContext(output)))
        // Kind 26 writes "0" to the encoder's output.
        assertEquals("0", output.toString())
        assertEquals(true, build(27, object : ModelState {}))
        assertEquals(true, build(28, object : ModelValue {}))
        assertSame(JsonNothing, build(29, EncodingContext(StringBuilder())))
        assertThrows(ClassCastException::class.java) { build(13, "not a context") }
    }

    @Test
    fun formValuesToParams() {
        val values = FieldValueSet(linkedMapOf("card[number]" to "4242", "card[cvc]" to "123", "name" to "Ann"))
        // Each bracketed field path becomes nested maps, so card[number] and card[cvc] share the
        // map under "card".
        assertEquals(mapOf("card" to mapOf("number" to "4242", "cvc" to "123"), "name" to "Ann"), build(17, values))
        assertEquals(listOf("billing", "address", "city"), build(18, "billing[address][city]"))
    }

    @Test
    fun jsonElementDescriptorListsFiveElementsInOrder() {
        val builder = SerialDescriptorBuilder()
        assertSame(JsonNothing, build(19, builder))
        // The element refs for the first four JSON types are serializer kinds 26 to 29, and the
        // array uses a JSON array ref of kind 0.
        assertEquals(listOf("JsonPrimitive", "JsonNull", "JsonLiteral", "JsonObject", "JsonArray"), builder.elements.map { it.first })
        val refs = builder.elements.map { it.second.ref }
        assertEquals(listOf(26, 27, 28, 29), refs.take(4).map { (it as JsonElementSerializerRef).kind })
        assertEquals(0, (refs[4] as JsonArraySerializerRef).kind)
    }

    @Test
    fun jsonObjectEntryEscapesTheKey() {
        val entry = AbstractMap.SimpleEntry("say \"hi\"\n", JsonElement("[1,2]"))
        assertEquals("\"say \\\"hi\\\"\\u000a\":[1,2]", build(20, entry))
    }

    @Test
    fun expiredValuesKeepTodayAndCountSurvivors() {
        val today = ExpirationHelper.formatDate(System.currentTimeMillis())
        val collector = ParamsCollector()
        collector.set(ParamKey("kept"), setOf("2000-01-01", today))
        collector.set(ParamKey("old"), setOf("2000-01-01"))
        collector.set(ParamKey("text"), "2000-01-01")
        // Dates other than today are removed from set values, sets left empty are removed, non-set
        // values stay, and the count key holds 1 for this case.
        assertNull(ParamsFunctionFactory(ExpirationHelper())(collector))
        val expected = mapOf(ParamKey("kept") to setOf(today), ParamKey("text") to "2000-01-01", ExpirationHelper.countKey to 1L)
        assertEquals(expected, collector.asMap())

        collector.set(ParamKey("kept"), setOf("2000-01-02"))
        ParamsFunctionFactory(ExpirationHelper())(collector)
        // Once no dated value survives, the count key is also removed.
        assertEquals(mapOf(ParamKey("text") to "2000-01-01"), collector.asMap())
    }

    @Test
    fun floatPairsPackAndUnpack() {
        // The first float's raw bits go into the high 32 bits.
        val packed = build(25, FloatPair(1.5f, -1f)) as PackedFloatPair
        assertEquals(1.5f.toRawBits().toLong(), packed.bits shr 32)
        assertEquals(FloatPair(1.5f, -1f), build(24, packed))
        val nan = Float.NaN.toRawBits().toLong()
        // A packed pair whose halves are both NaN unpacks to ZeroFloatPair.
        assertSame(ZeroFloatPair, build(24, PackedFloatPair((nan shl 32) or nan)))
    }
}
