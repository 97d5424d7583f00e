/*
 * Keeps string secrets in the operating system's credential store through the credential-storage
 * library, giving each key a fixed prefix first. set, get and delete branch on the platform. On a
 * Mac, set backslash-escapes double quotes. On WINDOWS, values over 250 characters are split
 * across numbered entries, and the first entry carries a "d@@<count>-" header that get and delete
 * read to find the rest. Other platforms keep one entry per key, and every read, write or delete
 * opens its own store instance.
 */
package unnamed

import com.microsoft.credentialstorage.SecretStore
import com.microsoft.credentialstorage.StorageProvider
import com.microsoft.credentialstorage.model.StoredToken
import com.microsoft.credentialstorage.model.StoredTokenType
import util.PlatformOs

/**
 * Keys are stored under "com.melvero.<key>"; with WINDOWS (every desktop but a Mac) get and delete
 * also accept unsplit entries written under the bare full key.
 */
object SecureStorage {
    fun set(key: String, value: String, os: PlatformOs) {
        // The length test below uses the unescaped value, which on WINDOWS is the same string
        // because escaping happens only on a Mac.
        val escaped : String = if(os == PlatformOs.MAC){
            value.replace("\"", "\\\"")
        }else{
            value
        }

        val fullKey = buildFullKey(key)
        // An earlier value kept in the other form (split or whole) would shadow or outlive this one.
        if (os == PlatformOs.WINDOWS) multiDelete(fullKey)
        // A value of exactly 250 characters stays whole, while 251 characters become two entries.
        if (os == PlatformOs.WINDOWS && value.length > 250) {
            multiSet(fullKey, escaped)
        } else {
            inSet(fullKey, escaped)
        }
    }

    private fun inSet(key: String, value: String) {
        val store = createNativeStorage()
        store.add(key, StoredToken(value.toCharArray(), StoredTokenType.PERSONAL))
    }

    fun get(key: String, os: PlatformOs): String? {
        val fullKey = buildFullKey(key)
        return if (os == PlatformOs.WINDOWS) {
            multiGet(fullKey)
        } else {
            inGet(fullKey)
        }

    }

    private fun inGet(key: String): String? {
        // Null when the store has no entry under this key.
        val token = createNativeStorage().get(key)

        return if (token == null) {
            null
        } else {
            String(token.value)
        }
    }

    fun delete(key: String, os: PlatformOs) {
        val fullKey = buildFullKey(key)
        if (os == PlatformOs.WINDOWS) {
            multiDelete(fullKey)
        } else {
            inDelete(fullKey)
        }
    }

    private fun inDelete(key: String) {
        createNativeStorage().delete(key)
    }

    private fun createNativeStorage(): SecretStore<StoredToken> {
        return StorageProvider.getTokenStorage(true, StorageProvider.SecureOption.REQUIRED)
    }

    // Long values are split into 250-char entries "<key>-1".."<key>-n"; the first entry carries the count.
    private fun multiSet(key: String, value: String) {
        // Example: 600 characters give chunks of 250, 250 and 100, stored as "<key>-1" (holding
        // "d@@3-" plus the first chunk), "<key>-2" and "<key>-3".
        val parts = value.chunked(250)

        inSet("$key-1", addMultiSize(parts[0], parts.size))

        for (i in 1 until parts.size) {
            inSet("$key-${i + 1}", parts[i])
        }
    }

    private fun multiGet(key: String): String? {
        // With no "-1" entry the value was kept whole, so the bare key is read instead.
        val firstVal = inGet("$key-1") ?: return inGet(key)
        // A first entry without the header is returned as it is.
        val size = extractMultiSize(firstVal)
        if (size != null) {
            var fullValue = extractMultiValue(firstVal)
            for (i in 2..size) {
                fullValue += inGet("$key-$i")
            }

            return fullValue
        }

        return firstVal
    }

    private fun multiDelete(key: String) {
        // Same fallback as multiGet: with no "-1" entry, only the bare key is deleted.
        val firstVal = inGet("$key-1") ?: return inDelete(key)
        val size = extractMultiSize(firstVal)
        if (size != null) {
            for (i in 1..size) {
                inDelete("$key-$i")
            }
        } else {
            inDelete(key)
        }
    }

    private fun addMultiSize(value: String, size: Int): String {
        return "d@@$size-$value"
    }

    private fun extractMultiSize(value: String): Int? {
        return if (value.startsWith("d@@")) {
            // Searching for "-" from index 4 skips the first count digit, so "d@@12-x" yields 12.
            value.substring(3, value.indexOf("-", 4)).toInt()
        } else {
            null
        }
    }

    private fun extractMultiValue(value: String): String {
        // The count holds no dash, so the first dash ends the header even when the chunk has
        // dashes: "d@@3-a-b" gives "a-b".
        return value.substring(value.indexOf("-") + 1)
    }

    private fun buildFullKey(key: String): String {
        return "com.melvero.$key"
    }
}
