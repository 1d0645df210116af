// Stand-in for a social SDK's app-events settings.
package events

object EventSettings {
    const val TAG = "AppEvents"
}
