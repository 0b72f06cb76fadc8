/*
 * Request body for updating a mom's birthday and expected date on a service.
 */
package com.calrolio.zhitaixin.user.new_network.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RequestUpdateMomInfoModel(
    // 服务id
    @SerializedName("service_id")
    var serviceId: Int? = null,
    // 妈妈生日
    @SerializedName("mom_birthday")
    var momBirthday: String? = null,
    // 预产期
    @SerializedName("expected_date")
    var expectedDate: String? = null
) {

    /**
     * Both dates must be exactly 10 characters, and a null serviceId becomes 0, which fails the >
     * 0 check.
     */
    fun isValid(): Boolean =
        kotlin.run {
            expectedDate?.length == 10 && momBirthday?.length == 10 && (serviceId ?: 0) > 0
        }
}
