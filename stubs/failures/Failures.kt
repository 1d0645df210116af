// Stand-in for a JSON-logic library's argument failures.
package failures

object Failures {
    fun raiseFormatted(format: String, vararg args: Any?) {
        throw IllegalArgumentException(String.format(format, *args))
    }
}
