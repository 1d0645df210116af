// Stand-in for the Kotlin runtime's substring test.
package text

object StringMatching {
    fun matches(text: String, part: String, ignoreCase: Boolean): Boolean = text.contains(part, ignoreCase)
}
