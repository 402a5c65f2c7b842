/*
 * Wraps the remote service for likes, shares, comments and file uploads, turning each call's
 * outcome into a Boolean, a nullable result or a toast. Overloads that take a LoadingController
 * show the loading state, delegate to the plain overload and then hide it. The plain overloads
 * catch exceptions and return false or null, so the wrappers always reach hideLoading. All calls
 * share one lazily built coreService.
 */
package com.beltevan.phone.android.business.data

import com.beltevan.phone.android.base.LoadingController
import com.beltevan.phone.android.business.article.Comment
import com.beltevan.phone.android.common.log.Logger
import app.net.ApiFactory
import app.toast.ToastManager
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.net.URLConnection

object CoreRepository {
    /**
     * Built by ApiFactory on first access and then reused by every method in this object.
     */
    val coreService: ApiService by lazy { ApiFactory.create(ApiService::class.java) }

    // Guesses the content type from the file name, falling back to a generic binary type
    private fun guessMimeType(path: String): MediaType {
        val fileNameMap = URLConnection.getFileNameMap()
        // Strips '#' before the lookup, since the name map matches on the file extension.
        var realPath = path.replace("#","")
        var contentTypeFor = fileNameMap.getContentTypeFor(realPath)
        if (contentTypeFor == null || contentTypeFor.isEmpty()) {
            contentTypeFor = "application/octet-stream"
        }
        return MediaType.get(contentTypeFor)
    }

    /**
     * Shows a success toast only when the call succeeded and showToast is true. The failure toast
     * comes from the inner overload, so failures are never toasted twice.
     */
    suspend fun cancelLike(loadingController: LoadingController?, body:LikeBody,showToast:Boolean = true): Boolean {
        loadingController?.showLoading()
        var data  = cancelLike(body)
        loadingController?.hideLoading()
        if(data&&showToast){
            ToastManager.showToastText("取消赞成功")
        }
        return data;
    }
    /**
     * A non-success response toasts the server message. A thrown exception is only logged, with no
     * toast.
     */
    suspend fun cancelLike(body:LikeBody): Boolean {
        try{
            var data= coreService.cancelLike(body)
            if(!data.isSuccess()){
                ToastManager.showToastText(data.message.toString())
            }
            return data.isSuccess()
        }catch (e: java.lang.Exception) {
            Logger.log("getDataSafe error e=" + e.message)
            return false
        }
    }

    /**
     * Raises no toast in any case, so a failed share reports nothing to the user.
     */
    suspend fun clickShare(body:ClickShareBody): Boolean {
        try{
            var data= coreService.clickShare(body)
            return data.isSuccess()
        }catch (e: java.lang.Exception) {
            Logger.log("getDataSafe error e=" + e.message)
            return false
        }
    }


    suspend fun commitComment(loadingController: LoadingController, body:CommentBody): Comment? {
        loadingController.showLoading()
        // Returns response.data whether or not isSuccess() is true. Only the success toast depends
        // on it.
        var data = try {
            var response= coreService.commitComment(body)
            if(response.isSuccess()){
                ToastManager.showToastText("评论成功")
            }
            response.data
        } catch (e: java.lang.Exception) {
            Logger.log("getDataSafe error e=" + e.message)
            null
        }
        // Runs after the try/catch, so the loading state is cleared even when the request throws.
        loadingController.hideLoading()
        return data
    }


    /**
     * Mirrors cancelLike: shows a success toast only when the call succeeded and showToast is
     * true.
     */
    suspend fun giveLike(loadingController: LoadingController?, body:LikeBody,showToast:Boolean = true): Boolean {
        loadingController?.showLoading()
        var data  = giveLike(body)
        loadingController?.hideLoading()
        if(data&&showToast){
            ToastManager.showToastText("点赞成功")
        }
        return data;
    }
    /**
     * A non-success response toasts the server message. A thrown exception is only logged and
     * returns false.
     */
    suspend fun giveLike(body:LikeBody): Boolean {
        try{
          var data= coreService.giveLike(body)
            if(!data.isSuccess()){
                ToastManager.showToastText(data.message.toString())
            }
            return data.isSuccess()
        }catch (e: java.lang.Exception) {
            Logger.log("getDataSafe error e=" + e.message)
            return false
        }
    }
    suspend fun uploadFile(filePath: String,prefix:String): String? {
        var file = File(filePath)
        // Passes only the file name, so the MIME type is guessed from its extension.
        var mediaType = guessMimeType(file.name)
        var fileRequestBody: RequestBody = RequestBody.create(mediaType, file)

        // Builds a form body and keeps only its parts: the prefix field first, then the file part
        // under the name "file".
        var partList = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("prefix", prefix)
            .addFormDataPart("file", file.name, fileRequestBody)
            .build()
            .parts()
        try {
            var data = coreService.uploadFile(partList).getDataSafe()
            // Gives null when getDataSafe yields no data or the request throws.
            return data?.url
        } catch (e: java.lang.Exception) {
            Logger.log("getDataSafe error e=" + e.message)
            return null
        }
    }


}
