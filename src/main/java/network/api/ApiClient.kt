/*
 * Builds the ApiService proxy once, when the object is first accessed. It reuses any Retrofit
 * instance cached in ClientHolder for the base URL; otherwise it builds one with the shared OkHttp
 * client and a Gson converter, and caches it.
 */
package network.api

import api.ApiUrls
import app.network.ClientHolder
import com.google.gson.Gson
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 请求云端服务需要 初始化此类
 */
object ApiClient {

    val apiService: ApiService

    init {
        // Retrofit实例按baseUrl缓存复用
        var retrofit = ClientHolder.retrofitMap[ApiUrls.BASE_URL]
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                .baseUrl(ApiUrls.BASE_URL)
                .client(ClientHolder.okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .build()
            ClientHolder.retrofitMap[ApiUrls.BASE_URL] = retrofit
        }
        apiService = retrofit!!.create(ApiService::class.java)
    }
}
