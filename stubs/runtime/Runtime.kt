// Stand-in for a serialization runtime's invocation context and its nothing value.
package runtime

interface InvocationContext

object JsonNothing
