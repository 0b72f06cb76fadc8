package app.network

import android.util.Log
import logging.LogSwitch
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Where the Retrofit client's HttpLoggingInterceptor writes: the debug log, while LogSwitch is on.
 */
class HttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        if (LogSwitch.enabled) Log.d("HttpLogger", message)
    }
}
