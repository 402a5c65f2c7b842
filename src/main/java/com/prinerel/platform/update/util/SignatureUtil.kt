/*
 * Both methods return the first signature of a package as its character string. getApkSignature
 * reads it from an APK file on disk, and getInstalledSignature reads it from an installed package.
 * They return null when the path is empty or the name is null. They also return null when the
 * package can't be read, when it lists no signatures, or when an exception is thrown.
 */
package com.prinerel.platform.update.util

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log

object SignatureUtil {

    fun getApkSignature(context: Context, apkFilePath: String): String? {
        if (TextUtils.isEmpty(apkFilePath)) {
            return null
        }
        try {
            val packageInfo = context.packageManager.getPackageArchiveInfo(apkFilePath, PackageManager.GET_SIGNATURES)
            if (packageInfo != null
                    && !packageInfo.signatures.isNullOrEmpty()) {
                // Only the first signature is used, so any additional signers are not reflected in
                // the result.
                val signatureStr = packageInfo.signatures!![0].toCharsString()
                Log.i(TAG, "Signature of $apkFilePath is : $signatureStr")
                return signatureStr
            }
        } catch (e: Exception) {
            Log.e(TAG, e.message ?: "")
        }
        return null
    }

    fun getInstalledSignature(context: Context, packageName: String?): String? {
        try {
            // A null name returns null before the lookup. An unknown package throws, and the
            // exception is caught below.
            val packageInfo = context.packageManager.getPackageInfo(packageName ?: return null, PackageManager.GET_SIGNATURES)
            if (packageInfo != null
                    && !packageInfo.signatures.isNullOrEmpty()) {
                val signatureStr = packageInfo.signatures!![0].toCharsString()
                Log.i(TAG, "app Signature is :$signatureStr")
                return signatureStr
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private const val TAG = "VerificationUtil"
}
