// Stand-in for a crypto library's cipher factories, over javax.crypto.
package crypto

import javax.crypto.Cipher

interface AlgorithmFactory {
    fun create(algorithm: String?): Any?
}

class ProviderFactory {
    fun create(algorithm: String?, provider: String?): Any? =
        if (provider == null) Cipher.getInstance(algorithm) else Cipher.getInstance(algorithm, provider)
}
