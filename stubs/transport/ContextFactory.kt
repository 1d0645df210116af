// Stand-in for a data-transport library's creation context.
package transport

import android.content.Context
import time.ClockSource
import timing.ClockSupply

class ContextFactory(@JvmField val context: Context, @JvmField val clockSource: ClockSource, @JvmField val clockSupply: ClockSupply)
