package com.calrolio.zhitaixin.user.new_network.data

import androidx.annotation.Keep
import f6.b_2

/**
 * Sends the service id under the key "param", held as a String.
 */
@Keep
data class RequestGetUserInfoModel(
    // 服务id
    @b_2("param")
    var serviceId: String? = null
)
