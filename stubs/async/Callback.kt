// Stand-in for the caller's callback type.
package async

interface Callback
