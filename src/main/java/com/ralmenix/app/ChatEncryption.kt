/*
 * Gives the device a persistent P-256 EC identity and uses it for end-to-end chat encryption
 * between two users. The private key is stored in SharedPreferences, encrypted under an AES key
 * held in the Android Keystore. Peer public keys are pinned per uid: a different key is reported
 * as CHANGED until trustChangedPeerKey replaces the pin and moves the old key into a history set.
 * createSession runs ECDH, then HKDF bound to the match and both uids, to get an AES-256 key.
 * encrypt and decrypt then use AES-GCM with match, direction and version as associated data.
 */
package com.ralmenix.app

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object ChatEncryption {
    private const val PREFERENCES = "ralmenix_chat_security"
    private const val STORAGE_KEY_ALIAS = "ralmenix_chat_private_key_storage"
    private const val KEY_ALGORITHM = "EC"
    /**
     * Twelve bytes is the standard GCM nonce length, and decrypt rejects any IV of another length.
     */
    private const val IV_BYTES = 12
    /**
     * Part of both the HKDF info and the GCM associated data, so changing it changes every derived
     * key and makes earlier messages fail authentication.
     */
    private const val CHAT_VERSION = "v1"

    /**
     * FIRST_SEEN means no pin existed and the key has just been pinned. TRUSTED means it matches
     * the pin. CHANGED leaves the old pin in place.
     */
    enum class PeerKeyStatus { FIRST_SEEN, TRUSTED, CHANGED }

    /**
     * The key is internal, so callers outside the module can only pass sessions around, never read
     * the key.
     */
    data class Session(
        val matchId: String,
        val ownUid: String,
        val peerUid: String,
        internal val key: SecretKey
    )

    /**
     * Both fields are Base64 without line wrapping. The ciphertext carries the 16-byte GCM tag
     * that doFinal appends.
     */
    data class Envelope(val ciphertext: String, val iv: String)

    /**
     * The first call generates and persists the identity, so publishing the key is what creates
     * it.
     */
    fun publicKeyForUpload(context: Context): String =
        Base64.encodeToString(identity(context).public.encoded, Base64.NO_WRAP)

    fun peerKeyStatus(context: Context, uid: String, encodedKey: String): PeerKeyStatus {
        /**
         * Decoding first makes a malformed key throw before anything is written.
         */
        val publicKey = decodePublicKey(encodedKey)
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        val name = peerPinName(uid)
        val existing = preferences.getString(name, null)
        if (existing == null) {
            // commit is synchronous, so a failed write surfaces as an exception instead of being
            // lost. The string is stored exactly as received.
            if (!preferences.edit().putString(name, encodedKey).commit()) {
                throw IOException("The chat security key could not be saved.")
            }
            return PeerKeyStatus.FIRST_SEEN
        }
        val pinned = Base64.decode(existing, Base64.NO_WRAP)
        /**
         * Compares decoded bytes rather than strings, using a constant-time equality check.
         */
        return if (MessageDigest.isEqual(pinned, publicKey.encoded)) PeerKeyStatus.TRUSTED
        else PeerKeyStatus.CHANGED
    }

    fun trustChangedPeerKey(context: Context, uid: String, encodedKey: String) {
        val publicKey = decodePublicKey(encodedKey)
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        val currentKey = preferences.getString(peerPinName(uid), null)
        val historyName = peerHistoryName(uid)
        // The set returned by getStringSet must not be modified, so it is copied before adding to
        // it.
        val history = preferences.getStringSet(historyName, emptySet())?.toMutableSet() ?: mutableSetOf()
        // Absent or blank pins are skipped. Because history is a set, trusting the same change
        // twice stores the old key once.
        if (!currentKey.isNullOrBlank()) history.add(currentKey)
        val saved = preferences
            .edit()
            .putString(peerPinName(uid), Base64.encodeToString(publicKey.encoded, Base64.NO_WRAP))
            .putStringSet(historyName, history)
            .commit()
        if (!saved) throw IOException("The chat security key could not be saved.")
    }

    fun fingerprint(encodedKey: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(decodePublicKey(encodedKey).encoded)
        // The first 12 digest bytes become 24 uppercase hex digits, shown as six space-separated
        // groups of four.
        return digest.take(12)
            .joinToString(separator = "") { byte -> "%02X".format(byte) }
            .chunked(4)
            .joinToString(separator = " ")
    }

    fun createSession(
        context: Context,
        matchId: String,
        ownUid: String,
        peerUid: String,
        peerPublicKey: String
    ): Session {
        val publicKey = decodePublicKey(peerPublicKey)
        val agreement = KeyAgreement.getInstance("ECDH")
        agreement.init(identity(context).private)
        agreement.doPhase(publicKey, true)
        val sharedSecret = agreement.generateSecret()
        // Sorting makes both sides build identical info. For uids "b" and "a", both devices use
        // "a|b" whichever one is own.
        val participants = listOf(ownUid, peerUid).sorted()
        // The salt depends only on matchId, so each match gets distinct keys even for the same key
        // pair.
        val salt = MessageDigest.getInstance("SHA-256")
            .digest("ralmenix-chat-salt|$matchId".toByteArray(Charsets.UTF_8))
        val info = "ralmenix-chat|$CHAT_VERSION|$matchId|${participants[0]}|${participants[1]}"
            .toByteArray(Charsets.UTF_8)
        // 32 bytes gives an AES-256 key.
        val derived = hkdf(sharedSecret, salt, info, 32)
        return Session(matchId, ownUid, peerUid, SecretKeySpec(derived, "AES"))
    }

    fun createSessions(
        context: Context,
        matchId: String,
        ownUid: String,
        peerUid: String,
        peerPublicKey: String,
        additionalPublicKeys: Collection<String> = emptyList()
    ): List<Session> {
        // Holds the keys previously replaced through trustChangedPeerKey.
        val history = context
            .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            .getStringSet(peerHistoryName(peerUid), emptySet())
            .orEmpty()
        // The current key comes first, so the session at index 0 is the current one. Any key that
        // fails to decode throws and aborts the whole list.
        return (listOf(peerPublicKey) + additionalPublicKeys + history)
            .distinct()
            .map { encodedKey ->
                createSession(context, matchId, ownUid, peerUid, encodedKey)
            }
    }

    fun encrypt(
        session: Session,
        senderUid: String,
        recipientUid: String,
        plaintext: String
    ): Envelope {
        // Rejects a mismatched pair before any cryptographic work.
        requireParticipants(session, senderUid, recipientUid)
        val iv = ByteArray(IV_BYTES)
        // A fresh random IV per message is required, because reusing an IV under one GCM key
        // breaks its confidentiality and integrity.
        SecureRandom().nextBytes(iv)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, session.key, GCMParameterSpec(128, iv))
        // Binds the ciphertext to this match and direction. Decrypting with sender and recipient
        // swapped fails the tag check.
        cipher.updateAAD(additionalData(session, senderUid, recipientUid))
        val encrypted = cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8))
        return Envelope(
            ciphertext = Base64.encodeToString(encrypted, Base64.NO_WRAP),
            iv = Base64.encodeToString(iv, Base64.NO_WRAP)
        )
    }

    fun decrypt(
        session: Session,
        senderUid: String,
        recipientUid: String,
        ciphertext: String,
        encodedIv: String
    ): String {
        requireParticipants(session, senderUid, recipientUid)
        val iv = Base64.decode(encodedIv, Base64.NO_WRAP)
        // Catches a truncated or corrupted IV before the cipher sees it.
        if (iv.size != IV_BYTES) throw GeneralSecurityException("Invalid chat message.")
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, session.key, GCMParameterSpec(128, iv))
        cipher.updateAAD(additionalData(session, senderUid, recipientUid))
        // doFinal throws AEADBadTagException on a wrong key, wrong associated data or altered
        // ciphertext. No partial plaintext is returned.
        val plaintext = cipher.doFinal(Base64.decode(ciphertext, Base64.NO_WRAP))
        return String(plaintext, Charsets.UTF_8)
    }

    /**
     * Unlike the sorted HKDF info, this keeps sender before recipient. Both directions therefore
     * share one key but authenticate different data.
     */
    private fun additionalData(session: Session, senderUid: String, recipientUid: String): ByteArray =
        "${session.matchId}|$senderUid|$recipientUid|$CHAT_VERSION"
            .toByteArray(Charsets.UTF_8)

    private fun requireParticipants(session: Session, senderUid: String, recipientUid: String) {
        val participants = setOf(senderUid, recipientUid)
        // For a session of a and b, a→b and b→a pass, while a→c and a→a throw.
        if (senderUid == recipientUid || participants != setOf(session.ownUid, session.peerUid)) {
            throw GeneralSecurityException("The message does not belong to this conversation.")
        }
    }

    private fun decodePublicKey(encodedKey: String): PublicKey {
        val keyFactory = KeyFactory.getInstance(KEY_ALGORITHM)
        return keyFactory.generatePublic(X509EncodedKeySpec(Base64.decode(encodedKey, Base64.NO_WRAP)))
    }

    // Loads the device's EC identity; the private key is stored encrypted with an Android Keystore AES key.
    private fun identity(context: Context): KeyPair {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        val encodedPublic = preferences.getString("public_key", null)
        val encodedPrivate = preferences.getString("private_key", null)
        val encodedIv = preferences.getString("private_key_iv", null)
        // The three values are treated as all-or-nothing. A partial set throws instead of silently
        // replacing the identity with a new one.
        val hasAnyIdentityValue =
            encodedPublic != null || encodedPrivate != null || encodedIv != null
        val androidKeyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        if (hasAnyIdentityValue) {
            if (
                encodedPublic.isNullOrBlank() ||
                encodedPrivate.isNullOrBlank() ||
                encodedIv.isNullOrBlank()
            ) {
                throw GeneralSecurityException("The saved chat security key is incomplete.")
            }
            // If the Keystore entry is gone, the stored private key cannot be decrypted, so this
            // throws.
            val storageKey = androidKeyStore.getKey(STORAGE_KEY_ALIAS, null) as? SecretKey
                ?: throw GeneralSecurityException("The saved chat security key is unavailable.")
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // Uses the IV saved with the encrypted private key at generation time.
            cipher.init(Cipher.DECRYPT_MODE, storageKey, GCMParameterSpec(128, Base64.decode(encodedIv, Base64.NO_WRAP)))
            val encodedPrivateKey = cipher.doFinal(Base64.decode(encodedPrivate, Base64.NO_WRAP))
            val encodedPublicKey = Base64.decode(encodedPublic, Base64.NO_WRAP)
            val keyFactory = KeyFactory.getInstance(KEY_ALGORITHM)
            return KeyPair(
                keyFactory.generatePublic(X509EncodedKeySpec(encodedPublicKey)),
                keyFactory.generatePrivate(PKCS8EncodedKeySpec(encodedPrivateKey))
            )
        }

        // Reuses an existing Keystore key if one is present, otherwise generates it.
        val storageKey = createStorageKey(androidKeyStore)
        val generator = KeyPairGenerator.getInstance(KEY_ALGORITHM)
        generator.initialize(ECGenParameterSpec("secp256r1"), SecureRandom())
        val keyPair = generator.generateKeyPair()
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // No IV is passed, because the Keystore key requires randomized encryption and picks its
        // own. It is read back through cipher.iv for storage.
        cipher.init(Cipher.ENCRYPT_MODE, storageKey)
        val encryptedPrivate = cipher.doFinal(keyPair.private.encoded)
        val saved = preferences.edit()
            .putString("public_key", Base64.encodeToString(keyPair.public.encoded, Base64.NO_WRAP))
            .putString("private_key", Base64.encodeToString(encryptedPrivate, Base64.NO_WRAP))
            .putString("private_key_iv", Base64.encodeToString(cipher.iv, Base64.NO_WRAP))
            .commit()
        // Removes the Keystore key when the write fails, so no Keystore key is left without a
        // stored identity beside it.
        if (!saved) {
            androidKeyStore.deleteEntry(STORAGE_KEY_ALIAS)
            throw IOException("The chat security key could not be saved.")
        }
        return keyPair
    }

    private fun createStorageKey(androidKeyStore: KeyStore): SecretKey {
        if (androidKeyStore.containsAlias(STORAGE_KEY_ALIAS)) {
            // Returns the existing entry, so repeated identity generation never replaces the
            // storage key.
            return androidKeyStore.getKey(STORAGE_KEY_ALIAS, null) as? SecretKey
                ?: throw GeneralSecurityException("The chat storage key is unavailable.")
        }
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        // Limits the key to AES-GCM without padding and has the Keystore generate IVs, which is
        // why no IV is supplied when encrypting.
        generator.init(
            KeyGenParameterSpec.Builder(
                STORAGE_KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .setRandomizedEncryptionRequired(true)
                .build()
        )
        return generator.generateKey()
    }

    private fun peerPinName(uid: String): String {
        // Preference names use the lowercase hex SHA-256 of the uid, 64 characters after the
        // prefix, rather than the raw uid.
        val digest = MessageDigest.getInstance("SHA-256").digest(uid.toByteArray(Charsets.UTF_8))
        return "peer_key_" + digest.joinToString(separator = "") { byte ->
            "%02x".format(byte)
        }
    }

    /**
     * Shares the pin name's hash, so a pin and its history always pair up by uid.
     */
    private fun peerHistoryName(uid: String): String = "${peerPinName(uid)}_history"

    // HKDF with HMAC-SHA256: extract a pseudorandom key, then expand it to the requested length.
    private fun hkdf(
        inputKeyMaterial: ByteArray,
        salt: ByteArray,
        info: ByteArray,
        outputLength: Int
    ): ByteArray {
        val extractor = Mac.getInstance("HmacSHA256")
        extractor.init(SecretKeySpec(salt, "HmacSHA256"))
        // The extract step keys HMAC with the salt and uses the shared secret as the message.
        val pseudorandomKey = extractor.doFinal(inputKeyMaterial)

        val expander = Mac.getInstance("HmacSHA256")
        expander.init(SecretKeySpec(pseudorandomKey, "HmacSHA256"))
        val output = ByteArrayOutputStream()
        // The expand step starts from an empty previous block. Each block is HMAC(PRK, previous |
        // info | counter), with the counter starting at one.
        var previous = ByteArray(0)
        var counter = 1
        // HMAC-SHA256 yields 32 bytes per block, so a 32-byte request runs once, while 40 bytes
        // runs twice and produces 64.
        while (output.size() < outputLength) {
            expander.reset()
            expander.update(previous)
            expander.update(info)
            expander.update(counter.toByte())
            previous = expander.doFinal()
            output.write(previous)
            counter += 1
        }
        // Trims the last block so exactly outputLength bytes come back, for example 64 down to 40.
        return output.toByteArray().copyOf(outputLength)
    }
}
