/*
 * Holds one ArticleApi, built through ApiFactory on the first getApi call, with the base URL set
 * at that moment.
 */
package com.beltevan.phone.android.business.article

import app.net.ApiFactory

object ArticleRepository {
    object RepositoryProvider {
        private val articleApi: ArticleApi by lazy { ApiFactory.create(ArticleApi::class.java) }

        fun getApi(): ArticleApi {
            return articleApi
        }
    }
}
