package app.net

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * Builds the Retrofit services on OnionNetwork's shared client, with Gson and suspend calls,
 * against the base URL set at start (or the one given).
 */
object ApiFactory {
    private var baseUrl: String = ""
    private val services = ConcurrentHashMap<String, Any>()

    @JvmStatic
    fun setBaseUrl(url: String) {
        baseUrl = url
        services.clear()
    }

    @JvmStatic
    fun <T> create(service: Class<T>): T = create(service, baseUrl)

    @JvmStatic
    fun <T> create(service: Class<T>, url: String): T {
        @Suppress("UNCHECKED_CAST")
        return services.getOrPut(service.name + "@" + url) {
            Retrofit.Builder()
                .baseUrl(url)
                .client(OnionNetwork.getClientBuilder().build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service) as Any
        } as T
    }
}
