/*
 * Carries a service id as a string under the JSON key "param", not "service_id".
 */
package com.calrolio.zhitaixin.user.new_network.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RequestGetUserInfoModel(
    // 服务id
    @SerializedName("param")
    var serviceId: String? = null
)
