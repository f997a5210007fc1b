// Stand-in for Android's "AndroidKeyStore" JCA provider (absent under Robolectric): an in-memory
// KeyStore and an AES KeyGenerator that stores each key under KeyGenParameterSpec's alias.
package stubs.keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object AndroidKeyStoreStandIn : Provider("AndroidKeyStore", "1.0", "In-memory stand-in for the Android Keystore") {
    init {
        put("KeyStore.AndroidKeyStore", StandInKeyStoreSpi::class.java.name)
        put("KeyGenerator.AES", StandInAesKeyGenerator::class.java.name)
    }

    /** Registers the provider once; a provider left by another class loader is replaced. */
    @Synchronized
    fun install() {
        if (Security.getProvider(name) === this) return
        Security.removeProvider(name)
        Security.addProvider(this)
    }
}

class StandInKeyStoreSpi : KeyStoreSpi() {
    override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
    override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
    override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
    override fun engineDeleteEntry(alias: String) {
        keys.remove(alias)
    }
    override fun engineAliases(): Enumeration<String> = keys.keys()
    override fun engineSize() = keys.size
    override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
        keys[alias] = key as SecretKey
    }
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
        throw UnsupportedOperationException()
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
    override fun engineGetCertificate(alias: String): Certificate? = null
    override fun engineGetCreationDate(alias: String): Date? = null
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
    override fun engineIsCertificateEntry(alias: String) = false
    override fun engineGetCertificateAlias(cert: Certificate): String? = null
    override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()

    companion object {
        /** The keys of every KeyStore instance, by alias. */
        val keys = ConcurrentHashMap<String, SecretKey>()
    }
}

class StandInAesKeyGenerator : KeyGeneratorSpi() {
    private var alias: String? = null
    private var keySize = 256
    private var random = SecureRandom()

    override fun engineInit(random: SecureRandom?) =
        throw UnsupportedOperationException("init with a KeyGenParameterSpec")

    override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
        val spec = params as? KeyGenParameterSpec ?: throw InvalidAlgorithmParameterException("KeyGenParameterSpec required")
        alias = spec.keystoreAlias
        if (spec.keySize > 0) keySize = spec.keySize
        random?.let { this.random = it }
    }

    override fun engineInit(keysize: Int, random: SecureRandom?) =
        throw UnsupportedOperationException("init with a KeyGenParameterSpec")

    override fun engineGenerateKey(): SecretKey {
        val name = alias ?: throw IllegalStateException("not initialised")
        // A SecretKeySpec exposes its raw bytes via getEncoded, and the spec's purposes and block
        // modes are not enforced; Android Keystore keys give null from getEncoded and enforce
        // them.
        val key = SecretKeySpec(ByteArray(keySize / 8).also(random::nextBytes), "AES")
        StandInKeyStoreSpi.keys[name] = key
        return key
    }
}
