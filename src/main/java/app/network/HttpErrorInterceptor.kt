/*
 * Watches each network response, shows a short toast with the status code for any non-2xx reply,
 * and returns the response unchanged; exceptions are printed and rethrown.
 */
package app.network

import android.widget.Toast
import com.calrolio.zhitaixin.user.KyyApplication
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils
import okhttp3.Interceptor
import okhttp3.Response

class HttpErrorInterceptor : Interceptor{
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val response = chain.proceed(chain.request())
            if(!response.isSuccessful )
                DialogUtils.showToast(KyyApplication.appContext, "HTTP error: "+ response.code, Toast.LENGTH_SHORT)
            return response
        } catch (e:Exception){
            e.printStackTrace()
            throw e
        }
    }
}
