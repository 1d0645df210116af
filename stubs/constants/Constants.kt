// Stand-in for a JSON-logic library's constant values.
package constants

object FieldConstants {
    @JvmField
    val value = "field"
}

object ParamConstants {
    @JvmField
    val value = "param"
}

object ValueConstants {
    @JvmField
    val value = "value"
}
