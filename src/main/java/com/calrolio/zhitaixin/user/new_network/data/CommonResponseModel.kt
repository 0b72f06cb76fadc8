package com.calrolio.zhitaixin.user.new_network.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * The server's reply envelope, as the Retrofit callers read it: success and the data.
 */
@Keep
data class CommonResponseModel<T>(
    @SerializedName("success")
    var success: Boolean = false,
    @SerializedName("data")
    var data: T? = null
)
