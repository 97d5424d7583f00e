// Stands in for the profile and multi-factor cloud functions: updateProfile (with a mailed code for a new email) and
// setupMfa, whose codes are RFC 6238 TOTP on a random base32 secret, shown as a QR code of its otpauth URL.
package backend

import auth.SetupMfaRequest
import auth.SetupMfaResponse
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import dev.gitlive.firebase.firestore.StubStore
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import unnamed.UpdateProfileRequest

object Profile {
    /**
     * No data: a new pending secret and its QR code. {token}: enables MFA if the token fits the pending secret (0),
     * else 1. {disable}: turns MFA off.
     */
    fun setupMfa(data: JsonElement?): JsonElement {
        val me = caller()
        val uid = me.authUser
        val req = if (data == null || data is JsonNull) SetupMfaRequest() else decode<SetupMfaRequest>(data)
        if (req.disable == true) {
            StubStore.write {
                update(Accounts.AUTH_USERS, uid, buildJsonObject { put("mf", false); put("ms", JsonNull) })
                update("users", me.id, buildJsonObject { put("mf", false); put("m", now()) })
            }
            return JsonNull
        }
        val token = req.token
        if (token != null) {
            val pending = StubStore.get(Accounts.AUTH_USERS, uid)?.str("mp")
            if (pending == null || !Totp.check(pending, token)) return JsonPrimitive(1)
            StubStore.write {
                update(Accounts.AUTH_USERS, uid, buildJsonObject { put("mf", true); put("ms", pending); put("mp", JsonNull) })
                update("users", me.id, buildJsonObject { put("mf", true); put("m", now()) })
            }
            return JsonPrimitive(0)
        }
        val secret = Totp.newSecret()
        StubStore.write { update(Accounts.AUTH_USERS, uid, buildJsonObject { put("mp", secret) }) }
        return encode(SetupMfaResponse(qrPng("otpauth://totp/Melvero:${me.email}?secret=$secret&issuer=Melvero"), secret))
    }

    /** Raw base64 of a PNG QR code. */
    private fun qrPng(text: String): String {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            image.setRGB(x, y, if (matrix[x, y]) 0 else 0xffffff)
        }
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return Base64.getEncoder().encodeToString(out.toByteArray())
    }

    /**
     * 0: saved. 1: a code was mailed to the new email. 2: wrong code for the new email.
     */
    fun updateProfile(req: UpdateProfileRequest): Int {
        val me = caller()
        val newEmail = req.newEmail?.lowercase()
        if (newEmail == null) {
            StubStore.write { update("users", me.id, buildJsonObject { put("n", req.name); put("c", req.color); put("m", now()) }) }
            return 0
        }
        if (req.code == null) {
            if (Accounts.findAuth(newEmail) != null) throw Exception("This email is already in use")
            Accounts.sendCode(newEmail)
            return 1
        }
        if (!Accounts.codeMatches(newEmail, req.code)) return 2
        StubStore.write {
            update("users", me.id, buildJsonObject { put("n", req.name); put("c", req.color); put("e", newEmail); put("m", now()) })
            update(Accounts.AUTH_USERS, me.authUser, buildJsonObject { put("e", newEmail) })
            delete("codes", newEmail)
        }
        return 0
    }
}

/**
 * RFC 6238 time-based codes (HMAC-SHA1, 30 s steps, 6 digits) on base32 secrets.
 */
object Totp {
    private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

    fun newSecret(): String {
        val bytes = ByteArray(20).also { SecureRandom().nextBytes(it) }
        val sb = StringBuilder()
        var buffer = 0
        var bits = 0
        for (b in bytes) {
            buffer = (buffer shl 8) or (b.toInt() and 0xff)
            bits += 8
            while (bits >= 5) {
                sb.append(ALPHABET[(buffer shr (bits - 5)) and 31])
                bits -= 5
            }
        }
        return sb.toString()
    }

    fun code(secret: String, time: Long = now()): String {
        val key = ByteArrayOutputStream()
        var buffer = 0
        var bits = 0
        for (c in secret.uppercase()) {
            val i = ALPHABET.indexOf(c)
            if (i < 0) continue
            buffer = (buffer shl 5) or i
            bits += 5
            if (bits >= 8) {
                key.write((buffer shr (bits - 8)) and 0xff)
                bits -= 8
            }
        }
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(key.toByteArray(), "HmacSHA1"))
        val h = mac.doFinal(ByteBuffer.allocate(8).putLong(time / 30_000).array())
        val o = h[h.size - 1].toInt() and 0xf
        val bin = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or
            ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
        return "%06d".format(bin % 1_000_000)
    }

    /** Accepts the code of the current step or of the one before or after. */
    fun check(secret: String, token: String) = (-1..1).any { code(secret, now() + it * 30_000L) == token.trim() }
}
