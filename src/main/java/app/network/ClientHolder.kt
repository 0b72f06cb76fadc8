/*
 * Holds one shared OkHttpClient, built lazily on first access, plus a shared logging interceptor
 * and a Retrofit map. Requests pass HeaderInterceptor first, then the network interceptors for
 * logging and errors, so those see the added headers.
 */
package app.network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

object ClientHolder {
    val loggingInterceptor = HttpLoggingInterceptor(HttpLogger()).apply { level = HttpLoggingInterceptor.Level.NONE }
    val retrofitMap = LinkedHashMap<String, Retrofit>()
    val okHttpClient : OkHttpClient by lazy { ClientInitializer.build() }

    private object ClientInitializer {
        fun build(): OkHttpClient {
            val builder = OkHttpClient.Builder()
                .callTimeout(50, TimeUnit.SECONDS)
                .readTimeout(50 , TimeUnit.SECONDS)
                .addInterceptor(HeaderInterceptor())
                .followRedirects(false)
                .addNetworkInterceptor(loggingInterceptor)
                .addNetworkInterceptor(HttpErrorInterceptor())
            return builder.build()
        }
    }
}
