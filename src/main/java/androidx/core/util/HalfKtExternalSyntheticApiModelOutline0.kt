/*
 * Groups static factory overloads that each pass their arguments unchanged to one platform
 * constructor and return the new object. Overloads differ only by parameter type, so the
 * argument's static type picks which constructor runs. The object holds no state, so calls need no
 * order.
 */
package androidx.core.util

import android.content.ClipData
import android.hardware.fingerprint.FingerprintManager
import android.location.LocationRequest
import android.os.LocaleList
import android.text.PrecomputedText
import android.text.TextPaint
import android.view.ContentInfo
import java.security.Signature
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.Mac

object `HalfKt$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(signature: Signature): FingerprintManager.CryptoObject {
        return FingerprintManager.CryptoObject(signature)
    }

    @JvmStatic
    fun m(cipher: Cipher): FingerprintManager.CryptoObject {
        return FingerprintManager.CryptoObject(cipher)
    }

    @JvmStatic
    fun m(mac: Mac): FingerprintManager.CryptoObject {
        return FingerprintManager.CryptoObject(mac)
    }

    /**
     * The interval in milliseconds is not checked here, so any validation is left to the platform
     * builder.
     */
    @JvmStatic
    fun m(intervalMillis: Long): LocationRequest.Builder {
        return LocationRequest.Builder(intervalMillis)
    }

    @JvmStatic
    fun m(locales: Array<Locale>): LocaleList {
        // The spread operator copies the array into LocaleList's varargs, so later changes to the
        // array do not reach the list.
        return LocaleList(*locales)
    }

    @JvmStatic
    fun m(textPaint: TextPaint): PrecomputedText.Params.Builder {
        return PrecomputedText.Params.Builder(textPaint)
    }

    @JvmStatic
    fun m(clipData: ClipData, source: Int): ContentInfo.Builder {
        // Both arguments reach ContentInfo.Builder as given; source is not checked here.
        return ContentInfo.Builder(clipData, source)
    }

    // Intentionally empty API-model stubs.
    @JvmStatic
    fun m() {
    }

    @JvmStatic
    fun `m$1`() {
    }
}
