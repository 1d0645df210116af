// Stand-in for a payments SDK's form field values.
package fields

class FieldValueSet(@JvmField val values: Map<String, String?>)
