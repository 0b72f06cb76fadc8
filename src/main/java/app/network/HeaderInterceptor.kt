/*
 * Adds fixed version, device, caching and bearer-token headers to every outgoing request before
 * passing it down the chain, and clears stored user info when the session token is empty.
 */
package app.network

import android.os.Build
import com.calrolio.zhitaixin.user.utils.CommonUtils
import okhttp3.Interceptor
import okhttp3.Response
import session.UserSession
import store.UserInfoStore

class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val builder = originalRequest.newBuilder()


        // This runs on every request, so stored user info is cleared each time no token is
        // present.
        if(CommonUtils.isEmpty(UserSession.getInstance().token))
            UserInfoStore.getInstance().clear()

        val headerParamsMap = HashMap<String, String>()
        val osVersion = Build.VERSION.RELEASE
        headerParamsMap["User-Agent"] = "1.0.5 (Android $osVersion)"
        headerParamsMap["Content-Type"] = "application/json"
        headerParamsMap["X-Request-Version"] = "1.0.5"
        headerParamsMap["X-Request-Device"] = "android"
        headerParamsMap["Cache-Control"] = "max-age=3600"
        headerParamsMap["Authorization"] = "Bearer " + UserSession.getInstance().token

        // addHeader appends, so any same-named header already on the request stays alongside this
        // one.
        for ((key, value) in headerParamsMap) {
            builder.addHeader(key, value)
        }

        val newRequest = builder.build()
        return chain.proceed(newRequest)
    }
}
