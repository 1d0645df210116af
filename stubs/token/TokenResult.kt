// Stand-in for Firebase's custom-token result.
package token

class TokenResult(@JvmField val token: String?)
