// Stand-in for a UI toolkit's runtime checks.
package diagnostics

object Checks {
    fun illegalState(message: String): Nothing = throw IllegalStateException(message)
}
