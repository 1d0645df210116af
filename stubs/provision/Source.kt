// Stand-in for a dependency-injection library's provider type.
package provision

interface Source {
    fun get(): Any?
}
