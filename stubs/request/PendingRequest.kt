// Stand-in for a UI toolkit's pending request: the waiter to cancel or resume.
package request

import waiting.Waiter

class PendingRequest(@JvmField val waiter: Waiter)
