package com.calrolio.zhitaixin.user.new_network.data

import androidx.annotation.Keep
import f6.b_2

@Keep
data class RequestUpdateMomInfoModel(
    // 服务id
    @b_2("service_id")
    var serviceId: Int? = null,
    // 妈妈生日
    @b_2("mom_birthday")
    var momBirthday: String? = null,
    // 预产期
    @b_2("expected_date")
    var expectedDate: String? = null
) {

    val isValid: Boolean
        get() = kotlin.run {
            // Dates are checked by length only (exactly 10 characters); a null, zero or negative
            // serviceId fails.
            expectedDate?.length == 10 && momBirthday?.length == 10 && (serviceId ?: 0) > 0
        }
}
