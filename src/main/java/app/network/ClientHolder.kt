package app.network

import bc.HttpLoggingInterceptor
import pb.OkHttpClient
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

object ClientHolder {
    val loggingInterceptor = HttpLoggingInterceptor(HttpLogger()).apply { level = 1 }
    val registry = LinkedHashMap<String, Any>()
    /**
     * Built on first access only; later reads reuse the same client.
     */
    val client : OkHttpClient by lazy { ClientInitializer.build() }

    private object ClientInitializer {
        fun build(): OkHttpClient {
            // The header interceptor is an application interceptor; logging and error checks run
            // as network interceptors, after headers are added.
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
