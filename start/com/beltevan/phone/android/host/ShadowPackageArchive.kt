package com.beltevan.phone.android.host

import android.app.ApplicationPackageManager
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager
import java.io.File
import java.security.cert.Certificate
import java.util.jar.JarFile

/**
 * The phone's reader of package files, where Robolectric's reads no signer: a package's signer is
 * read from the file itself (its v1 signature: the certificate in META-INF that signed every entry),
 * as Android does, and the rest of the reading is Robolectric's. A package that no one signed, or
 * whose entries do not match their signature, is refused, as on a phone.
 */
@Implements(value = ApplicationPackageManager::class, isInAndroidSdk = false)
class ShadowPackageArchive : ShadowApplicationPackageManager() {

    @Implementation
    override fun getPackageArchiveInfo(archiveFilePath: String, flags: Int): PackageInfo? {
        val info = super.getPackageArchiveInfo(archiveFilePath, flags and PackageManager.GET_SIGNATURES.inv()) ?: return null
        if (flags and PackageManager.GET_SIGNATURES == 0) return info
        info.signatures = arrayOf(Signature(signer(File(archiveFilePath)) ?: return null))
        return info
    }

    companion object {
        /** The certificate (encoded) that signed every entry of a package file, or null. */
        fun signer(file: File): ByteArray? = try {
            JarFile(file, true).use { jar ->
                var signer: Certificate? = null
                for (entry in jar.entries()) {
                    if (entry.isDirectory || entry.name.startsWith("META-INF/")) continue
                    // an entry's signer is known, and its digest checked, once the entry has been read
                    jar.getInputStream(entry).use { it.readBytes() }
                    val certificate = entry.certificates?.firstOrNull() ?: return null
                    if (signer != null && signer != certificate) return null
                    signer = certificate
                }
                signer?.encoded
            }
        } catch (e: Exception) {
            // not a zip, or an entry that does not match its signature
            null
        }
    }
}
