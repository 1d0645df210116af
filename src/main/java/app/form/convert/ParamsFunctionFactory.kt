package app.form.convert

import com.stripe.android.ui.core.FieldValuesToParamsMapConverter
import constants.FieldConstants
import constants.ParamConstants
import constants.ValueConstants
import core.FloatPair
import core.UnaryParamFunction
import defaults.FloatDefault
import defaults.FloatDefaults
import defaults.FloatPairHolder
import defaults.ModelState
import defaults.ModelValue
import descriptors.SerialDescriptorBuilder
import encoding.EncodingContext
import encoding.JsonEncoder
import escaping.JsonStringEscaper
import expiration.ExpirationHelper
import failures.Failures
import fields.FieldValueSet
import json.ElementDescriptorBuilder
import json.JsonArraySerializerRef
import json.JsonElement
import packing.PackedFloatPair
import params.ParamsCollector
import results.ResultHolder
import runtime.InvocationContext
import runtime.JsonNothing
import serializers.JsonElementSerializerRef
import vectors.ZeroFloatPair

/**
 * Function object whose behaviour is fixed by kind at construction; invoke casts its input to the
 * type that kind expects and returns that kind's result, so an input of any other type fails with
 * a ClassCastException before any work is done.
 */
class ParamsFunctionFactory(val kind: Int) : (Any?) -> Any? {

    /**
     * The ExpirationHelper argument is not stored; this constructor only selects kind 23, the
     * collector pruning branch.
     */
    constructor(helper: ExpirationHelper) : this(23)

    /**
     * Kinds 0 to 9 wrap the parameter list in a ParamListFunction with a fixed code that does not
     * follow the kind, e.g. kind 3 gives code 9 and kind 5 gives code 1.
     */
    override fun invoke(input: Any?): Any? = when (kind) {
        0 -> ParamListFunction(6, input as List<*>)
        1 -> ParamListFunction(2, input as List<*>)
        2 -> ParamListFunction(3, input as List<*>)
        3 -> ParamListFunction(9, input as List<*>)
        4 -> ParamListFunction(5, input as List<*>)
        5 -> ParamListFunction(1, input as List<*>)
        6 -> ParamListFunction(8, input as List<*>)
        7 -> ParamListFunction(13, input as List<*>)
        8 -> ParamListFunction(15, input as List<*>)
        9 -> ParamListFunction(14, input as List<*>)
        10 -> {
            val params = input as List<*>
            // Exactly one parameter is required; a list of 0 or 2 elements is reported through
            // Failures.raiseFormatted and then a NullPointerException is thrown, so no function is
            // built.
            if (params.size != 1) {
                Failures.raiseFormatted("IsNull function should have exactly 1 params, but %d were given.", params.size)
                throw NullPointerException()
            }
            // The single parameter must itself be a one-argument function, or the cast fails here.
            UnaryParamFunction(params[0] as (Any?) -> Any?, 3)
        }
        11 -> {
            val params = input as List<*>
            if (params.size != 1) {
                Failures.raiseFormatted("IsNotNull function should have exactly 1 params, but %d were given.", params.size)
                throw NullPointerException()
            }
            UnaryParamFunction(params[0] as (Any?) -> Any?, 2)
        }
        12 -> {
            val params = input as List<*>
            // Odd sizes are rejected, while an empty list passes because 0 % 2 is 0.
            if (params.size % 2 != 0) {
                Failures.raiseFormatted("Function should have even number of params, but %d were given.", params.size)
                throw NullPointerException()
            }
            ParamListFunction(16, params)
        }
        13 -> {
            // Kinds 13 to 16 only check that the input is an InvocationContext, with 14 to 16 also
            // reading a constant's value, and all return null.
            input as InvocationContext
            null
        }
        14 -> {
            input as InvocationContext
            FieldConstants.value
            null
        }
        15 -> {
            input as InvocationContext
            ParamConstants.value
            null
        }
        16 -> {
            input as InvocationContext
            ValueConstants.value
            null
        }
        17 -> FieldValuesToParamsMapConverter.a(input as FieldValueSet)
        18 -> FieldValuesToParamsMapConverter.b(input as String)
        19 -> {
            // Registers the five JSON element kinds by name on the descriptor builder, each paired
            // with its own serializer reference, and returns JsonNothing.
            val builder = input as SerialDescriptorBuilder
            builder.element("JsonPrimitive", ElementDescriptorBuilder(JsonElementSerializerRef(26)))
            builder.element("JsonNull", ElementDescriptorBuilder(JsonElementSerializerRef(27)))
            builder.element("JsonLiteral", ElementDescriptorBuilder(JsonElementSerializerRef(28)))
            builder.element("JsonObject", ElementDescriptorBuilder(JsonElementSerializerRef(29)))
            builder.element("JsonArray", ElementDescriptorBuilder(JsonArraySerializerRef(0)))
            JsonNothing
        }
        20 -> {
            // Builds the escaped key, a colon, then the value's toString, giving one entry of a
            // JSON object body.
            val (key, value) = input as Map.Entry<String, JsonElement>
            val sb = StringBuilder()
            JsonStringEscaper.appendEscaped(key, sb)
            sb.append(':').append(value).toString()
        }
        21 -> {
            input as List<*>
            JsonNothing
        }
        22 -> {
            input as ResultHolder
            JsonNothing
        }
        23 -> {
            // Each Set-valued entry is kept only if it contains today's formatted date, and is
            // then replaced by a one-element set of that date; other sets are removed and non-set
            // entries are untouched.
            val collector = input as ParamsCollector
            val summaryKey = ExpirationHelper.countKey
            var kept = 0L
            for (entry in collector.asMap().entries) {
                if (entry.value is Set<*>) {
                    val key = entry.key
                    @Suppress("UNCHECKED_CAST")
                    val value = entry.value as Set<Any>
                    val currentDate = ExpirationHelper.formatDate(System.currentTimeMillis())
                    if (value.contains(currentDate)) {
                        collector.set(key, setOf(currentDate))
                        kept++
                    } else {
                        collector.remove(key)
                    }
                }
            }
            // The summary key stores the count of kept entries, e.g. two matching sets store 2L;
            // with none it is removed instead of holding zero.
            if (kept == 0L) {
                collector.remove(summaryKey)
            } else {
                collector.set(summaryKey, kept)
            }
            null
        }
        24 -> {
            val packed = input as PackedFloatPair
            // The high 32 bits give the first float and the low 32 bits the second, the inverse of
            // kind 25.
            val bits = packed.bits
            // Both halves NaN (sign ignored) marks a pair without a value
            if (bits and 0x7fffffff7fffffffL != 9205357640488583168L) {
                FloatPair(
                    Float.fromBits((bits shr 32).toInt()),
                    Float.fromBits(bits.toInt()),
                )
            } else {
                // A pair without a value becomes ZeroFloatPair rather than two NaN floats.
                ZeroFloatPair
            }
        }
        25 -> {
            val pair = input as FloatPair
            // The mask on the second value stops sign extension from overwriting the high half:
            // -1.0f has raw bits 0xBF800000, which toLong would widen to 0xFFFFFFFFBF800000.
            PackedFloatPair(
                (pair.first.toRawBits().toLong() shl 32) or
                        (pair.second
                            .toRawBits()
                            .toLong() and 0xffffffffL)
            )
        }
        26 -> {
            // The encoder is called with 0 as its second argument and JsonNothing is returned
            // whatever it produces.
            JsonEncoder.encode(input as EncodingContext, 0)
            JsonNothing
        }
        27 -> {
            // Kinds 27 and 28 check the input type, read a default value and return true.
            input as ModelState
            FloatPairHolder.value
            true
        }
        28 -> {
            input as ModelValue
            FloatDefaults.value
            true
        }
        else -> {
            // Every kind not listed above, such as 29 or a negative kind, takes this branch and
            // requires an EncodingContext.
            input as EncodingContext
            FloatDefault.value
            JsonNothing
        }
    }
}
