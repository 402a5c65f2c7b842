/*
 * Payload of uploadFile, carrying the URL returned for the upload.
 */
package com.beltevan.phone.android.business.data

import java.io.Serializable

data class UploadFileResponse(val url: String) : Serializable
