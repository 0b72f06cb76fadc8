package com.calrolio.zhitaixin.user.new_network.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * The body of a Retrofit call: the request model under "param", as the server reads it.
 */
@Keep
data class BaseRequest<T>(
    @SerializedName("param")
    var data: T? = null
)
