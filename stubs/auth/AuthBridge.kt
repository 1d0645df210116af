// Stand-in for Firebase's custom-token sign-in bridge: names the app to sign in on.
package auth

class AuthBridge(@JvmField val appName: String)
